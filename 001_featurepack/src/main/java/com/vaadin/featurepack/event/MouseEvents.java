package com.vaadin.featurepack.event;

import com.vaadin.featurepack.shared.MouseEventDetails;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.ComponentEvent;

/**
 * Mouse events of components.
 */
public interface MouseEvents {

	/**
	 * Base of click events, fired from the browser by subclasses annotated with
	 * {@code @DomEvent("click")}, or on the server.
	 */
	abstract class AbstractClickEvent extends ComponentEvent<Component> {

		/**
		 * A click from the browser; the mouse data is filled in by the subclass's event data.
		 */
		protected AbstractClickEvent(Component source, boolean fromClient, int clientX, int clientY,
				int clickCount, int button, boolean ctrlKey, boolean shiftKey, boolean altKey, boolean metaKey,
				int relativeX, int relativeY) {
			super(source, fromClient);
		}

		/**
		 * A click fired on the server; the details may be null.
		 */
		protected AbstractClickEvent(Component source, MouseEventDetails details) {
			super(source, false);
		}

		public Component getComponent() {
			return getSource();
		}
	}
}
