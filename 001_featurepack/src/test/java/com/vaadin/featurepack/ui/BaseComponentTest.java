/*
 * Checks behaviour shared by the feature pack's components: sizes given as strings, caption
 * classes, tooltips and locale. Each test adds its component to the base class's ui and calls
 * respond() before it reads the element tree, its classes and styles, or the popover.
 */
package com.vaadin.featurepack.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vaadin.featurepack.UiTestBase;
import com.vaadin.featurepack.util.TooltipUtils;
import com.vaadin.flow.component.Unit;
import com.vaadin.flow.dom.Element;

import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.Test;

class BaseComponentTest extends UiTestBase {

	@Test
	void sizeSetThroughFSizeableReachesTheStateTheStyleAndTheLabelsUndefinedWidthClass() {
		Label label = new Label("text");
		ui.add(label);
		respond();
		// The label's first child is the element that carries the text, its inline width and the
		// undefined-width class, which it has while no width is set.
		Element text = label.getElement().getChild(0);
		assertTrue(text.getClassList().contains("v-label-undef-w"));

		// The string "10em" is parsed into the number 10 and the unit EM, written back as
		// "10.0em", and a defined width removes the undefined-width class.
		label.setWidth("10em");
		respond();
		assertEquals(10, label.getFWidth());
		assertEquals(Unit.EM, label.getWidthUnits());
		assertEquals("10.0em", text.getStyle().get("width"));
		assertFalse(text.getClassList().contains("v-label-undef-w"));

		// An unparseable size clears it.
		label.setWidth("calc(100% - 2px)");
		respond();
		// After the unparseable string, getWidth gives -1, the width style is gone and the
		// undefined-width class comes back.
		assertEquals(-1, label.getWidth());
		assertNull(text.getStyle().get("width"));
		assertTrue(text.getClassList().contains("v-label-undef-w"));
	}

	@Test
	void labelCaptionSetsAndClearsTheInternalAndCaptionClasses() {
		Label label = new Label("text");
		label.addStyleName("big");
		label.setCaption("Caption");
		ui.add(label);
		respond();
		// With a caption, the wrapper holds only the caption classes, while the style name "big"
		// reaches the caption child as "v-caption-big".
		assertEquals("v-has-caption v-caption-on-top", label.getElement().getAttribute("class"));
		Element caption = label.getElement().getChild(0);
		assertTrue(caption.getClassList().containsAll(List.of("v-caption", "v-caption-big")));

		label.setCaption(null);
		respond();
		// A null caption leaves the wrapper with no classes at all.
		assertTrue(label.getElement().getClassList().isEmpty());
	}

	@Test
	void descriptionSetOnAnAttachedComponentShowsAfterTheNextResponse() {
		HorizontalLayout layout = new HorizontalLayout();
		ui.add(layout);
		respond();
		// The description is set only after the first response, so the popover is looked for after
		// a second one.
		layout.setDescription("Tools");
		respond();
		assertNotNull(TooltipUtils.getPopover(layout));
	}

	@Test
	void localeIsTheOneSetOnTheComponentElseTheUIs() {
		// The label is never added to ui, yet it reports the locale set there until its own locale
		// takes over.
		ui.setLocale(Locale.FRENCH);
		Label label = new Label();
		assertEquals(Locale.FRENCH, label.getLocale());
		label.setLocale(Locale.GERMAN);
		assertEquals(Locale.GERMAN, label.getLocale());
	}
}
