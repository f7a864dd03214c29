package com.vaadin.featurepack.shared.ui;

/**
 * How text such as a description or a label's content is shown.
 */
public enum ContentMode {
	/** Plain text; markup is shown literally. */
	TEXT,
	/** Text in a pre element, keeping white space. */
	PREFORMATTED,
	/** HTML inserted as is. */
	HTML
}
