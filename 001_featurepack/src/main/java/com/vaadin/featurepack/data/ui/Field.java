package com.vaadin.featurepack.data.ui;

import com.vaadin.featurepack.data.Buffered;
import com.vaadin.featurepack.data.BufferedValidatable;
import com.vaadin.featurepack.data.Property;
import com.vaadin.featurepack.data.Validator;
import com.vaadin.featurepack.data.converter.Converter;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.ComponentEvent;
import com.vaadin.flow.component.ComponentUtil;
import com.googlecode.gentyref.GenericTypeReflector;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.stream.Stream;

/**
 * Mixin for Flow components. Implementers must be Components, because every default method casts
 * this to Component, and all field state is kept in one FAbstractField attached to the component.
 */
public interface Field<T> extends BufferedValidatable, Property<T>, Property.ValueChangeNotifier,
	Property.ValueChangeListener, Property.ReadOnlyStatusChangeNotifier, Property.ReadOnlyStatusChangeListener, Property.Editor  {


	/**
	 * Created on first use and stored under a fixed component-data key, so every later call on the
	 * same component returns the same instance and shares its state. Changing the key would
	 * silently start a fresh, empty binding.
	 */
	default FAbstractField<T> getFAbstractField() {
		FAbstractField<T> binding = (FAbstractField<T>) ComponentUtil.getData((Component) this, "FeaturePack.DataBinding.FAbstractField");
		if (binding == null) {
			binding = new FAbstractField<>((Component) this);
			ComponentUtil.setData((Component) this, "FeaturePack.DataBinding.FAbstractField", binding);
		}
		return binding;
	}
	
	// Converter
	default void setConverter(Converter<T, ?> converter) {
		this.getFAbstractField().setConverter(converter);
	}


	default Converter<T, ?> getConverter() {
		return this.getFAbstractField().getConverter();
	}


	default Object getConvertedValue() {
		return this.getFAbstractField().getConvertedValue();
	}


	default boolean isRequired() {
		return this.getFAbstractField().isRequired();
	}


	default void setRequired(boolean required) {
		this.getFAbstractField().setRequired(required);
	}


	default void setRequiredError(String requiredMessage) {
		this.getFAbstractField().setRequiredError(requiredMessage);
	}


	default String getRequiredError() {
		return this.getFAbstractField().getRequiredError();
	}


	boolean isEmpty();
	

	/**
	 * Always marked as client-originated (fromClient = true), whatever triggered the change. The
	 * source must be a Component or the constructor cast fails.
	 */
	public class ValueChangeEvent extends ComponentEvent implements Property.ValueChangeEvent {

		public ValueChangeEvent(Field source) {
			super((Component) source, true);
		}

		@Override
		public Property getProperty() {
			// Returns the source field cast back to Property, so the field itself is reported as
			// the changed property.
			return (Property) this.getSource();
		}
	}

	
	// BufferedValidatable
	/**
	 * Defines behavior on validation error when committing the field value. If true, the value is committed even if validation fails.
	 */
	@Override
	default boolean isInvalidCommitted() {
		return this.getFAbstractField().isInvalidCommitted();
	}

	/**
	 * If set to true, value is committed even if it doesn't pass validation. If set to false, commit only happens when validation succeeds.
	 */
	@Override
	default void setInvalidCommitted(boolean isCommitted) {
		this.getFAbstractField().setInvalidCommitted(isCommitted);
	}

	
	@Override
	default void commit()
			throws Buffered.SourceException, Validator.InvalidValueException {
		this.getFAbstractField().commit();
	}

	
	@Override
	default void discard() throws Buffered.SourceException {
		this.getFAbstractField().discard();
	}

	
	@Override
	default void setBuffered(boolean buffered) {
		this.getFAbstractField().setBuffered(buffered);
	}

	
	@Override
	default boolean isBuffered() {
		return this.getFAbstractField().isBuffered();
	}

	
	/**
	 * If the value is modified return true.
	 */
	@Override
	default boolean isModified() {
		return this.getFAbstractField().isModified();
	}

	
	/**
	 * Add a new validator
	 */
	@Override
	default void addValidator(Validator validator) {
		this.getFAbstractField().addValidator(validator);
	}

	
	/**
	 * Remove a validator
	 */
	@Override
	default void removeValidator(Validator validator) {
		this.getFAbstractField().removeValidator(validator);
	}

	
	/**
	 * Remove all validators
	 */
	@Override
	default void removeAllValidators() {
		this.getFAbstractField().removeAllValidators();
	}

	
	/**
	 * Get the validators defined
	 */
	@Override
	default Collection<Validator> getValidators() {
		return this.getFAbstractField().getValidators();
	}

	
	/**
	 * Check if value is valid.
	 */
	@Override
	default boolean isValid() {
		return this.getFAbstractField().isValid();
	}

	
	/**
	 * Is modification allowed that will cause the value to be invalid (see isValid())
	 */
	@Override
	default boolean isInvalidAllowed() {
		return this.getFAbstractField().isInvalidAllowed();
	}

	
	/**
	 * Allow/deny modification that will cause value to be invalid (see isValid())
	 */
	@Override
	default void setInvalidAllowed(boolean invalidValueAllowed) throws UnsupportedOperationException {
		this.getFAbstractField().setInvalidAllowed(invalidValueAllowed);
	}

	
	/**
	 * Tests the current read-only state of the Property.
	 */
	@Override
	default boolean isPropertyReadOnly() {
		return this.getFAbstractField().isPropertyReadOnly();
	}

	
	/**
	 * Sets the read-only state of the Property.
	 */
	@Override
	default void setPropertyReadOnly(boolean newStatus) {
		this.getFAbstractField().setPropertyReadOnly(newStatus);
	}

	
	@Override
	default void addValueChangeListener(Property.ValueChangeListener listener) {
		this.getFAbstractField().addValueChangeListener(listener);
	}

	
	@Override
	default void removeValueChangeListener(Property.ValueChangeListener listener) {
		this.getFAbstractField().removeValueChangeListener(listener);
	}

	/**
	 * Called when a value-change event reaches this component as a listener. Handling lives in the
	 * binding.
	 */
	default void valueChange(Property.ValueChangeEvent event) {
		this.getFAbstractField().valueChange(event);
	}

	default void setPropertyDataSource(Property newDataSource) {
		this.getFAbstractField().setPropertyDataSource(newDataSource);	
	}
	
	default Property getPropertyDataSource() {
		return this.getFAbstractField().getPropertyDataSource();
	}
	
	
	/**
	 * Resolves the value type from the type argument of the directly implemented Field interface.
	 */
	@Override
	default Class<? extends T> getType() {
		// Field as the runtime class sees it, through superclasses and other interfaces such as
		// Select. A class that implements Field raw finds no match, and orElseThrow throws
		// NoSuchElementException.
		Type[] genericIntfs = { GenericTypeReflector.getExactSuperType(this.getClass(), Field.class) };
		ParameterizedType fieldType = (ParameterizedType) Stream.of(genericIntfs)
				.filter(i -> {
					try {
						// Interfaces without type arguments, such as Serializable, are not
						// ParameterizedType. The cast throws, and the catch turns that into "no
						// match". For a top-level interface the type name and the canonical name
						// are the same string.
						return ((ParameterizedType) i).getRawType().getTypeName().equals(Field.class.getCanonicalName());
					} catch (Exception e) {
						e.printStackTrace();
						return false;
					}
				}).findFirst().orElseThrow();
		// The first type argument must be a plain class. Implementing Field<List<String>> or
		// Field<X> with a type variable makes this cast throw ClassCastException.
		return (Class<? extends T>)fieldType.getActualTypeArguments()[0];
	}


	default void addReadOnlyStatusChangeListener(Property.ReadOnlyStatusChangeListener listener) {
		this.getFAbstractField().addReadOnlyStatusChangeListener(listener);
	}


	default void removeReadOnlyStatusChangeListener(Property.ReadOnlyStatusChangeListener listener) {
		this.getFAbstractField().removeReadOnlyStatusChangeListener(listener);
	}
	
	
	default void readOnlyStatusChange(Property.ReadOnlyStatusChangeEvent event) {
		this.getFAbstractField().readOnlyStatusChange(event);
	}

	
}
