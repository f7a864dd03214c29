/*
 * Exercises the classic layout API of HorizontalLayout and FormLayout, mixed with Flow's own add
 * and remove. Each test builds a layout, attaches it to ui, calls respond(), and then compares the
 * root's class attribute and the children's inline styles with expected strings. In those strings
 * spacing comes first, then margins in top, bottom, right, left order, then the prefixed and the
 * plain style name. For the form layout a helper also reads the pending JavaScript invocations, to
 * see which caption and required flag the row's caption script received.
 */
package com.vaadin.featurepack.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vaadin.featurepack.UiTestBase;
import com.vaadin.featurepack.server.UserError;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.html.Span;
import com.vaadin.flow.component.internal.PendingJavaScriptInvocation;

import java.util.List;

import org.junit.jupiter.api.Test;

class BaseLayoutTest extends UiTestBase {

	// Parameters (caption, required) of the last caption script run for the component.
	private List<Object> lastCaptionScript(Component component) {
		// Keeps the invocations owned by this component's node whose expression contains
		// "closest('tr')", which marks the row caption script; the last match is the newest, and
		// null comes back when none match.
		List<PendingJavaScriptInvocation> scripts = ui.getInternals().dumpPendingJavaScriptInvocations().stream()
				.filter(js -> js.getOwner() == component.getElement().getNode())
				.filter(js -> js.getInvocation().getExpression().contains("closest('tr')"))
				.toList();
		return scripts.isEmpty() ? null : scripts.get(scripts.size() - 1).getInvocation().getParameters();
	}

	@Test
	void horizontalLayoutWritesSpacingMarginsExpandRatioAndAlignment() {
		FButton ok = new FButton("OK");
		Span filler = new Span();
		HorizontalLayout layout = new HorizontalLayout(ok);
		// addComponentsAndExpand gives filler an expand ratio, written as flex-grow "1.0".
		layout.addComponentsAndExpand(filler);
		// In the horizontal layout, BOTTOM_RIGHT becomes align-self flex-end, while filler, with
		// no alignment of its own, gets flex-start.
		layout.setComponentAlignment(ok, Alignment.BOTTOM_RIGHT);
		layout.setMargin(true);
		layout.addStyleName("toolbar");
		ui.add(layout);
		respond();
		// v-spacing is present though setSpacing was never called, so a new horizontal layout
		// starts with spacing on.
		assertEquals("v-horizontallayout v-spacing v-margin-top v-margin-bottom v-margin-right v-margin-left"
				+ " v-horizontallayout-toolbar toolbar", layout.getElement().getAttribute("class"));
		assertEquals("flex-end", ok.getStyle().get("align-self"));
		assertEquals("1.0", filler.getStyle().get("flex-grow"));
		assertEquals("flex-start", filler.getStyle().get("align-self"));

		// With spacing off and MarginInfo(false, true), only the right and left margins remain, so
		// the first flag covers top and bottom and the second covers the sides. A ratio of 0
		// removes flex-grow rather than writing 0.
		layout.setSpacing(false);
		layout.setMargin(new MarginInfo(false, true));
		layout.setExpandRatio(filler, 0);
		respond();
		assertEquals("v-horizontallayout v-margin-right v-margin-left v-horizontallayout-toolbar toolbar",
				layout.getElement().getAttribute("class"));
		assertNull(filler.getStyle().get("flex-grow"));

		// Flow's remove goes through removeComponent, which drops the alignment.
		layout.remove(ok);
		// getComponentIndex gives -1 for a component no longer in the layout.
		assertEquals(-1, layout.getComponentIndex(ok));
		assertNull(ok.getStyle().get("align-self"));
	}

	@Test
	void formLayoutRowsShowCaptionRequiredMarkerAndErrorIndicator() {
		FTextField name = new FTextField("Name");
		name.setRequired(true);
		FormLayout form = new FormLayout();
		// Flow's add goes through addComponent, which wraps the field in a row.
		form.add(name);
		ui.add(form);
		respond();
		// A new FormLayout has spacing, top and bottom margins and the style name "outlined"
		// without any setter being called.
		assertEquals("v-formlayout v-spacing v-margin-top v-margin-bottom v-formlayout-outlined outlined",
				form.getElement().getAttribute("class"));
		// Rows sit under getTable(), not directly under the form: each row is a tr whose first
		// child is the caption cell and whose second child wraps the field.
		Component row = form.getTable().getChildren().findFirst().orElseThrow();
		assertTrue(row.getElement().getClassList().contains("v-formlayout-row"));
		assertEquals("tr", row.getElement().getTag());
		assertTrue(row.getElement().getChild(0).getClassList().contains("v-formlayout-captioncell"));
		assertEquals(name, row.getChildren().toList().get(1).getChildren().findFirst().orElseThrow());
		// The first two parameters of the caption script are the caption text and the required
		// flag.
		assertEquals(List.of("Name", true), lastCaptionScript(name).subList(0, 2));

		// The error reaches the caption's indicator, and the row draws its caption again.
		name.setValue("Ann");
		name.setComponentError(new UserError("Taken"));
		respond();
		// A UserError gives the indicator the "-error" suffix.
		assertTrue(name.getFErrorIndicator().getClassNames().contains("v-errorindicator-error"));
		assertEquals(List.of("Name", true), lastCaptionScript(name).subList(0, 2));

		// Flow's remove goes through removeComponent, which drops the row.
		form.remove(name);
		// The table's count drops to 0, so the whole row went, not only the field inside it.
		assertEquals(0, form.getTable().getComponentCount());
	}
}
