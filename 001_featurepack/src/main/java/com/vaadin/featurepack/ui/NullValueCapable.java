package com.vaadin.featurepack.ui;

/**
 * A field that shows null through a {@link NullValueController}.
 */
public interface NullValueCapable<T> {

	NullValueController<T> getNullValueController();
}
