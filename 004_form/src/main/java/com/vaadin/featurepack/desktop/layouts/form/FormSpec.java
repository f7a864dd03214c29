package com.vaadin.featurepack.desktop.layouts.form;

import java.io.Serializable;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A column or row of a {@link FormLayout}: the default alignment of its cells, its size and its
 * resize weight.
 */
public abstract class FormSpec implements Serializable {

	/**
	 * The alignment of the cells in a column (left, center, right, fill) or a row (top, center,
	 * bottom, fill).
	 */
	public enum DefaultAlignment {
		LEFT, RIGHT, CENTER, TOP, BOTTOM, FILL;

		@Override
		public String toString() {
			return name().toLowerCase(Locale.ROOT);
		}
	}

	private static final Pattern CONSTANT_SIZE = Pattern.compile("(\\d+(?:\\.\\d+)?)([a-z%]+)");
	private static final Pattern GROW = Pattern.compile("grow(?:\\((\\d+(?:\\.\\d+)?)\\))?");

	private final DefaultAlignment defaultAlignment;
	private final Size size;
	private final double resizeWeight;

	protected FormSpec(DefaultAlignment defaultAlignment, Size size, double resizeWeight) {
		this.defaultAlignment = defaultAlignment;
		this.size = size;
		this.resizeWeight = resizeWeight;
	}

	/**
	 * Decodes one {@code [alignment:]size[:resize]} entry. Without an alignment the given default
	 * applies, without a resize the weight is 0.
	 * 
	 * @param alignments the alignments this axis accepts
	 * @throws IllegalArgumentException if the entry is not of that form
	 */
	FormSpec(DefaultAlignment defaultAlignment, List<DefaultAlignment> alignments, String encoded) {
		final String[] parts = encoded.trim().split(":", -1);
		final String first = parts[0].trim();
		final DefaultAlignment named = alignments.stream().filter(a -> a.toString().equals(first)).findFirst()
				.orElse(null);
		final int sizeIndex = parts.length > 1 && named != null ? 1 : 0;
		if (parts.length - sizeIndex > 2)
			throw new IllegalArgumentException("Invalid spec '" + encoded + "': expected [alignment:]size[:resize].");
		this.defaultAlignment = sizeIndex == 1 ? named : defaultAlignment;
		this.size = decodeSize(parts[sizeIndex].trim(), encoded);
		this.resizeWeight = parts.length - sizeIndex == 2 ? decodeResizeWeight(parts[sizeIndex + 1].trim(), encoded) : 0;
	}

	private static Size decodeSize(String token, String encoded) {
		switch (token) {
		case "min":
			return ComponentSize.MINIMUM;
		case "pref":
			return ComponentSize.PREFERRED;
		case "default":
			return ComponentSize.DEFAULT;
		default:
			final Matcher m = CONSTANT_SIZE.matcher(token);
			if (m.matches()) {
				for (Unit unit : Unit.values()) {
					if (unit.suffix.equals(m.group(2))) {
						return new ConstantSize(Double.parseDouble(m.group(1)), unit);
					}
				}
			}
			throw new IllegalArgumentException("Invalid size '" + token + "' in spec '" + encoded + "'.");
		}
	}

	/**
	 * "grow" is weight 1.0, "grow(w)" weight w.
	 */
	private static double decodeResizeWeight(String token, String encoded) {
		final Matcher m = GROW.matcher(token);
		if (!m.matches())
			throw new IllegalArgumentException("Invalid resize '" + token + "' in spec '" + encoded + "'.");
		return m.group(1) == null ? 1.0 : Double.parseDouble(m.group(1));
	}

	public DefaultAlignment getDefaultAlignment() {
		return defaultAlignment;
	}

	public Size getSize() {
		return size;
	}

	public double getResizeWeight() {
		return resizeWeight;
	}
}
