package com.vaadin.featurepack.desktop.graphics;

import com.vaadin.flow.component.Component;

import javax.swing.SwingConstants;

/**
 * The default layout style: the fixed gaps of AbstractVaadinLayoutStyle, with no indent.
 */
public class VaadinLayoutStyle extends AbstractVaadinLayoutStyle {

	@Override
	protected void checkPosition(int position) {
		if (position != SwingConstants.NORTH && position != SwingConstants.SOUTH
				&& position != SwingConstants.EAST && position != SwingConstants.WEST) {
			throw new IllegalArgumentException("Invalid position: " + position);
		}
	}

	@Override
	protected int getIndent(Component component, int position) {
		// No indent of its own, so INDENT gets the fixed gap.
		return 0;
	}
}
