/*
 * Tests Label's content modes and its data source and converter rules, together with behaviour the
 * components share. The shared parts are layout indexes and default alignment, captions with icons
 * and HTML, data, sizes, errors shown in popovers and indicators, and shortcut and context-click
 * listeners. A helper finds the label's text element as the wrapper's last child, since a caption,
 * when set, comes before it. Components are added to ui, and respond() runs before the DOM,
 * popovers or pending JavaScript are read.
 */
package com.vaadin.featurepack.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vaadin.featurepack.UiTestBase;
import com.vaadin.featurepack.data.Property;
import com.vaadin.featurepack.data.util.converter.ConversionException;
import com.vaadin.featurepack.event.ContextClickEvent;
import com.vaadin.featurepack.event.ShortcutListener;
import com.vaadin.featurepack.server.SystemError;
import com.vaadin.featurepack.server.UserError;
import com.vaadin.featurepack.shared.ui.ContentMode;
import com.vaadin.featurepack.util.TooltipUtils;
import com.vaadin.flow.component.ComponentUtil;
import com.vaadin.flow.component.KeyDownEvent;
import com.vaadin.flow.component.Unit;
import com.vaadin.flow.component.html.Span;
import com.vaadin.flow.component.icon.VaadinIcon;
import com.vaadin.flow.component.popover.Popover;
import com.vaadin.flow.data.binder.Result;
import com.vaadin.flow.data.converter.Converter;
import com.vaadin.flow.data.converter.StringToDoubleConverter;
import com.vaadin.flow.data.converter.StringToIntegerConverter;
import com.vaadin.flow.dom.Element;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

class LabelAndSharedTest extends UiTestBase {

	// The element that shows the label's text: the last child of the wrapper.
	private static Element text(Label label) {
		// Without a caption, the text is the only child, so the last index finds it either way.
		return label.getElement().getChild(label.getElement().getChildCount() - 1);
	}

	// Job 7

	@Test
	void labelShowsItsTextInEachContentModeUnderItsCaptionAndReportsNewValues() {
		Label plain = new Label("a <b>");
		Label html = new Label("<b>x</b>", ContentMode.HTML);
		Label pre = new Label("x\n<y>", ContentMode.PREFORMATTED);
		List<Property> changes = new ArrayList<>();
		plain.addValueChangeListener(event -> changes.add(event.getProperty()));
		plain.setCaption("Name");
		ui.add(plain, html, pre);
		respond();

		// TEXT keeps "<b>" as literal text, while HTML puts the markup into innerHTML unchanged.
		assertEquals("a <b>", text(plain).getText());
		assertEquals("<b>x</b>", text(html).getProperty("innerHTML"));
		// PREFORMATTED wraps the text in a pre element and escapes its markup characters.
		assertEquals("<pre>x\n&lt;y&gt;</pre>", text(pre).getChild(0).getOuterHTML());
		Element caption = plain.getElement().getChild(0);
		assertEquals("Name", caption.getTextRecursively());
		// Caption and text point at each other: the caption's for names the text's id, and the
		// text's aria-labelledby names the caption's id.
		assertEquals(text(plain).getAttribute("id"), caption.getAttribute("for"));
		assertEquals(caption.getAttribute("id"), text(plain).getAttribute("aria-labelledby"));

		plain.setValue("b");
		plain.setValue("b");
		// Setting the same value twice gives one change, and the event's property is the label
		// itself.
		assertEquals(List.of(plain), changes);
	}

	@Test
	void labelShowsItsPropertyThroughTheConverterSetBeforeIt() {
		Property<Integer> count = property(Integer.class, 5);
		Label label = new Label();
		// Model to presentation adds "#" and the other direction always gives null. Set before the
		// data source, the converter turns the later value 7 into "#7".
		label.setConverter(Converter.<String, Integer>from(s -> Result.ok(null), i -> "#" + i));
		label.setPropertyDataSource(count);
		count.setValue(7);
		ui.add(label);
		respond();
		assertEquals("#7", label.getValue());
		assertEquals("#7", text(label).getText());
	}

	@Test
	void labelRulesForDataSourceConverterModeSwitchAndDescription() {
		// A converter that cannot take the source type gives way to the default one for it.
		Label label = new Label();
		label.setConverter(new StringToIntegerConverter("x"));
		label.setPropertyDataSource(property(Double.class, 2.5));
		assertEquals(StringToDoubleConverter.class, label.getConverter().getClass());
		// With the Double source attached, setValue("x") throws IllegalStateException.
		assertThrows(IllegalStateException.class, () -> label.setValue("x"));
		// A source of plain Object type makes the constructor throw ConversionException.
		assertThrows(ConversionException.class, () -> new Label(property(Object.class, new Object())));

		// Back from HTML to text leaves no markup behind.
		Label html = new Label("<b>x</b>", ContentMode.HTML);
		html.setContentMode(ContentMode.TEXT);
		assertFalse(text(html).hasProperty("innerHTML"));
		// The former markup now shows as escaped text inside a div.
		assertEquals("<div>&lt;b&gt;x&lt;/b&gt;</div>", text(html).getOuterHTML());

		// A description set after a response shows on the label text at the next one.
		ui.add(html);
		respond();
		html.setDescription("Hint");
		respond();
		// The popover belongs to the text element's component and opens on hover.
		assertTrue(TooltipUtils.getPopover(text(html).getComponent().orElseThrow()).isOpenOnHover());
	}

	@Test
	void labelShowsItsComponentErrorOnItsTextAndItsCaptionOnceInAFormRow() {
		Label label = new Label("Text");
		label.setCaption("Name");
		FormLayout form = new FormLayout(label);
		ui.add(form);
		respond();
		// The error is set after the first response and checked after a second one. The popover
		// carries the UserError's "error" class and its message.
		label.setComponentError(new UserError("Bad"));
		respond();
		String popover = TooltipUtils.getPopover(text(label).getComponent().orElseThrow()).getElement().getOuterHTML();
		assertTrue(popover.contains("class=\"v-errormessage v-errormessage-error\"") && popover.contains("Bad"), popover);

		// The row's script finds the label's own caption, a direct child, to take it into the caption cell.
		String script = ui.getInternals().dumpPendingJavaScriptInvocations().stream()
				.map(invocation -> invocation.getInvocation().getExpression())
				.filter(expression -> expression.contains("v-caption")).findFirst().orElseThrow();
		assertTrue(script.contains("querySelector(':scope > .v-caption')"), script);
		// The caption is the label's first child with class v-caption, so the :scope selector
		// matches it as a direct child.
		assertTrue(label.getElement().getChild(0).getClassList().contains("v-caption"));
	}

	// Job 8 (rows, spacing, margins, alignment and expand ratio: BaseLayoutTest)

	@Test
	void layoutRulesForIndexesExpandRatiosThemesAndDefaultAlignment() {
		FTextField a = new FTextField("A");
		FTextField b = new FTextField("B");
		Span s = new Span("s");
		FormLayout form = new FormLayout(a, b);
		form.addComponent(s, 1);
		// addComponent with index 1 inserts s between a and b.
		assertEquals(List.of(a, s, b), form.getChildren().toList());
		assertEquals(s, form.getComponent(1));
		assertEquals(2, form.getComponentIndex(b));
		// Three children take indexes 0 to 2, so getComponent(3) throws; adding at 4 throws as
		// well.
		assertThrows(IndexOutOfBoundsException.class, () -> form.getComponent(3));
		assertThrows(IndexOutOfBoundsException.class, () -> form.addComponent(new Span(), 4));
		form.setExpandRatio(a, 1);
		// The form layout ignores expand ratios, so the ratio 1 reads back as 0.
		assertEquals(0, form.getExpandRatio(a));
		// Each field added to the form gets the in-form-layout theme and no other.
		assertEquals(Set.of(FormLayout.IN_FORM_LAYOUT_THEME), a.getThemeNames());

		// A field's popover points at its whole row.
		a.setDescription("Hint");
		ui.add(form);
		respond();
		// The row id comes from the table's first row, the one holding a.
		assertEquals(form.getTable().getChildren().findFirst().orElseThrow().getId().orElseThrow(),
				TooltipUtils.getPopover(a).getFor());

		// The default alignment applies to components added later.
		Span first = new Span();
		HorizontalLayout row = new HorizontalLayout(first);
		// MIDDLE_CENTER is set after first was added, so s, added later at index 0, gets
		// align-self center while first keeps flex-start.
		row.setDefaultComponentAlignment(Alignment.MIDDLE_CENTER);
		row.addComponent(s, 0);
		ui.add(row);
		respond();
		assertEquals(List.of(s, first), row.getChildren().toList());
		assertEquals("center", s.getStyle().get("align-self"));
		assertEquals("flex-start", first.getStyle().get("align-self"));
	}

	// Job 10 (style names, description with UserError, click shortcut, context click: ConnectorTest)

	@Test
	void sharedCaptionWithIconAndHtmlDataSizeAndSystemErrorInPopoverAndIndicator() {
		FTextField field = new FTextField();
		field.setIcon(VaadinIcon.USER);
		field.setCaptionAsHtml(true);
		field.setCaption("<b>Name</b>");
		field.setData(List.of(1));
		field.setWidth("50%");
		ui.add(field);
		respond();

		// With captionAsHtml, the label-slot caption holds the icon, the caption markup unescaped
		// in its own span, and a hidden empty span.
		assertEquals("<span slot=\"label\" class=\"v-caption\"><vaadin-icon icon=\"vaadin:user\"></vaadin-icon>"
				+ "<span><b>Name</b></span><span style=\"display:none\"></span></span>",
				field.getElement().getChild(0).getOuterHTML());
		assertEquals(List.of(1), field.getData());
		// "50%" is parsed into 50 and PERCENTAGE and written back as "50.0%".
		assertEquals(50, field.getFWidth());
		assertEquals(Unit.PERCENTAGE, field.getWidthUnits());
		assertEquals("50.0%", field.getStyle().get("width"));

		// A SystemError with a cause shows its message as an h2 and the cause's message in a div.
		// The popover message and the indicator both get the "system" suffix.
		field.setComponentError(new SystemError("Failed", new IllegalStateException("boom")));
		respond();
		String popover = TooltipUtils.getPopover(field).getElement().getOuterHTML();
		assertTrue(popover.contains("class=\"v-errormessage v-errormessage-system\""), popover);
		assertTrue(popover.contains("<h2>Failed</h2>") && popover.contains("<div>boom</div>"), popover);
		assertEquals(Set.of("v-errorindicator", "v-errorindicator-system"),
				field.getFErrorIndicator().getClassNames());
	}

	@Test
	void errorIndicatorAndPopoverFollowTheCurrentErrorAndTheRequiredState() {
		FTextField field = new FTextField("Name");
		ui.add(field);
		field.setComponentError(new SystemError("Failed"));
		respond();
		field.setComponentError(new UserError("Taken"));
		respond();
		// Replacing the SystemError by a UserError changes the indicator's suffix from system to
		// error.
		assertEquals(Set.of("v-errorindicator", "v-errorindicator-error"), field.getFErrorIndicator().getClassNames());
		field.setComponentError(null);
		respond();
		assertNull(TooltipUtils.getPopover(field));
		// A null error removes the popover and hides the indicator with display none.
		assertEquals("none", field.getFErrorIndicator().getStyle().get("display"));

		// A required empty field opens its required error, without an indicator, until it has a value.
		field.setRequired(true);
		field.setRequiredError("Needed");
		respond();
		Popover popover = TooltipUtils.getPopover(field);
		assertTrue(popover.isOpened());
		assertTrue(popover.getElement().getOuterHTML().contains("Needed"));
		// The required popover is open, not only present, and the indicator has no classes at all.
		assertTrue(field.getFErrorIndicator().getClassNames().isEmpty());
		field.setValue("Ann");
		respond();
		// A value removes the required popover.
		assertNull(TooltipUtils.getPopover(field));
	}

	@Test
	void shortcutAndContextClickListenersReachTheComponentUntilRemoved() {
		FButton button = new FButton("Save");
		List<Object> calls = new ArrayList<>();
		ShortcutListener save = new ShortcutListener("Save", 83, 17) {
			@Override
			public void handleAction(Object sender, Object target) {
				// handleAction records its sender and target, and the KeyS key-down gives the
				// button for both.
				calls.addAll(List.of(sender, target));
			}
		};
		ContextClickEvent.ContextClickListener menu = event -> calls.add("menu");
		ui.add(button);
		// Both listeners are added after the button is attached, and respond() runs before the key
		// event.
		button.addShortcutListener(save);
		button.addContextClickListener(menu);
		respond();
		ComponentUtil.fireEvent(ui, new KeyDownEvent(ui, "KeyS"));
		assertEquals(List.of(button, button), calls);

		button.removeShortcutListener(save);
		button.removeContextClickListener(menu);
		ComponentUtil.fireEvent(ui, new KeyDownEvent(ui, "KeyS"));
		ComponentUtil.fireEvent(button, new ContextClickEvent(button, true));
		// After removal, neither the key event nor the context click adds anything, so calls keeps
		// its two entries.
		assertEquals(2, calls.size());
	}
}
