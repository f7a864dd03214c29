package com.vaadin.featurepack.desktop.layouts.form;

import java.math.BigDecimal;

/**
 * A size given as a value and a {@link Unit}, e.g. 10px or 3dlu.
 */
public final class ConstantSize implements Size {
	private final double value;
	private final Unit unit;

	public ConstantSize(double value, Unit unit) {
		this.value = value;
		this.unit = unit;
	}

	public double getValue() {
		return value;
	}

	public Unit getUnit() {
		return unit;
	}

	/**
	 * The value without trailing zeros followed by the unit's suffix, e.g. "10px", "1.5em" or
	 * "3dlu".
	 */
	@Override
	public String encode() {
		return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString() + unit.suffix;
	}
}
