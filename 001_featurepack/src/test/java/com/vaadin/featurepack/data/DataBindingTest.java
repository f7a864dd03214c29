/*
 * Checks that edits made in an IndexedContainer reach the FListSelect, Table and Label bound to
 * it, by reading the Flow ListBox and Grid those components hold as children and by reading the
 * Label's text. Each test runs with UiTestBase's current UI and locked mock session, and the
 * English locale is set before each test.
 */
package com.vaadin.featurepack.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vaadin.featurepack.UiTestBase;
import com.vaadin.featurepack.data.util.IndexedContainer;
import com.vaadin.featurepack.ui.FListSelect;
import com.vaadin.featurepack.ui.Label;
import com.vaadin.featurepack.ui.Table;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.grid.Grid;
import com.vaadin.flow.component.listbox.ListBox;
import com.vaadin.flow.data.provider.DataChangeEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * An IndexedContainer driving the components bound to it.
 */
class DataBindingTest extends UiTestBase {

	/**
	 * Label formats numbers in the UI locale, so English keeps the expected text "2.5", where a
	 * German locale would give "2,5".
	 */
	@BeforeEach
	void englishLocale() {
		ui.setLocale(Locale.ENGLISH);
	}

	/**
	 * The cast holds because only instances of type pass the filter; a missing child fails the
	 * test through orElseThrow.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Component> T child(Component parent, Class<T> type) {
		return (T) parent.getChildren().filter(type::isInstance).findFirst().orElseThrow();
	}

	/**
	 * Text of each list box item in order, read recursively so that text in nested elements
	 * counts.
	 */
	private static List<String> captions(Component listBox) {
		return listBox.getChildren().map(item -> item.getElement().getTextRecursively()).collect(Collectors.toList());
	}

	private static IndexedContainer people() {
		IndexedContainer container = new IndexedContainer();
		container.addContainerProperty("name", String.class, null);
		container.addContainerProperty("age", Integer.class, null);
		return container;
	}

	/**
	 * The name doubles as the item id. addItem returns null for a taken id, so a repeated name
	 * would fail here with a NullPointerException.
	 */
	private static void addPerson(IndexedContainer container, String name, Integer age) {
		Item item = container.addItem(name);
		item.getItemProperty("name").setValue(name);
		item.getItemProperty("age").setValue(age);
	}

	@Test
	@SuppressWarnings("unchecked")
	void listSelectShowsItemsAddedAndRemovedInItsContainerAndSelectsByItem() {
		IndexedContainer container = new IndexedContainer(List.of("a", "b"));
		FListSelect select = new FListSelect("Letters", container);
		ListBox<Item> listBox = child(select, ListBox.class);

		// The container changes after the select was built and no refresh is called, yet the list
		// box must still follow.
		container.addItem("c");
		assertEquals(List.of("a", "b", "c"), captions(listBox));

		container.removeItem("a");
		// setValue takes an item id while the ListBox holds Item objects, so the select must map
		// the id "c" to the container's item.
		select.setValue("c");
		assertEquals(List.of("b", "c"), captions(listBox));
		assertEquals(container.getItem("c"), listBox.getValue());
	}

	@Test
	void selectForwardsPropertySetAndReadOnlyListeners() {
		IndexedContainer container = new IndexedContainer();
		FListSelect select = new FListSelect("Letters", container);
		List<Object> events = new ArrayList<>();
		Container.PropertySetChangeListener propertySetListener = events::add;
		Property.ReadOnlyStatusChangeListener readOnlyListener = events::add;
		select.addPropertySetChangeListener(propertySetListener);
		select.addReadOnlyStatusChangeListener(readOnlyListener);

		// Only this change and the read-only switch below happen while the listeners are
		// registered.
		container.addContainerProperty("p", String.class, null);
		select.setPropertyReadOnly(true);
		select.removePropertySetChangeListener(propertySetListener);
		select.removeReadOnlyStatusChangeListener(readOnlyListener);
		// These two changes come after both removals, so they must add nothing.
		container.addContainerProperty("q", String.class, null);
		select.setPropertyReadOnly(false);

		assertEquals(2, events.size());
		assertInstanceOf(Container.PropertySetChangeEvent.class, events.get(0));
		assertInstanceOf(Property.ReadOnlyStatusChangeEvent.class, events.get(1));
	}

	@Test
	@SuppressWarnings("unchecked")
	void tableRefreshesOnContainerChangesAndSortsItsRows() {
		IndexedContainer container = people();
		addPerson(container, "dan", 40);
		addPerson(container, "ann", 30);
		Table table = new Table();
		table.setContainerDataSource(container);
		Grid<Item> grid = child(table, Grid.class);
		List<DataChangeEvent<Item>> changes = new ArrayList<>();
		grid.getDataProvider().addDataProviderListener(changes::add);

		// One add and one remove give one data change event each, two in all.
		addPerson(container, "bob", 35);
		container.removeItem("dan");
		assertEquals(2, changes.size());

		// false sorts descending: with dan removed, bob (35) comes before ann (30).
		table.sort(new Object[] { "age" }, new boolean[] { false });
		assertEquals(List.of("bob", "ann"), grid.getGenericDataView().getItems()
				.map(item -> item.getItemProperty("name").getValue()).collect(Collectors.toList()));

		changes.clear();
		// Writing one cell refreshes only its item, as a single DataRefreshEvent; the check
		// compares items by equality, which holds per id.
		container.getContainerProperty("ann", "age").setValue(31);
		assertEquals(1, changes.size());
		assertEquals(container.getItem("ann"), ((DataChangeEvent.DataRefreshEvent<Item>) changes.get(0)).getItem());
	}

	@Test
	void labelShowsTheConvertedValueOfItsPropertyOnEachChange() {
		IndexedContainer container = people();
		addPerson(container, "ann", 30);
		container.addContainerProperty("height", Double.class, 1.5);
		Label label = new Label();
		List<Property> changes = new ArrayList<>();
		label.addValueChangeListener(event -> changes.add(event.getProperty()));

		// Binding the label counts as a value change, just as each cell write does, which makes
		// four changes from the two bindings and the two writes.
		label.setPropertyDataSource(container.getContainerProperty("ann", "age"));
		container.getItem("ann").getItemProperty("age").setValue(31);
		assertEquals("31", label.getValue());

		label.setPropertyDataSource(container.getContainerProperty("ann", "height"));
		container.getContainerProperty("ann", "height").setValue(2.5);
		assertEquals("2.5", label.getValue());
		assertEquals(4, changes.size());
		// Each event names the label itself as its property, not the bound container cell.
		assertTrue(changes.stream().allMatch(label::equals));
	}
}
