package com.vaadin.featurepack.event;

import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.ComponentEvent;
import com.vaadin.flow.component.DomEvent;

import java.io.Serializable;

/**
 * Fired by the browser's contextmenu event (usually a right click) on a component.
 */
@DomEvent("contextmenu")
public class ContextClickEvent extends ComponentEvent<Component> {

	public ContextClickEvent(Component source, boolean fromClient) {
		super(source, fromClient);
	}

	@FunctionalInterface
	public interface ContextClickListener extends Serializable {

		void contextClick(ContextClickEvent event);
	}
}
