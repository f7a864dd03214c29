/*
 * Drives the classic button, check box and text components through their listener and property API
 * and through events shaped as the browser sends them. Two helpers build client events: domEvent
 * fires a DomEvent straight into an element's listener map, and cursorFromClient adds the data a
 * debounced cursor listener expects. Value changes from the browser go through the base class's
 * fromClient. Each test then reads what its listeners recorded, the element's properties and
 * styles, and the bound Property.
 */
package com.vaadin.featurepack.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vaadin.featurepack.util.TooltipUtils;
import com.vaadin.featurepack.UiTestBase;
import com.vaadin.featurepack.data.Property;
import com.vaadin.featurepack.data.converter.Converter;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.ComponentUtil;
import com.vaadin.flow.component.KeyDownEvent;
import com.vaadin.flow.component.ShortcutRegistration;
import com.vaadin.flow.component.Unit;
import com.vaadin.flow.component.icon.VaadinIcon;
import com.vaadin.flow.data.binder.Result;
import com.vaadin.flow.data.binder.ValueContext;
import com.vaadin.flow.dom.DebouncePhase;
import com.vaadin.flow.dom.DomEvent;
import com.vaadin.flow.internal.JacksonUtils;
import com.vaadin.flow.internal.nodefeature.ElementListenerMap;
import com.vaadin.flow.shared.JsonConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import tools.jackson.databind.node.ObjectNode;

/**
 * FButton, FCheckBox, FTextField and FTextArea used as an application would use them.
 */
class ClassicFieldsTest extends UiTestBase {

	/**
	 * A DOM event as the browser sends it.
	 */
	private static void domEvent(Component component, String type, ObjectNode data) {
		// Firing through the node's ElementListenerMap runs the listeners registered on that
		// element as a client event would, with data as the event data.
		component.getElement().getNode().getFeature(ElementListenerMap.class)
				.fireEvent(new DomEvent(component.getElement(), type, data));
	}

	private static void cursorFromClient(Component component, int position) {
		ObjectNode data = JacksonUtils.createObjectNode();
		// The key is the expression the listener asks the browser for, so the position has to
		// arrive under that exact string.
		data.put("event.detail.position", position);
		// What the browser adds for the debounced listener.
		data.put(ElementListenerMap.ALWAYS_TRUE_FILTER, true);
		// The phase identifier marks this as the trailing event of a debounce window.
		data.put(JsonConstants.EVENT_DATA_PHASE, DebouncePhase.TRAILING.getIdentifier());
		domEvent(component, "cursor-position-changed", data);
	}

	// Job 1

	@Test
	void buttonShowsCaptionAndIconWithAltTextAndClicksReachTheListenersAdded() {
		List<String> clicks = new ArrayList<>();
		// The listener records isFromClient, which is false for a click started on the server by
		// button.click().
		FButton.ClickListener first = event -> clicks.add("first " + event.isFromClient());
		FButton button = new FButton("Save", first);
		// The cast picks the classic FButton.ClickListener overload; its event gives back the
		// clicked button through getFButton.
		button.addClickListener((FButton.ClickListener) event -> clicks.add("second " + (event.getFButton() == button)));
		button.setIcon(VaadinIcon.CHECK, "Done");
		ui.add(button);

		// The icon carries the alt text as aria-label with role img. Its parent is the caption
		// element in the prefix slot, which also holds the text "Save".
		Component icon = button.getIcon();
		assertEquals("Done", icon.getElement().getAttribute("aria-label"));
		assertEquals("img", icon.getElement().getAttribute("role"));
		Component caption = icon.getParent().orElseThrow();
		assertEquals("prefix", caption.getElement().getAttribute("slot"));
		assertEquals("Save", caption.getElement().getTextRecursively());

		button.click();
		// Both listeners run, in the order they were added.
		assertEquals(List.of("first false", "second true"), clicks);
		button.removeClickListener(first);
		// Once the first listener is removed, a raw client click reaches only the second, which
		// reports true because the event's button is this same instance.
		domEvent(button, "click", JacksonUtils.createObjectNode());
		assertEquals(List.of("first false", "second true", "second true"), clicks);
	}

	@Test
	void clickShortcutIsReplacedRemovedAndIgnoredWhileDisabled() {
		FButton button = new FButton("Save");
		List<String> clicks = new ArrayList<>();
		button.addClickListener((FButton.ClickListener) event -> clicks.add("click"));
		// The second call replaces the first: one shortcut registration remains, and its key is
		// KeyB, from code 66.
		button.setClickShortcut(65, 17, 18);
		button.setClickShortcut(66, 17);
		ui.add(button);

		// The shortcut registrations are read from component data stored under
		// "component-shortcutListeners".
		Map<?, ?> shortcuts = (Map<?, ?>) ComponentUtil.getData(button, "component-shortcutListeners");
		assertEquals(1, shortcuts.size());
		ShortcutRegistration shortcut = (ShortcutRegistration) shortcuts.values().iterator().next();
		assertEquals("KeyB", shortcut.getKey().getKeys().get(0));
		// While the button is disabled, neither click() nor the KeyB key-down reaches the
		// listener.
		button.setEnabled(false);
		button.click();
		ComponentUtil.fireEvent(ui, new KeyDownEvent(ui, "KeyB"));
		assertTrue(clicks.isEmpty());

		button.setEnabled(true);
		button.removeClickShortcut();
		// Removing a second time, with the map already empty, throws nothing.
		button.removeClickShortcut();
		assertTrue(shortcuts.isEmpty());
		ComponentUtil.fireEvent(ui, new KeyDownEvent(ui, "KeyB"));
		assertTrue(clicks.isEmpty());
		// Removing a listener that was never added is also accepted without an exception.
		button.removeClickListener(event -> clicks.add("never added"));
	}

	@Test
	void iconAltTextCanBeChangedAndCleared() {
		FButton button = new FButton("Save", VaadinIcon.CHECK);
		button.setIconAlternateText("Ok");
		assertEquals("Ok", button.getIcon().getElement().getAttribute("aria-label"));
		button.setIconAlternateText(null);
		// A null alt text leaves aria-label as an empty string, not as a missing attribute.
		assertEquals("", button.getIcon().getElement().getAttribute("aria-label"));
	}

	// Job 2

	@Test
	void checkBoxValueAndCaptionWithListenerForServerAndUserChanges() throws Exception {
		// The second argument is the initial value; the listener records the value read from each
		// event's property.
		FCheckBox box = new FCheckBox("Agree", true);
		List<Object> values = new ArrayList<>();
		box.addValueChangeListener((Property.ValueChangeListener) event -> values.add(event.getProperty().getValue()));
		ui.add(box);

		assertEquals("Agree", box.getCaption());
		assertEquals(Boolean.TRUE, box.getValue());
		// Unchecking from the client makes the value FALSE, and the box then counts as empty.
		fromClient(box, "checked", false);
		assertEquals(Boolean.FALSE, box.getValue());
		assertTrue(box.isEmpty());
		box.setValue(true);
		// The client change and the later server setValue both reach the listener, in that order,
		// while the initial true is never recorded.
		assertEquals(List.of(false, true), values);
	}

	@Test
	void checkBoxForANullPropertyWritesFalseOnceTheUserUnchecksIt() throws Exception {
		Property<Boolean> agreed = property(Boolean.class, null);
		FCheckBox box = new FCheckBox("Agree", agreed);

		// A null value shows as unchecked on the element, while getValue stays null.
		assertNull(box.getValue());
		assertFalse(box.getElement().getProperty("checked", true));
		fromClient(box, "checked", true);
		assertEquals(Boolean.TRUE, agreed.getValue());
		// Unchecking writes FALSE, not null, back to the property.
		fromClient(box, "checked", false);
		assertEquals(Boolean.FALSE, agreed.getValue());
		assertEquals(Boolean.FALSE, box.getValue());
	}

	// Job 3

	@Test
	void textAreaEditsItsPropertyThroughAConverterWithPromptLengthColumnsRowsAndSelection() throws Exception {
		Property<Integer> rating = property(Integer.class, 3);
		FTextArea area = new FTextArea("Rating");
		area.setConverter(new Converter<String, Integer>() {
			@Override
			public Result<Integer> convertToModel(String value, ValueContext context) {
				// A string made only of '*' converts to its length, so "*****" gives 5, and any
				// other character gives the error "Stars only".
				return value.chars().allMatch(c -> c == '*') ? Result.ok(value.length()) : Result.error("Stars only");
			}

			@Override
			public String convertToPresentation(Integer value, ValueContext context) {
				// A number goes back as that many stars, so 3 gives "***".
				return "*".repeat(value);
			}
		});
		area.setPropertyDataSource(rating);
		area.setPlaceholder("Stars");
		area.setMaxLength(5);
		area.setColumns(4);
		area.setRows(3);
		ui.add(area);

		assertEquals("***", area.getValue());
		assertEquals("Stars", area.getElement().getProperty("placeholder"));
		assertEquals(5, area.getElement().getProperty("maxlength", 0));
		// Four columns are written as a width of "6.0ch".
		assertEquals("6.0ch", area.getElement().getStyle().get("width"));
		// With no height set, the row count 3 becomes getMaxRows.
		assertEquals(3, area.getMaxRows());
		area.setSelectionRange(1, 2);
		// After selecting 1 to 2, getCursorPosition still gives 3, the end of "***".
		assertEquals(3, area.getCursorPosition());

		fromClient(area, "value", "*****");
		// "*****" converts to 5 and reaches the property, and the cursor moves to the end of the
		// new text, position 5.
		assertEquals(5, rating.getValue());
		assertEquals(5, area.getCursorPosition());
		cursorFromClient(area, 2);
		// The trailing cursor event with position 2 sets the server-side cursor position.
		assertEquals(2, area.getCursorPosition());
		fromClient(area, "value", "**x");
		// "**x" fails conversion, so the field turns invalid with the converter's message and the
		// property keeps 5.
		assertFalse(area.isValid());
		assertEquals("Stars only", area.getFAbstractField().getErrorMessage().getFormattedHtmlMessage());
		assertEquals(5, rating.getValue());
	}

	@Test
	void requiredTextAreaIsInvalidWhileEmptyAndShowsItsRequiredError() {
		FTextArea area = new FTextArea("Notes");
		area.setRequired(true);
		area.setRequiredError("Needed");
		ui.add(area);
		respond();
		assertTrue(area.isRequired());
		assertFalse(area.isValid());
		// While the required field is empty, its required error "Needed" is in the popover, and a
		// value makes the field valid.
		assertTrue(TooltipUtils.getPopover(area).getElement().getOuterHTML().contains("Needed"));
		area.setValue("Text");
		assertTrue(area.isValid());
	}

	@Test
	void nullRepresentationStandsForNullOnlyUntilTheUserEdits() throws Exception {
		// The cast selects the constructor that takes an initial String value, and null stays
		// null.
		FTextField field = new FTextField("Name", (String) null);
		assertNull(field.getValue());
		fromClient(field, "value", "Ann");
		fromClient(field, "value", "null");
		// Once the user has edited, the text "null" is an ordinary value and not the null
		// representation, so the field is not empty.
		assertEquals("null", field.getValue());
		assertFalse(field.isEmpty());
	}

	@Test
	void cursorPositionFollowsSelectionCallsAndValues() {
		FTextField field = new FTextField("Name", "Ann");
		// A new value puts the cursor at its end: 3 for "Ann", 5 for "Bobby". selectAll also
		// leaves it at the end, 5, even after setCursorPosition(0).
		assertEquals(3, field.getCursorPosition());
		field.setCursorPosition(1);
		assertEquals(1, field.getCursorPosition());
		field.setValue("Bobby");
		assertEquals(5, field.getCursorPosition());
		field.setCursorPosition(0);
		field.selectAll();
		assertEquals(5, field.getCursorPosition());
	}

	@Test
	void columnsAndRowsClampAndGiveWayToADefinedSize() {
		FTextArea area = new FTextArea();
		// A new text area gives 5 max rows.
		assertEquals(5, area.getMaxRows());
		area.setColumns(-2);
		// Negative columns clamp to 0 and leave no width style; negative rows clamp to 0, with
		// getMaxRows then giving 2.
		assertEquals(0, area.getColumns());
		assertNull(area.getElement().getStyle().get("width"));
		area.setRows(-3);
		assertEquals(0, area.getRows());
		assertEquals(2, area.getMaxRows());

		area.setRows(4);
		area.setHeight(10, Unit.EM);
		// A defined height takes over from rows, so getMaxRows is null at 10em or at full size. It
		// returns to the row count 4 once the height is undefined again, through
		// setHeightUndefined or setHeight(null).
		assertNull(area.getMaxRows());
		area.setHeightUndefined();
		assertEquals(4, area.getMaxRows());
		area.setSizeFull();
		assertNull(area.getMaxRows());
		area.setHeight(null);
		assertEquals(4, area.getMaxRows());
	}
}
