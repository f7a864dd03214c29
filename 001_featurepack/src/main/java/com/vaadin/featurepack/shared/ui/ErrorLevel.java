package com.vaadin.featurepack.shared.ui;

/**
 * Level of an error message. Names become CSS class suffixes, e.g. {@code v-errormessage-system}.
 */
public enum ErrorLevel {
	ERROR,
	SYSTEM
}
