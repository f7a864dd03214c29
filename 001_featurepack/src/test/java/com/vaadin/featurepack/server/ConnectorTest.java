/*
 * Checks legacy component behaviour on FButton. Style names reach the class attribute once per
 * response, and a description and component error show up in a tooltip popover with an error
 * indicator. Click shortcuts and context-click listeners are wired to Flow events. Each test adds
 * the button to the ui and calls respond() to run the work deferred until before the response.
 */
package com.vaadin.featurepack.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vaadin.featurepack.UiTestBase;
import com.vaadin.featurepack.ui.FButton;
import com.vaadin.featurepack.util.TooltipUtils;
import com.vaadin.flow.component.ComponentUtil;
import com.vaadin.flow.component.Key;
import com.vaadin.flow.component.KeyDownEvent;
import com.vaadin.flow.component.KeyModifier;
import com.vaadin.flow.component.ShortcutRegistration;
import com.vaadin.flow.dom.DomEvent;
import com.vaadin.flow.internal.JacksonUtils;
import com.vaadin.flow.internal.nodefeature.ElementListenerMap;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

class ConnectorTest extends UiTestBase {

	@Test
	void styleNamesReachTheClassAttributeOncePerResponse() {
		AtomicInteger responses = new AtomicInteger();
		// beforeClientResponse is overridden to count how often the deferred class update runs.
		FButton button = new FButton("Save") {
			@Override
			public void beforeClientResponse(boolean initial) {
				super.beforeClientResponse(initial);
				responses.incrementAndGet();
			}
		};
		button.setPrimaryStyleName("v-button");
		button.addStyleName("big");
		ui.add(button);
		respond();
		// The primary style name comes first, then each added name both prefixed and plain: "big"
		// becomes "v-button-big big".
		assertEquals("v-button v-button-big big", button.getElement().getAttribute("class"));

		button.addStyleName("primary");
		button.removeStyleName("big");
		respond();
		assertEquals("v-button v-button-primary primary", button.getElement().getAttribute("class"));
		// Two edits before the same response still cause one call, so two responses give a count
		// of 2.
		assertEquals(2, responses.get());

		// A pending call is dropped on detach and scheduled again on attach.
		button.addStyleName("late");
		ui.remove(button);
		ui.add(button);
		respond();
		assertEquals(3, responses.get());
	}

	@Test
	void descriptionAndUserErrorGiveThePopoverAndTheErrorIndicator() {
		FButton button = new FButton("Save");
		ui.add(button);
		respond();
		button.setDescription("Saves <all>");
		button.setComponentError(new UserError("Name & number"));
		respond();

		assertTrue(TooltipUtils.hasTooltip(button));
		String tooltip = TooltipUtils.getPopover(button).getElement().getOuterHTML();
		// Both texts are HTML-escaped: the error text inside the errormessage div, and the
		// description inside pre.
		assertTrue(tooltip.contains("class=\"v-errormessage v-errormessage-error\">Name &amp; number</div>"), tooltip);
		assertTrue(tooltip.contains("<pre>Saves &lt;all&gt;</pre>"), tooltip);
		assertTrue(button.getFErrorIndicator().getClassNames().contains("v-errorindicator-error"));
	}

	@Test
	void clickShortcutAndContextClickListenerAreRegistered() {
		FButton button = new FButton("Save");
		AtomicInteger clicks = new AtomicInteger();
		AtomicInteger contextClicks = new AtomicInteger();
		button.addClickListener((FButton.ClickListener) event -> clicks.incrementAndGet());
		button.addContextClickListener(event -> contextClicks.incrementAndGet());
		// As the assertions show, codes 13 and 16 become Enter and Shift.
		button.setClickShortcut(13, 16);
		ui.add(button);
		respond();

		@SuppressWarnings("unchecked")
		ShortcutRegistration shortcut = (ShortcutRegistration) ((Map<?, ?>) ComponentUtil.getData(button,
				"component-shortcutListeners")).values().iterator().next();
		assertEquals(Key.ENTER.getKeys(), shortcut.getKey().getKeys());
		assertEquals(KeyModifier.SHIFT.getKeys(), shortcut.getModifiers().iterator().next().getKeys());
		// A KeyDownEvent for Enter fired on the ui reaches the click listener exactly once.
		ComponentUtil.fireEvent(ui, new KeyDownEvent(ui, "Enter"));
		assertEquals(1, clicks.get());

		// The context click arrives as a raw contextmenu DOM event with empty event data, fired
		// through the element's listener map.
		button.getElement().getNode().getFeature(ElementListenerMap.class)
				.fireEvent(new DomEvent(button.getElement(), "contextmenu", JacksonUtils.createObjectNode()));
		assertEquals(1, contextClicks.get());
	}
}
