package com.vaadin.featurepack.ui;

import com.vaadin.flow.component.HasValue;

import java.io.Serializable;
import java.util.Objects;

/**
 * Stands a representation in for null, since Flow's text fields and check boxes reject null. The
 * representation means null only while the value last set was null.
 */
@SuppressWarnings("serial")
public class NullValueController<T> implements Serializable {

	private final T nullRepresentation;
	private boolean nullValue;

	/**
	 * @param field
	 *            the field whose value this controller translates
	 */
	public NullValueController(HasValue<?, T> field, T nullRepresentation) {
		this.nullRepresentation = nullRepresentation;
	}

	/**
	 * Records whether the value is null and gives the value the component can hold.
	 */
	public T processSetValue(T value) {
		nullValue = value == null;
		return nullValue ? nullRepresentation : value;
	}

	/**
	 * The component's value, or null while it stands for null.
	 */
	public T processGetValue(T value) {
		return nullValue && Objects.equals(value, nullRepresentation) ? null : value;
	}
}
