package com.vaadin.featurepack.shared.ui.combobox;

/**
 * How a combo box matches the typed filter text against item captions.
 */
public enum FilteringMode {
	STARTSWITH,
	CONTAINS
}
