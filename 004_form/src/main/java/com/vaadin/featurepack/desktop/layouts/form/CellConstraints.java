package com.vaadin.featurepack.desktop.layouts.form;

import java.io.Serializable;
import java.util.Locale;

/**
 * The cell of a component in a {@link FormLayout}: its 1-based column and row, its column and
 * row span, and its horizontal and vertical alignment. For example
 * {@code layout.setConstraints(field, new CellConstraints().xyw(3, 1, 2))}.
 */
public class CellConstraints implements Cloneable, Serializable {

	/**
	 * The alignment of a component in its cell. {@code toString()} gives the lower-case name.
	 */
	public enum Alignment {
		DEFAULT, FILL, LEFT, RIGHT, CENTER, TOP, BOTTOM;

		@Override
		public String toString() {
			return name().toLowerCase(Locale.ROOT);
		}
	}

	/**
	 * Use the column's or row's default alignment.
	 */
	public static final Alignment DEFAULT = Alignment.DEFAULT;
	public static final Alignment FILL = Alignment.FILL;
	public static final Alignment LEFT = Alignment.LEFT;
	public static final Alignment RIGHT = Alignment.RIGHT;
	public static final Alignment CENTER = Alignment.CENTER;
	public static final Alignment TOP = Alignment.TOP;
	public static final Alignment BOTTOM = Alignment.BOTTOM;

	public int gridX;
	public int gridY;
	public int gridWidth;
	public int gridHeight;
	public Alignment hAlign = DEFAULT;
	public Alignment vAlign = DEFAULT;

	/**
	 * The cell at column 1, row 1.
	 */
	public CellConstraints() {
		this(1, 1);
	}

	public CellConstraints(int gridX, int gridY) {
		this(gridX, gridY, 1, 1);
	}

	public CellConstraints(int gridX, int gridY, int gridWidth, int gridHeight) {
		this.gridX = gridX;
		this.gridY = gridY;
		this.gridWidth = gridWidth;
		this.gridHeight = gridHeight;
	}

	/**
	 * Sets the column and row with a span of 1 in both.
	 * 
	 * @return this
	 */
	public CellConstraints xy(int col, int row) {
		return xywh(col, row, 1, 1);
	}

	/**
	 * Sets the column, row and column span with a row span of 1.
	 * 
	 * @return this
	 */
	public CellConstraints xyw(int col, int row, int colSpan) {
		return xywh(col, row, colSpan, 1);
	}

	/**
	 * Sets the column, row, column span and row span.
	 * 
	 * @return this
	 */
	public CellConstraints xywh(int col, int row, int colSpan, int rowSpan) {
		this.gridX = col;
		this.gridY = row;
		this.gridWidth = colSpan;
		this.gridHeight = rowSpan;
		return this;
	}

	@Override
	public CellConstraints clone() {
		try {
			return (CellConstraints) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}
}
