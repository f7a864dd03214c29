package com.vaadin.featurepack.desktop.layouts.form;

import java.util.Arrays;
import java.util.List;

/**
 * A row of a {@link FormLayout}.
 */
public class RowSpec extends FormSpec {

	/**
	 * Cells center vertically in their row unless told otherwise.
	 */
	public static final DefaultAlignment DEFAULT = DefaultAlignment.CENTER;

	private static final List<DefaultAlignment> ALIGNMENTS = List.of(DefaultAlignment.TOP, DefaultAlignment.CENTER,
			DefaultAlignment.BOTTOM, DefaultAlignment.FILL);

	public RowSpec(Size size) {
		this(DEFAULT, size, 0);
	}

	public RowSpec(DefaultAlignment defaultAlignment, Size size, double resizeWeight) {
		super(defaultAlignment, size, resizeWeight);
	}

	private RowSpec(String encoded) {
		super(DEFAULT, ALIGNMENTS, encoded);
	}

	/**
	 * A gap row of the given height that does not grow.
	 */
	public static RowSpec createGap(ConstantSize gapHeight) {
		return new RowSpec(DEFAULT, gapHeight, 0);
	}

	/**
	 * Decodes a comma-separated list of {@code [top|center|bottom|fill:]size[:resize]} entries,
	 * e.g. {@code "pref, 3dlu, 50px:grow, bottom:default"}. A size is {@code min}, {@code pref},
	 * {@code default} or a number with a unit ({@code dlu}, {@code px} or another CSS unit); a
	 * resize is {@code grow} or {@code grow(<weight>)}.
	 * 
	 * @throws IllegalArgumentException if an entry is not of that form
	 */
	public static RowSpec[] decodeSpecs(String encodedRowSpecs) {
		return Arrays.stream(encodedRowSpecs.split(",", -1)).map(RowSpec::new).toArray(RowSpec[]::new);
	}
}
