package com.vaadin.featurepack.server;

import java.io.Serializable;

/**
 * An error shown in a component's tooltip and error indicator.
 */
public interface ErrorMessage extends Serializable {

	/**
	 * Level names become CSS class suffixes, e.g. {@code v-errorindicator-error}.
	 */
	enum ErrorLevel {
		ERROR
	}

	com.vaadin.featurepack.shared.ui.ErrorLevel getErrorLevel();

	/**
	 * The message as HTML, ready to be inserted unescaped.
	 */
	String getFormattedHtmlMessage();
}
