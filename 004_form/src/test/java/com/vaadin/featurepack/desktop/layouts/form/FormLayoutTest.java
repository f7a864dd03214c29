/*
 * Tests FormLayout through the CSS custom properties it writes. Each layout is bound to one shared
 * Div, whose style holds the column and row templates, and each component's style holds its grid
 * lines and self-alignment. The cases cover decoded and object specs, rejected input, column
 * insertion and removal, and loading the stylesheet.
 */
package com.vaadin.featurepack.desktop.layouts.form;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.UI;
import com.vaadin.flow.component.html.Div;
import com.vaadin.flow.component.html.Span;
import com.vaadin.flow.shared.ui.Dependency;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class FormLayoutTest {

	private final Div container = new Div();

	/**
	 * Clears the thread's current UI that the first test sets, so it cannot reach later tests.
	 */
	@AfterEach
	void resetUi() {
		UI.setCurrent(null);
	}

	/**
	 * Binds the layout to the shared container, whose style the assertions read.
	 */
	private FormLayout layout(FormLayout layout) {
		layout.setContainer(container);
		return layout;
	}

	/** Asserts the cell as "row-start row-end column-start column-end justify-self align-self". */
	private static void assertCell(String expected, Component c) {
		// End lines are exclusive, start plus span: a span-1 cell in row 3 reads "3 4". An unset
		// alignment reads "null".
		final String actual = String.join(" ", c.getStyle().get("--vfp-grid-row-start"),
				c.getStyle().get("--vfp-grid-row-end"), c.getStyle().get("--vfp-grid-column-start"),
				c.getStyle().get("--vfp-grid-column-end"), String.valueOf(c.getStyle().get("--vfp-justify-self")),
				String.valueOf(c.getStyle().get("--vfp-align-self")));
		assertEquals(expected, actual);
	}

	@Test
	void encodedSpecsLayOutComponentsAndLoadTheStylesheet() {
		final FormLayout form = layout(new FormLayout("pref, 3dlu, right:50px:grow", "pref, 2dlu, fill:default"));
		final Span label = new Span();
		final Span field = new Span();
		form.setConstraints(label, new CellConstraints().xy(1, 1));
		form.setConstraints(field, new CellConstraints().xy(3, 3));

		// The 3dlu gap is three quarters of a character width, the 2dlu gap two eighths of the
		// font height; the weight-1.0 grow column is expected as 100fr.
		assertEquals("auto calc(3 / 4 * 1ch) 100fr", container.getStyle().get("--vfp-grid-columns"));
		assertEquals("auto calc(2 / 8 * 1em) minmax(min-content, auto)", container.getStyle().get("--vfp-grid-rows"));
		assertTrue(container.getElement().hasAttribute("vfp-form-layout"));
		// The label sits in a fill column and a center row, where no alignment style is expected;
		// the field's DEFAULTs take the column's right and the row's fill, written as end and
		// stretch.
		assertCell("1 2 1 2 null null", label);
		assertCell("3 4 3 4 end stretch", field);

		// Attaching to a UI must queue the stylesheet, and the file must be on the class path.
		final UI ui = new UI();
		UI.setCurrent(ui);
		ui.add(container);
		assertTrue(ui.getInternals().getDependencyList().getPendingSendToClient().stream().map(Dependency::getUrl)
				.anyMatch("vfp-form-layout.css"::equals));
		assertNotNull(getClass().getResource("/META-INF/resources/vfp-form-layout.css"));
	}

	@Test
	void objectSpecsAppendedBeforeAContainerTakeEffect() {
		final FormLayout form = new FormLayout();
		form.appendColumn(FormSpecs.PREF_COLSPEC);
		form.appendColumn(FormSpecs.LABEL_COMPONENT_GAP_COLSPEC);
		form.appendColumn(FormSpecs.GLUE_COLSPEC);
		form.appendRow(FormSpecs.MIN_ROWSPEC);
		form.appendRow(FormSpecs.RELATED_GAP_ROWSPEC);
		form.appendRow(new RowSpec(Sizes.pixel(10)));
		layout(form);
		final CellConstraints cc = new CellConstraints().xywh(1, 1, 3, 3);
		cc.hAlign = CellConstraints.CENTER;
		cc.vAlign = CellConstraints.BOTTOM;
		final Div panel = new Div();
		form.setConstraints(panel, cc);

		assertEquals("auto calc(3 / 4 * 1ch) 100fr", container.getStyle().get("--vfp-grid-columns"));
		assertEquals("min-content calc(4 / 8 * 1em) 10px", container.getStyle().get("--vfp-grid-rows"));
		assertCell("1 4 1 4 center end", panel);
	}

	@Test
	void badSpecIsRejected() {
		// The space in "3 dlu" breaks the number-and-unit pattern.
		assertThrows(IllegalArgumentException.class, () -> new FormLayout("pref, 3 dlu", "pref"));
	}

	@Test
	void cellOutsideTheGridIsRejected() {
		final FormLayout form = layout(new FormLayout("pref, pref", "pref"));
		final Span span = new Span();
		// Column 2 with span 2 needs a third column; the refused component gets no placement
		// style.
		assertThrows(IndexOutOfBoundsException.class, () -> form.setConstraints(span, new CellConstraints().xyw(2, 1, 2)));
		assertNull(span.getStyle().get("--vfp-grid-column-start"));
	}

	@Test
	void insertingAndRemovingAColumnShiftsPlacedComponents() {
		final FormLayout form = layout(new FormLayout("pref, pref, pref", "pref"));
		final Span left = new Span();
		final Span right = new Span();
		final Span wide = new Span();
		final CellConstraints rightCell = new CellConstraints().xy(3, 1);
		form.setConstraints(left, new CellConstraints().xy(1, 1));
		form.setConstraints(right, rightCell);
		form.setConstraints(wide, new CellConstraints().xyw(1, 1, 3));

		// Inserting at 2 moves right from 3 to 4 and widens wide, which covers column 2, to four
		// columns; the caller's CellConstraints still holds gridX 3.
		form.insertColumn(2, FormSpecs.RELATED_GAP_COLSPEC);
		assertEquals("auto calc(4 / 4 * 1ch) auto auto", container.getStyle().get("--vfp-grid-columns"));
		assertCell("1 2 1 2 null null", left);
		assertCell("1 2 4 5 null null", right);
		assertCell("1 2 1 5 null null", wide);
		assertEquals(3, rightCell.gridX);

		form.removeColumn(2);
		assertEquals("auto auto auto", container.getStyle().get("--vfp-grid-columns"));
		assertCell("1 2 3 4 null null", right);
		assertCell("1 2 1 4 null null", wide);
		// A refused removal leaves the layout as it was.
		assertThrows(IllegalStateException.class, () -> form.removeColumn(3));
		assertThrows(IllegalStateException.class, () -> form.removeRow(1));
		assertEquals(3, form.getColumnCount());
		assertEquals(1, form.getRowCount());
		assertEquals("auto auto auto", container.getStyle().get("--vfp-grid-columns"));
		assertCell("1 2 3 4 null null", right);
		assertCell("1 2 1 4 null null", wide);
	}
}
