package com.vaadin.featurepack.ui;

import com.vaadin.flow.function.SerializableFunction;

/**
 * Gives the text an input component displays for its value.
 */
@FunctionalInterface
public interface ValueToDisplayedTextConverter<V> extends SerializableFunction<V, String> {
}
