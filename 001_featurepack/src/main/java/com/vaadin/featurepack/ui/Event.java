package com.vaadin.featurepack.ui;

import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.ComponentEvent;

/**
 * Server-side event of a component, heard by the listeners added with
 * {@link FAbstractComponent#addListener(Listener)}.
 */
public class Event extends ComponentEvent<Component> {

    public Event(Component source) {
        super(source, false);
    }
}
