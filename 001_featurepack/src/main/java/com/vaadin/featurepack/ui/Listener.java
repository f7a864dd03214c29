package com.vaadin.featurepack.ui;

import com.vaadin.flow.component.ComponentEventListener;

/**
 * Listener for {@link Event}s of a component.
 */
public interface Listener extends ComponentEventListener<Event> {
}
