package com.vaadin.featurepack.data.ui;

import com.vaadin.featurepack.data.Buffered;
import com.vaadin.featurepack.data.Property;
import com.vaadin.featurepack.data.Validator;
import com.vaadin.featurepack.data.converter.Converter;
import com.vaadin.featurepack.data.util.converter.ConversionException;
import com.vaadin.featurepack.data.util.converter.ConverterUtil;
import com.vaadin.featurepack.server.AbstractErrorMessage;
import com.vaadin.featurepack.server.ErrorMessage;
import com.vaadin.featurepack.server.UserError;
import com.vaadin.featurepack.ui.FAbstractComponent;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.HasValue;
import com.vaadin.flow.component.HasValueAndElement;
import com.vaadin.flow.data.binder.Result;
import com.vaadin.flow.data.binder.ValueContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * The field state behind {@link Field}: value, data source, buffering, validation, required state
 * and listeners of one component. The value is compared with the one stored here, never with the
 * component's, and every change is pushed into the component, which is what selects read back.
 * Changes made on the component itself (a user edit, or the component's own setValue) arrive
 * through a Flow value-change listener and take the same path.
 */
@SuppressWarnings({ "serial", "unchecked", "rawtypes" })
public class FAbstractField<T> implements Property.ValueChangeListener, Property.ReadOnlyStatusChangeListener {

	private final Component component;
	private T value;
	private Property dataSource;
	private Converter<T, Object> converter;
	private boolean buffered;
	private boolean modified;
	private boolean invalidAllowed = true;
	private boolean invalidCommitted;
	private boolean required;
	private String requiredError;
	private boolean readOnly;
	private Buffered.SourceException sourceException;
	// Set while this binding writes into the component or the data source, whose change events
	// then come back here and must be ignored.
	private boolean pushing;
	private boolean writing;
	private final List<Validator> validators = new ArrayList<>();
	private final List<Property.ValueChangeListener> valueChangeListeners = new ArrayList<>();
	private final List<Property.ReadOnlyStatusChangeListener> readOnlyStatusChangeListeners = new ArrayList<>();

	/**
	 * Starts from the component's current value and follows its later changes.
	 */
	public FAbstractField(Component component) {
		this.component = component;
		if (component instanceof HasValue hasValue) {
			value = (T) hasValue.getValue();
			hasValue.addValueChangeListener(event -> componentValueChanged());
		}
	}

	private void componentValueChanged() {
		if (pushing) {
			return;
		}
		// The component's own getValue, not the event's value: a Table reports Items in its
		// events but item ids from getValue.
		try {
			setValue((T) ((HasValue) component).getValue(), true, false);
		} catch (RuntimeException e) {
			// A rejected value leaves the component showing the stored one.
			pushToComponent();
			throw e;
		}
	}

	/**
	 * @param repaintIsNotNeeded
	 *            true when the component already shows the value
	 */
	public void setValue(T newValue, boolean repaintIsNotNeeded, boolean ignoreReadOnly)
			throws Property.ReadOnlyException, ConversionException, Validator.InvalidValueException {
		if (Objects.equals(newValue, value)) {
			return;
		}
		if (!ignoreReadOnly && isPropertyReadOnly()) {
			throw new Property.ReadOnlyException();
		}
		if (!invalidAllowed) {
			validate(newValue, isEmptyValue(newValue));
		}
		value = newValue;
		if (!repaintIsNotNeeded) {
			pushToComponent();
		}
		modified = true;
		if (!buffered && dataSource != null && (invalidCommitted || isValid())) {
			writeToDataSource();
		}
		fireValueChange();
	}

	private void pushToComponent() {
		if (component instanceof HasValue hasValue) {
			pushing = true;
			try {
				hasValue.setValue(value);
			} finally {
				pushing = false;
			}
		}
	}

	private void fireValueChange() {
		for (Property.ValueChangeListener listener : new ArrayList<>(valueChangeListeners)) {
			listener.valueChange(new Field.ValueChangeEvent((Field) component));
		}
		markAsDirty();
	}

	private void markAsDirty() {
		if (component instanceof FAbstractComponent c) {
			c.markAsDirty();
		}
	}

	public T getFInternalValue() {
		return value;
	}

	public void setFInternalValue(T newValue) {
		value = newValue;
	}

	/**
	 * The value is null; emptiness as the user sees it is the component's isEmpty.
	 */
	public boolean isEmpty() {
		return value == null;
	}

	private boolean isFieldEmpty() {
		return component instanceof Field f ? f.isEmpty() || isEmptyValue(f.getValue()) : isEmpty();
	}

	private static boolean isEmptyValue(Object value) {
		return value == null || "".equals(value) || value instanceof Collection c && c.isEmpty();
	}

	// Converter

	public void setConverter(Converter<T, ?> converter) {
		this.converter = (Converter<T, Object>) converter;
		markAsDirty();
	}

	public Converter<T, ?> getConverter() {
		return converter;
	}

	/**
	 * The value converted to the data source's type.
	 */
	public Object getConvertedValue() throws ConversionException {
		return convertToModel(value);
	}

	private Object convertToModel(T fieldValue) throws ConversionException {
		if (converter != null) {
			return converter.convertToModel(fieldValue, new ValueContext(component)).getOrThrow(ConversionException::new);
		}
		Class<?> modelType = dataSource == null ? null : dataSource.getType();
		if (fieldValue == null || modelType == null || modelType.isInstance(fieldValue)) {
			return fieldValue;
		}
		throw new ConversionException("Unable to convert value of type " + fieldValue.getClass().getName()
				+ " to model type " + modelType.getName() + ": no converter is set");
	}

	private Class<T> getPresentationType() {
		return (Class<T>) ((Property<?>) component).getType();
	}

	/**
	 * Wraps a Flow converter found by ConverterUtil.
	 */
	private static <P, M> Converter<P, M> toFieldConverter(com.vaadin.flow.data.converter.Converter<P, M> c) {
		if (c == null || c instanceof Converter) {
			return (Converter<P, M>) c;
		}
		return new Converter<P, M>() {
			@Override
			public Result<M> convertToModel(P value, ValueContext context) {
				return c.convertToModel(value, context);
			}

			@Override
			public P convertToPresentation(M value, ValueContext context) {
				return c.convertToPresentation(value, context);
			}
		};
	}

	// Required

	public boolean isRequired() {
		return required;
	}

	public void setRequired(boolean required) {
		this.required = required;
		markAsDirty();
	}

	public void setRequiredError(String requiredMessage) {
		requiredError = requiredMessage;
		markAsDirty();
	}

	public String getRequiredError() {
		return requiredError;
	}

	// Validation

	public void addValidator(Validator validator) {
		validators.add(validator);
		markAsDirty();
	}

	public void removeValidator(Validator validator) {
		validators.remove(validator);
		markAsDirty();
	}

	public void removeAllValidators() {
		validators.clear();
		markAsDirty();
	}

	public Collection<Validator> getValidators() {
		return Collections.unmodifiableList(validators);
	}

	public boolean isValid() {
		try {
			validate();
			return true;
		} catch (Validator.InvalidValueException e) {
			return false;
		}
	}

	/**
	 * An empty field fails only when required, with the required error. Otherwise the value is
	 * converted and each validator checks the converted value.
	 */
	public void validate() throws Validator.InvalidValueException {
		validate(value, isFieldEmpty());
	}

	private void validate(T fieldValue, boolean empty) throws Validator.InvalidValueException {
		if (empty) {
			if (required) {
				throw new Validator.InvalidValueException(requiredError);
			}
			return;
		}
		Object modelValue;
		try {
			modelValue = convertToModel(fieldValue);
		} catch (ConversionException e) {
			throw new Validator.InvalidValueException(e.getMessage());
		}
		for (Validator validator : new ArrayList<>(validators)) {
			validator.validate(modelValue);
		}
	}

	public boolean isInvalidAllowed() {
		return invalidAllowed;
	}

	public void setInvalidAllowed(boolean invalidValueAllowed) throws UnsupportedOperationException {
		invalidAllowed = invalidValueAllowed;
	}

	public boolean isInvalidCommitted() {
		return invalidCommitted;
	}

	public void setInvalidCommitted(boolean isCommitted) {
		invalidCommitted = isCommitted;
	}

	/**
	 * A failure of the data source first, then the validation error. In the required-and-empty
	 * state this is the required error, null if none is set.
	 */
	public ErrorMessage getErrorMessage() {
		if (sourceException != null) {
			return AbstractErrorMessage.getErrorMessageForException(
					sourceException.getCause() != null ? sourceException.getCause() : sourceException);
		}
		try {
			validate();
			return null;
		} catch (Validator.InvalidValueException e) {
			return e.getMessage() == null ? null : new UserError(e.getMessage());
		}
	}

	/**
	 * A required field that is empty shows its required error as tooltip, not as error indicator.
	 */
	public boolean shouldHideErrors() {
		return required && isFieldEmpty();
	}

	// Buffering

	public void commit() throws Buffered.SourceException, Validator.InvalidValueException {
		if (dataSource == null) {
			return;
		}
		if (!invalidCommitted) {
			validate();
		}
		writeToDataSource();
		markAsDirty();
	}

	public void discard() throws Buffered.SourceException {
		if (dataSource != null) {
			readFromDataSource();
		}
	}

	public void setBuffered(boolean buffered) {
		this.buffered = buffered;
	}

	public boolean isBuffered() {
		return buffered;
	}

	public boolean isModified() {
		return modified;
	}

	private void writeToDataSource() throws Buffered.SourceException, ConversionException {
		Object modelValue = getConvertedValue();
		writing = true;
		try {
			dataSource.setValue(modelValue);
			sourceException = null;
			modified = false;
		} catch (RuntimeException e) {
			sourceException = new Buffered.SourceException(e);
			markAsDirty();
			throw sourceException;
		} finally {
			writing = false;
		}
	}

	private void readFromDataSource() throws Buffered.SourceException {
		T newValue;
		try {
			newValue = ConverterUtil.convertFromModel(component, dataSource.getValue(), getPresentationType(), converter);
		} catch (RuntimeException e) {
			sourceException = new Buffered.SourceException(e);
			markAsDirty();
			throw sourceException;
		}
		sourceException = null;
		modified = false;
		if (Objects.equals(newValue, value)) {
			markAsDirty();
		} else {
			value = newValue;
			pushToComponent();
			fireValueChange();
		}
	}

	// Data source

	/**
	 * Reads the new source through the converter, replacing a converter that cannot handle the
	 * source's type, and follows its value and read-only changes.
	 */
	public void setPropertyDataSource(Property newDataSource) {
		if (dataSource instanceof Property.ValueChangeNotifier notifier) {
			notifier.removeValueChangeListener(this);
		}
		if (dataSource instanceof Property.ReadOnlyStatusChangeNotifier notifier) {
			notifier.removeReadOnlyStatusChangeListener(this);
		}
		if (newDataSource != null
				&& !ConverterUtil.canConverterPossiblyHandle(converter, getPresentationType(), newDataSource.getType())) {
			converter = (Converter<T, Object>) toFieldConverter(
					ConverterUtil.getConverter(getPresentationType(), newDataSource.getType()));
		}
		dataSource = newDataSource;
		sourceException = null;
		updateReadOnly();
		if (dataSource instanceof Property.ValueChangeNotifier notifier) {
			notifier.addValueChangeListener(this);
		}
		if (dataSource instanceof Property.ReadOnlyStatusChangeNotifier notifier) {
			notifier.addReadOnlyStatusChangeListener(this);
		}
		if (dataSource != null) {
			readFromDataSource();
		}
	}

	public Property getPropertyDataSource() {
		return dataSource;
	}

	/**
	 * A change of the data source's value. A buffered field keeps its own modified value.
	 */
	@Override
	public void valueChange(Property.ValueChangeEvent event) {
		if (!writing && dataSource != null && !(buffered && modified)) {
			readFromDataSource();
		}
	}

	public void addValueChangeListener(Property.ValueChangeListener listener) {
		valueChangeListeners.add(listener);
	}

	public void removeValueChangeListener(Property.ValueChangeListener listener) {
		valueChangeListeners.remove(listener);
	}

	// Read-only

	/**
	 * The field's own flag, or the data source's.
	 */
	public boolean isPropertyReadOnly() {
		return readOnly || dataSource != null && dataSource.isPropertyReadOnly();
	}

	public void setPropertyReadOnly(boolean newStatus) {
		if (readOnly != newStatus) {
			readOnly = newStatus;
			readOnlyStatusChange(null);
		}
	}

	/**
	 * Shows the state on the client. The element property is set directly, since a component may
	 * route its own setReadOnly here.
	 */
	private void updateReadOnly() {
		if (component instanceof HasValueAndElement) {
			component.getElement().setProperty("readonly", isPropertyReadOnly());
		}
	}

	public void addReadOnlyStatusChangeListener(Property.ReadOnlyStatusChangeListener listener) {
		readOnlyStatusChangeListeners.add(listener);
	}

	public void removeReadOnlyStatusChangeListener(Property.ReadOnlyStatusChangeListener listener) {
		readOnlyStatusChangeListeners.remove(listener);
	}

	/**
	 * A change of the own flag or of the data source's: passed on to this field's listeners.
	 */
	@Override
	public void readOnlyStatusChange(Property.ReadOnlyStatusChangeEvent event) {
		updateReadOnly();
		Property.ReadOnlyStatusChangeEvent ownEvent = new Property.ReadOnlyStatusChangeEvent() {
		};
		for (Property.ReadOnlyStatusChangeListener listener : new ArrayList<>(readOnlyStatusChangeListeners)) {
			listener.readOnlyStatusChange(ownEvent);
		}
		markAsDirty();
	}
}
