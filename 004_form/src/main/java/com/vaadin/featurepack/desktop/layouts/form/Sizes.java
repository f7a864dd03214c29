package com.vaadin.featurepack.desktop.layouts.form;

/**
 * Factory methods for {@link ConstantSize}s.
 */
public final class Sizes {

	private Sizes() { }

	public static ConstantSize pixel(int pixels) {
		return new ConstantSize(pixels, Unit.PIXEL);
	}

	/**
	 * A horizontal size in dialog units.
	 */
	public static ConstantSize dluX(int dlus) {
		return new ConstantSize(dlus, Unit.DIALOG_UNITS);
	}

	/**
	 * A vertical size in dialog units.
	 */
	public static ConstantSize dluY(int dlus) {
		return new ConstantSize(dlus, Unit.DIALOG_UNITS);
	}
}
