package com.vaadin.featurepack.desktop.layouts.form;

/**
 * A size taken from the components in a column or row: their minimum, preferred or default size.
 */
public enum ComponentSize implements Size {
	MINIMUM("min"),
	PREFERRED("pref"),
	DEFAULT("default");

	private final String encoded;

	ComponentSize(String encoded) {
		this.encoded = encoded;
	}

	@Override
	public String encode() {
		return encoded;
	}
}
