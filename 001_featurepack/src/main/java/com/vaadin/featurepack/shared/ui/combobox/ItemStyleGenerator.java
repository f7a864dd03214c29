package com.vaadin.featurepack.shared.ui.combobox;

import com.vaadin.featurepack.ui.FComboBox;

import java.io.Serializable;

/**
 * Gives a style name for an item of a combo box; null or empty adds none.
 */
@FunctionalInterface
public interface ItemStyleGenerator extends Serializable {

	String getStyle(FComboBox source, Object itemId);
}
