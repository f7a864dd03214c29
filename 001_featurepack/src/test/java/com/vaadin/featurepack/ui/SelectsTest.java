/*
 * Tests FComboBox, FListSelect and FTwinColSelect by building each over a small container or list,
 * attaching it to the test UI and imitating the browser. The combo box is fed filter requests and
 * committed text. The inner ListBox or MultiSelectListBox components found under a select receive
 * client "selected" or "selectedValues" updates. Helpers find those inner components by walking
 * the child tree, and read captions either from rendered item text or from the combo box's item
 * label generator. Assertions then compare the select's own value, an item id or a set of ids,
 * with what the inner components show.
 */
package com.vaadin.featurepack.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vaadin.featurepack.UiTestBase;
import com.vaadin.featurepack.data.Item;
import com.vaadin.featurepack.data.Property;
import com.vaadin.featurepack.data.Validator;
import com.vaadin.featurepack.data.ui.FAbstractSelect.ItemCaptionMode;
import com.vaadin.featurepack.data.util.IndexedContainer;
import com.vaadin.featurepack.shared.ui.combobox.FilteringMode;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.combobox.ComboBoxBase;
import com.vaadin.flow.component.listbox.ListBox;
import com.vaadin.flow.component.listbox.MultiSelectListBox;
import com.vaadin.flow.dom.DomEvent;
import com.vaadin.flow.internal.JacksonUtils;
import com.vaadin.flow.internal.nodefeature.ElementListenerMap;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import tools.jackson.databind.node.ArrayNode;
import tools.jackson.databind.node.ObjectNode;

/**
 * FComboBox, FListSelect and FTwinColSelect over a container, driven the way the browser drives
 * their inner Flow components.
 */
class SelectsTest extends UiTestBase {

	@BeforeEach
	void englishLocale() {
		ui.setLocale(Locale.ENGLISH);
	}

	/** Items a, b, c named Ann, Bob and Cid. */
	private static IndexedContainer people() {
		IndexedContainer container = new IndexedContainer();
		// Item ids are the letters and the caption text sits in the name property, so a test that
		// wants Ann rather than a must set name as the item caption property.
		container.addContainerProperty("name", String.class, null);
		container.addItem("a").getItemProperty("name").setValue("Ann");
		container.addItem("b").getItemProperty("name").setValue("Bob");
		container.addItem("c").getItemProperty("name").setValue("Cid");
		return container;
	}

	/**
	 * Builds the JSON array of item positions that a multi-select list box sends as its
	 * selectedValues; for example indexes(0, 2) picks the first and third item, a and c.
	 */
	private static ArrayNode indexes(int... indexes) {
		ArrayNode array = JacksonUtils.createArrayNode();
		for (int index : indexes) {
			array.add(index);
		}
		return array;
	}

	/**
	 * The user types a filter: the client asks for the items matching it. Returns their captions.
	 */
	private List<String> typed(FComboBox combo, String filter) throws Exception {
		// setViewportRange is reached by reflection because it is not accessible from here; asking
		// for rows 0 to 50 with the filter is the request the client makes when the user types,
		// and 50 is more than any container here holds.
		Method viewport = ComboBoxBase.class.getDeclaredMethod("setViewportRange", int.class, int.class, String.class);
		viewport.setAccessible(true);
		viewport.invoke(combo, 0, 50, filter);
		respond();
		// The items are item ids, so mapping them through the label generator gives the captions
		// the user sees, with the null-selection entry showing as an empty string.
		return combo.getLazyDataView().getItems().map(combo.getItemLabelGenerator()).collect(Collectors.toList());
	}

	/** The user commits typed text (Enter or blur). */
	private static void commit(FComboBox combo, String text) {
		ObjectNode data = JacksonUtils.createObjectNode();
		// DomEvent data is looked up by its event data expression, so this key has to be spelled
		// exactly as the expression the combo box's listener reads the typed text from.
		data.put("event.detail.inputElementValue", text);
		// Firing through the element's listener map runs the same server listeners a real browser
		// event would, with no client involved.
		combo.getElement().getNode().getFeature(ElementListenerMap.class)
				.fireEvent(new DomEvent(combo.getElement(), "combo-box-value-committed", data));
	}

	/**
	 * Depth-first search that stops at the first match on each branch, so children of a matching
	 * component are not searched; results follow child order, which the tests rely on when they
	 * take get(0) as the left or single list.
	 */
	private static <T extends Component> List<T> descendants(Component parent, Class<T> type) {
		List<T> found = new ArrayList<>();
		parent.getChildren().forEach(child -> {
			if (type.isInstance(child)) {
				found.add(type.cast(child));
			} else {
				found.addAll(descendants(child, type));
			}
		});
		return found;
	}

	/**
	 * Reads the text of each child item of a list box, that is the caption as rendered rather than
	 * as computed.
	 */
	private static List<String> captions(Component listBox) {
		return listBox.getChildren().map(item -> item.getElement().getTextRecursively()).collect(Collectors.toList());
	}

	/**
	 * Applies the combo box's label generator straight to item ids, so captions can be checked
	 * without attaching the component or requesting data.
	 */
	private static List<String> captions(FComboBox combo, Object... itemIds) {
		return Stream.of(itemIds).map(combo.getItemLabelGenerator()).collect(Collectors.toList());
	}

	// Jobs

	@Test
	void comboBoxOffersContainerItemsByCaptionFiltersThemAndAddsTypedItems() throws Exception {
		IndexedContainer people = people();
		FComboBox combo = new FComboBox("Person", people);
		ui.add(combo);
		combo.setItemCaptionPropertyId("name");
		// Only item b gets a style name; null leaves the other items unstyled.
		combo.setItemStyleGenerator((source, itemId) -> "b".equals(itemId) ? "bold" : null);

		// With an empty filter the null-selection entry, shown as an empty caption, comes first,
		// then the items in container order.
		assertEquals(List.of("", "Ann", "Bob", "Cid"), typed(combo, ""));
		// Under the default filtering mode the filter "o" matches nothing, and no null entry is
		// offered while a filter is typed.
		assertEquals(List.of(), typed(combo, "o"));
		combo.setFilteringMode(FilteringMode.CONTAINS);
		// CONTAINS ignores case here: the upper-case "O" still finds Bob.
		assertEquals(List.of("Bob"), typed(combo, "O"));

		combo.setValue("b");
		respond();
		// The selected item reaches the client as a JSON object whose label is the caption and
		// whose className is the style name behind the "v-filterselect-item-" prefix.
		ObjectNode selected = (ObjectNode) combo.getElement().getPropertyRaw("selectedItem");
		assertEquals("Bob", selected.get("label").asString());
		assertEquals("v-filterselect-item-bold", selected.get("className").asString());

		combo.setNewItemsAllowed(true);
		// With new items allowed, committed text that matches no caption becomes an item whose id
		// is the text itself, its caption property is set to the text, and it is selected.
		commit(combo, "Dan");
		assertEquals("Dan", combo.getValue());
		assertEquals("Dan", people.getContainerProperty("Dan", "name").getValue());
	}

	@Test
	@SuppressWarnings("unchecked")
	void listSelectTakesSingleAndMultipleSelectionsFromTheUser() throws Exception {
		FListSelect select = new FListSelect("Person", people());
		ui.add(select);
		select.setRows(3);
		// In single-select mode the select holds a ListBox; its "selected" property is the item's
		// position, so 1 is b.
		ListBox<Item> single = descendants(select, ListBox.class).get(0);

		fromClient(single, "selected", 1);
		assertEquals("b", select.getValue());
		select.setNullSelectionItemId("a");
		// Choosing the null-selection item, here a at position 0, reads as null on the select and
		// also clears the inner list box.
		fromClient(single, "selected", 0);
		assertNull(select.getValue());
		assertNull(single.getValue());

		select.setNullSelectionItemId(null);
		// Switching mode replaces the inner component, so the MultiSelectListBox is looked up
		// again rather than reused.
		select.setMultiSelect(true);
		MultiSelectListBox<Item> multi = descendants(select, MultiSelectListBox.class).get(0);
		fromClient(multi, "selectedValues", indexes(0, 2));
		assertEquals(Set.of("a", "c"), select.getValue());
		// The row count becomes a height of that many medium Lumo sizes, checked after the
		// response round.
		respond();
		assertEquals("calc(var(--lumo-size-m) * 3)", multi.getHeight());
	}

	@Test
	@SuppressWarnings("unchecked")
	void twinColSelectMovesItemsBetweenItsListsAndKeepsTheMoveOrder() throws Exception {
		FTwinColSelect select = new FTwinColSelect("People", people());
		select.setItemCaptionPropertyId("name");
		select.setLeftColumnCaption("Available");
		select.setRightColumnCaption("Chosen");
		select.setRows(4);
		ui.add(select);
		respond();
		// The first list found is the left, unchosen column and the second the right, chosen one;
		// the first button moves items right and the second moves them back.
		List<MultiSelectListBox<Item>> lists = (List<MultiSelectListBox<Item>>) (List<?>) descendants(select, MultiSelectListBox.class);
		List<Button> buttons = descendants(select, Button.class);
		List<Property.ValueChangeEvent> events = new ArrayList<>();
		select.addValueChangeListener((Property.ValueChangeListener) events::add);

		// c is picked and moved first, then a, so the value keeps that move order, [c, a], rather
		// than container order.
		fromClient(lists.get(0), "selectedValues", indexes(2));
		buttons.get(0).click();
		fromClient(lists.get(0), "selectedValues", indexes(0));
		buttons.get(0).click();
		assertEquals(List.of("c", "a"), new ArrayList<>((Set<?>) select.getValue()));
		assertEquals(List.of("Bob"), captions(lists.get(0)));
		assertEquals(List.of("Cid", "Ann"), captions(lists.get(1)));

		// Position 0 of the right list is now Cid, so this moves c back and leaves only a.
		fromClient(lists.get(1), "selectedValues", indexes(0));
		buttons.get(1).click();
		assertEquals(Set.of("a"), select.getValue());
		// Two moves right and one move back give three value change events.
		assertEquals(3, events.size());
		assertEquals(List.of("Available", "Chosen"), descendants(select, Label.class).stream()
				.map(label -> label.getElement().getTextRecursively()).collect(Collectors.toList()));
		assertEquals("calc(var(--lumo-size-m) * 4)", lists.get(1).getHeight());
	}

	@Test
	@SuppressWarnings("unchecked")
	void listsShowTheCurrentCaptionsAfterTheNextResponse() {
		IndexedContainer people = people();
		FListSelect list = new FListSelect("People", people);
		FTwinColSelect twin = new FTwinColSelect("People", people);
		ui.add(list, twin);
		// The captions change after the components have been shown once, so the check covers a
		// refresh rather than the first render.
		respond();
		list.setItemCaptionPropertyId("name");
		twin.setItemCaptionPropertyId("name");
		respond();
		ListBox<Item> listBox = descendants(list, ListBox.class).get(0);
		assertEquals(List.of("Ann", "Bob", "Cid"), captions(listBox));

		list.setValue("b");
		// Renaming through the container, not through the select, must still reach the list on the
		// next response.
		people.getContainerProperty("b", "name").setValue("Robert");
		respond();
		assertEquals(List.of("Ann", "Robert", "Cid"), captions(listBox));
		assertEquals("b", list.getValue());
		// The selected position stays 1 after the refresh, so redrawing the captions keeps the
		// selection.
		assertEquals(1, listBox.getElement().getProperty("selected", -1));
		assertEquals(List.of("Ann", "Robert", "Cid"), captions(descendants(twin, MultiSelectListBox.class).get(0)));
	}

	@Test
	void newItemHandlerSelectsTheItemItAdds() {
		IndexedContainer people = people();
		FComboBox combo = new FComboBox("Person", people);
		ui.add(combo);
		combo.setItemCaptionPropertyId("name");
		combo.setNewItemsAllowed(true);
		// The handler gets the typed caption, creates an item with a container-generated id and
		// selects it itself, so the caption is found again through the selected id.
		combo.setNewItemHandler(caption -> {
			Object id = people.addItem();
			people.getContainerProperty(id, "name").setValue(caption);
			combo.setValue(id);
		});
		commit(combo, "Eve");
		assertEquals("Eve", people.getContainerProperty(combo.getValue(), "name").getValue());
	}

	// Rules and error paths

	@Test
	void requiredMultiSelectIsInvalidWhileNothingIsSelected() {
		FListSelect list = new FListSelect("Letters", List.of("a", "b"));
		list.setMultiSelect(true);
		// For a multi-select an empty set counts as empty, so required makes it invalid.
		list.setRequired(true);
		list.setRequiredError("Pick one");
		assertFalse(list.isValid());
		// validate throws with the custom required message.
		assertEquals("Pick one", assertThrows(Validator.InvalidValueException.class, list::validate).getMessage());
		list.setValue(Set.of("a"));
		assertTrue(list.isValid());
	}

	@Test
	void comboBoxNullEntryComesFirstAndIsReadAsNull() throws Exception {
		FComboBox combo = new FComboBox("Letter", List.of("a", "b"));
		ui.add(combo);
		// Although "-" has the caption "none", the list shows one empty entry first for the null
		// selection.
		combo.setItemCaption("-", "none");
		combo.setNullSelectionItemId("-");
		assertEquals(List.of("", "a", "b"), typed(combo, ""));
		combo.setValue("-");
		// Selecting the null-selection item reads back as null.
		assertNull(combo.getValue());

		combo.setNullSelectionItemId(null);
		// With neither a null item nor null selection allowed, the empty entry disappears, yet the
		// value stays null in both the combo box and its underlying select.
		combo.setNullSelectionAllowed(false);
		assertEquals(List.of("a", "b"), typed(combo, ""));
		assertNull(combo.getValue());
		assertNull(combo.getFAbstractSelect().getValue());
	}

	@Test
	void requiredComboBoxTakesItemsAndAnEmptyValueAndIsInvalidWhileEmpty() {
		IndexedContainer people = people();
		FComboBox combo = new FComboBox("Person", people);
		combo.setRequired(true);
		// An item added to the container after construction can still be selected.
		people.addItem("d");
		combo.setValue("a");
		assertTrue(combo.isValid());
		// Null is accepted as a value but leaves a required field invalid.
		combo.setValue(null);
		assertFalse(combo.isValid());
	}

	@Test
	void itemCaptionsFollowTheCaptionMode() {
		FComboBox combo = new FComboBox("Person", people());
		// In the starting mode an explicit caption wins and other items fall back to their id.
		combo.setItemCaption("b", "Robert");
		assertEquals(List.of("a", "Robert"), captions(combo, "a", "b"));
		// EXPLICIT shows nothing for an item without an explicit caption.
		combo.setItemCaptionMode(ItemCaptionMode.EXPLICIT);
		assertEquals(List.of("", "Robert"), captions(combo, "a", "b"));
		// INDEX shows each item's position in the container, from 0.
		combo.setItemCaptionMode(ItemCaptionMode.INDEX);
		assertEquals(List.of("0", "1"), captions(combo, "a", "b"));

		// Setting a caption property switches to property captions; clearing it falls back to
		// EXPLICIT_DEFAULTS_ID, not to the INDEX mode chosen before.
		combo.setItemCaptionPropertyId("name");
		assertEquals(List.of("Ann", "Bob"), captions(combo, "a", "b"));
		combo.setItemCaptionPropertyId(null);
		assertEquals(ItemCaptionMode.EXPLICIT_DEFAULTS_ID, combo.getItemCaptionMode());
		assertEquals(List.of("a", "Robert"), captions(combo, "a", "b"));
	}

	@Test
	void typedTextBecomesAnItemOnlyWhenAllowedNewAndWritable() {
		IndexedContainer people = people();
		FComboBox combo = new FComboBox("Person", people);
		ui.add(combo);
		combo.setItemCaptionPropertyId("name");

		// Without new items allowed, committed text adds nothing.
		commit(combo, "Eve");
		assertFalse(people.containsId("Eve"));
		combo.setNewItemsAllowed(true);
		// Bob is already the caption of b, so committing it adds no item and the container keeps
		// exactly a, b and c.
		commit(combo, "Bob");
		assertEquals(List.of("a", "b", "c"), new ArrayList<>(people.getItemIds()));
		combo.setPropertyReadOnly(true);
		// With the property read-only the commit throws ReadOnlyException out of the event and
		// leaves no item named Eve.
		assertThrows(Property.ReadOnlyException.class, () -> commit(combo, "Eve"));
		assertFalse(people.containsId("Eve"));
	}

	@Test
	void selectionModeSwitchesKeepTheSelectionAndExcludeANullItem() {
		FListSelect list = new FListSelect("Letters", List.of("a", "b", "c"));
		list.setValue("b");
		// Going multi wraps the single value in a set.
		list.setMultiSelect(true);
		assertEquals(Set.of("b"), list.getValue());
		list.setValue(new LinkedHashSet<>(List.of("c", "a")));
		// Going single keeps the first id in the set's iteration order, which the LinkedHashSet
		// fixes as c.
		list.setMultiSelect(false);
		assertEquals("c", list.getValue());

		FTwinColSelect twin = new FTwinColSelect("Letters", List.of("a", "b"));
		// A twin select refuses a null-selection item, and a combo box refuses multi-select.
		assertThrows(IllegalStateException.class, () -> twin.setNullSelectionItemId("a"));
		assertThrows(UnsupportedOperationException.class, () -> new FComboBox().setMultiSelect(true));
	}

	@Test
	@SuppressWarnings("unchecked")
	void twinColSelectShowsValuesSetInCodeAndDropsRemovedItems() throws Exception {
		FTwinColSelect select = new FTwinColSelect("Letters", List.of("a", "b", "c"));
		// A value set in code shows in the right list at once, in the set's order, with no
		// response round.
		select.setValue(new LinkedHashSet<>(List.of("c", "a")));
		List<MultiSelectListBox<Item>> lists = (List<MultiSelectListBox<Item>>) (List<?>) descendants(select, MultiSelectListBox.class);
		assertEquals(List.of("b"), captions(lists.get(0)));
		assertEquals(List.of("c", "a"), captions(lists.get(1)));

		// Removing a selected item also removes it from the value and from the right list.
		select.removeItem("c");
		assertEquals(Set.of("a"), select.getValue());
		assertEquals(List.of("a"), captions(lists.get(1)));

		select.setMultiSelect(false);
		select.setValue(null);
		List<ListBox<Item>> singles = (List<ListBox<Item>>) (List<?>) descendants(select, ListBox.class);
		// In single mode the columns are ListBox components; position 1 of the left list is b, and
		// moving it makes b the value.
		fromClient(singles.get(0), "selected", 1);
		descendants(select, Button.class).get(0).click();
		assertEquals("b", select.getValue());
		// A single select's next choice replaces the first.
		fromClient(singles.get(0), "selected", 0);
		descendants(select, Button.class).get(0).click();
		assertEquals("a", select.getValue());
		// The right list then shows a alone, so b went back to the left.
		assertEquals(List.of("a"), captions(singles.get(1)));
	}

}
