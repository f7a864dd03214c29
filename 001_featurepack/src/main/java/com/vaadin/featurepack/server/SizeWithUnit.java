package com.vaadin.featurepack.server;

import com.vaadin.flow.component.Unit;

import java.io.Serializable;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * A size and its unit, e.g. 50 and PERCENTAGE for "50%".
 */
public class SizeWithUnit implements Serializable {

	// A number, possibly negative or fractional, followed by one of Flow's unit symbols.
	private static final Pattern SIZE_PATTERN = Pattern.compile("(-?(?:\\d+(?:\\.\\d*)?|\\.\\d+))("
			+ Arrays.stream(Unit.values()).map(unit -> Pattern.quote(unit.getSymbol())).collect(Collectors.joining("|"))
			+ ")");

	private final float size;

	private final Unit unit;

	public SizeWithUnit(float size, Unit unit) {
		this.size = size;
		this.unit = unit;
	}

	public float getSize() {
		return size;
	}

	public Unit getUnit() {
		return unit;
	}

	/**
	 * Parses a CSS size such as "20px", "-1px" or "7ch". Returns null, never throwing, for null,
	 * empty, unit-less or any other string, e.g. "calc(...)" or "var(...)".
	 */
	public static SizeWithUnit parseStringSize(String s) {
		if (s == null) {
			return null;
		}
		Matcher matcher = SIZE_PATTERN.matcher(s.trim());
		if (!matcher.matches()) {
			return null;
		}
		return new SizeWithUnit(Float.parseFloat(matcher.group(1)), Unit.getUnitFromSymbol(matcher.group(2)));
	}
}
