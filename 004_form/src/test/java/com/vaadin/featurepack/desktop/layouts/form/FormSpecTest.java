/*
 * Checks how ColumnSpec and RowSpec decode spec strings: sizes, alignments, resize weights and
 * malformed input.
 */
package com.vaadin.featurepack.desktop.layouts.form;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class FormSpecTest {

	@Test
	void sizesDecode() {
		// Entries are trimmed, so " min " decodes; 10px keeps value 10 and encodes back as "10px".
		final ColumnSpec[] specs = ColumnSpec.decodeSpecs(" min ,pref, default, 10px, 3dlu, 1.5em");
		assertSame(ComponentSize.MINIMUM, specs[0].getSize());
		assertSame(ComponentSize.PREFERRED, specs[1].getSize());
		assertSame(ComponentSize.DEFAULT, specs[2].getSize());
		final ConstantSize px = (ConstantSize) specs[3].getSize();
		assertEquals(Unit.PIXEL, px.getUnit());
		assertEquals(10, px.getValue());
		assertEquals("10px", px.encode());
		assertEquals(Unit.DIALOG_UNITS, ((ConstantSize) specs[4].getSize()).getUnit());
		assertEquals("1.5em", specs[5].getSize().encode());
	}

	@Test
	void alignmentAndResizeDecode() {
		final ColumnSpec[] columns = ColumnSpec.decodeSpecs("right:pref:grow, pref:grow(0.5), pref");
		// A bare grow weighs 1.0; with no alignment a column falls back to fill and a row to
		// center.
		assertEquals("right 1.0", columns[0].getDefaultAlignment() + " " + columns[0].getResizeWeight());
		assertEquals("fill 0.5", columns[1].getDefaultAlignment() + " " + columns[1].getResizeWeight());
		assertEquals("fill 0.0", columns[2].getDefaultAlignment() + " " + columns[2].getResizeWeight());
		final RowSpec[] rows = RowSpec.decodeSpecs("top:pref, pref");
		assertEquals("top", rows[0].getDefaultAlignment().toString());
		assertEquals("center", rows[1].getDefaultAlignment().toString());
	}

	@Test
	void malformedSpecsAreRejected() {
		// In order: an alignment with no size, a row alignment in a column, a number with no unit,
		// an unknown unit, a bad resize, too many parts, and the empty entry after the trailing
		// comma.
		for (String bad : new String[] { "left", "top:pref", "10", "10qq", "pref:shrink", "left:pref:grow:grow",
				"pref," }) {
			assertThrows(IllegalArgumentException.class, () -> ColumnSpec.decodeSpecs(bad), bad);
		}
	}
}
