/*
 * Checks that SizeWithUnit.parseStringSize accepts only a decimal number followed directly by a
 * unit. It returns null for null, blank, unitless, unit-only, CSS function, spaced or exponent
 * input, and it reads signs and fractions.
 */
package com.vaadin.featurepack.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.vaadin.flow.component.Unit;

import org.junit.jupiter.api.Test;

class ConnectorSizeTest {

	@Test
	void parseStringSizeGivesNullForAnythingButANumberWithAUnit() {
		for (String invalid : new String[] { null, "", "  ", "50", "px", "calc(100% - 2px)", "var(--size)", "5 px",
				"1e3px" }) {
			assertNull(SizeWithUnit.parseStringSize(invalid), invalid);
		}
	}

	@Test
	void parseStringSizeReadsSizeAndUnit() {
		assertSize(7, Unit.CH, "7ch");
		assertSize(-1, Unit.PIXELS, "-1px");
		// Blanks around the whole value are ignored, while a blank between number and unit is
		// rejected.
		assertSize(50, Unit.PERCENTAGE, " 50% ");
		assertSize(1.5F, Unit.REM, "1.5rem");
		assertSize(0.5F, Unit.EM, ".5em");
	}

	private static void assertSize(float size, Unit unit, String s) {
		SizeWithUnit parsed = SizeWithUnit.parseStringSize(s);
		assertEquals(size, parsed.getSize(), s);
		assertEquals(unit, parsed.getUnit(), s);
	}
}
