package com.vaadin.featurepack.event;

import java.io.Serializable;

/**
 * Markers of fields that notify of focus and blur. The listener methods are Flow's own
 * ({@code Focusable}), so none are declared here.
 */
public interface FieldEvents {

	interface FocusNotifier extends Serializable {
	}

	interface BlurNotifier extends Serializable {
	}
}
