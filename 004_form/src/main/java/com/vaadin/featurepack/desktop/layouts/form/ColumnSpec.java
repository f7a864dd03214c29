package com.vaadin.featurepack.desktop.layouts.form;

import java.util.Arrays;
import java.util.List;

/**
 * A column of a {@link FormLayout}.
 */
public class ColumnSpec extends FormSpec {

	/**
	 * Cells fill their column unless told otherwise.
	 */
	public static final DefaultAlignment DEFAULT = DefaultAlignment.FILL;

	private static final List<DefaultAlignment> ALIGNMENTS = List.of(DefaultAlignment.LEFT, DefaultAlignment.CENTER,
			DefaultAlignment.RIGHT, DefaultAlignment.FILL);

	public ColumnSpec(Size size) {
		this(DEFAULT, size, 0);
	}

	public ColumnSpec(DefaultAlignment defaultAlignment, Size size, double resizeWeight) {
		super(defaultAlignment, size, resizeWeight);
	}

	private ColumnSpec(String encoded) {
		super(DEFAULT, ALIGNMENTS, encoded);
	}

	/**
	 * A gap column of the given width that does not grow.
	 */
	public static ColumnSpec createGap(ConstantSize gapWidth) {
		return new ColumnSpec(DEFAULT, gapWidth, 0);
	}

	/**
	 * Decodes a comma-separated list of {@code [left|center|right|fill:]size[:resize]} entries,
	 * e.g. {@code "pref, 3dlu, 50px:grow, right:default"}. A size is {@code min}, {@code pref},
	 * {@code default} or a number with a unit ({@code dlu}, {@code px} or another CSS unit); a
	 * resize is {@code grow} or {@code grow(<weight>)}.
	 * 
	 * @throws IllegalArgumentException if an entry is not of that form
	 */
	public static ColumnSpec[] decodeSpecs(String encodedColumnSpecs) {
		return Arrays.stream(encodedColumnSpecs.split(",", -1)).map(ColumnSpec::new).toArray(ColumnSpec[]::new);
	}
}
