package com.vaadin.featurepack.desktop.layouts;

import com.vaadin.featurepack.desktop.geometry.Insets;

import java.io.Serializable;

/**
 * Placement of one component in a GridBagLayout. The effective fields hold the cell the layout
 * computed; getX1 and getY1 are exclusive ends.
 */
public class GridBagConstraints implements Cloneable, Serializable {

	/**
	 * A grid position that is placed automatically.
	 */
	public static final int RELATIVE = -1;
	/**
	 * A grid size that extends to the last row or column in use.
	 */
	public static final int REMAINDER = -2;

	public static final int NONE = 0;
	public static final int BOTH = 1;
	public static final int HORIZONTAL = 2;
	public static final int VERTICAL = 3;

	public static final int CENTER = 10;
	public static final int PAGE_START = 19;
	public static final int PAGE_END = 20;
	public static final int LINE_START = 21;
	public static final int LINE_END = 22;
	public static final int FIRST_LINE_START = 23;
	public static final int FIRST_LINE_END = 24;
	public static final int LAST_LINE_START = 25;
	public static final int LAST_LINE_END = 26;

	public int gridx = RELATIVE;
	public int gridy = RELATIVE;
	public int gridwidth = 1;
	public int gridheight = 1;
	public int fill = NONE;
	public int anchor = CENTER;
	public int ipadx = 0;
	public int ipady = 0;
	public Insets insets = new Insets(0, 0, 0, 0);

	int effectiveX;
	int effectiveY;
	int effectiveWidth;
	int effectiveHeight;

	public int getX0() {
		return effectiveX;
	}

	public int getX1() {
		return effectiveX + effectiveWidth;
	}

	public int getY0() {
		return effectiveY;
	}

	public int getY1() {
		return effectiveY + effectiveHeight;
	}

	/**
	 * The copy has its own insets, so later changes to this object's insets do not reach it.
	 */
	@Override
	public GridBagConstraints clone() {
		try {
			GridBagConstraints copy = (GridBagConstraints) super.clone();
			copy.insets = new Insets(insets.top, insets.left, insets.bottom, insets.right);
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}
