package com.vaadin.featurepack.ui;

import com.vaadin.featurepack.data.ui.Field;

/**
 * Field whose internal value is read and written through getFAbstractField(), so the value is held
 * there and not in this interface.
 */
public interface HasFInternalValue<T> extends Field<T> {

    /**
     * Gets the internal value of the field.
     *
     * @return the field's internal value, may be null
     */
    default T getFInternalValue() {
        return getFAbstractField().getFInternalValue();
    }

    default void setFInternalValue(T newValue) {
        getFAbstractField().setFInternalValue(newValue);
    }

}
