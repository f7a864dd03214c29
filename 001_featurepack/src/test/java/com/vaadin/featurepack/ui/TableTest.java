/*
 * Tests Table by giving it an IndexedContainer, attaching it and driving its inner Grid the way
 * the browser would. Client selections go through the grid's selection model, sorts and item
 * clicks are fired as grid events, and column menu clicks and size measurements arrive as DOM
 * events. Helpers find the Grid among the table's children and read a cell's client text by
 * running a column renderer's data generator on an item. The table's value is an item id or a set
 * of ids while the Grid works with Item objects, so assertions check that the two stay in step and
 * that user sorts reorder the container itself.
 */
package com.vaadin.featurepack.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vaadin.featurepack.UiTestBase;
import com.vaadin.featurepack.data.Item;
import com.vaadin.featurepack.data.util.IndexedContainer;
import com.vaadin.flow.component.ComponentUtil;
import com.vaadin.flow.component.HasValue;
import com.vaadin.flow.component.UI;
import com.vaadin.flow.component.contextmenu.MenuItem;
import com.vaadin.flow.component.grid.Grid;
import com.vaadin.flow.component.grid.GridSortOrder;
import com.vaadin.flow.component.grid.ItemClickEvent;
import com.vaadin.flow.component.menubar.MenuBar;
import com.vaadin.flow.data.binder.Result;
import com.vaadin.flow.data.converter.Converter;
import com.vaadin.flow.data.event.SortEvent;
import com.vaadin.flow.data.provider.SortDirection;
import com.vaadin.flow.dom.DomEvent;
import com.vaadin.flow.dom.Element;
import com.vaadin.flow.internal.JacksonUtils;
import com.vaadin.flow.internal.nodefeature.ElementListenerMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import tools.jackson.databind.node.ObjectNode;

/**
 * Table over an IndexedContainer, driven through its inner Grid as a browser would.
 */
class TableTest extends UiTestBase {

	@BeforeEach
	void englishLocale() {
		ui.setLocale(Locale.ENGLISH);
	}

	@SuppressWarnings("unchecked")
	private static Grid<Item> grid(Table table) {
		// The Grid is a direct child of the table; orElseThrow fails at once if it is missing.
		return (Grid<Item>) table.getChildren().filter(Grid.class::isInstance).findFirst().orElseThrow();
	}

	/** The text the column sends to the browser for the item. */
	private static String cell(Grid<Item> grid, String key, Item item) {
		ObjectNode json = JacksonUtils.createObjectNode();
		// Rendering into a throwaway div yields the renderer's data generator; running it on the
		// item fills the JSON the grid would send.
		grid.getColumnByKey(key).getRenderer().render(new Element("div"), null).getDataGenerator().orElseThrow()
				.generateData(item, json);
		// The first field of that JSON is taken as the cell text, so the column's value is
		// expected to be written first.
		return json.iterator().next().asString();
	}

	private static void domEvent(Element element, String type, ObjectNode data) {
		// Goes through the element's listener map, so server-side DOM listeners run as if the
		// event came from the client.
		element.getNode().getFeature(ElementListenerMap.class).fireEvent(new DomEvent(element, type, data));
	}

	private static void userSorts(Grid<Item> grid, List<GridSortOrder<Item>> order) {
		// The true flag marks the sort as coming from the client, as when the user clicks a
		// header.
		ComponentUtil.fireEvent(grid, new SortEvent<>(grid, order, true));
	}

	private static IndexedContainer people() {
		IndexedContainer container = new IndexedContainer();
		container.addContainerProperty("name", String.class, null);
		container.addContainerProperty("age", Integer.class, null);
		// Added out of name and age order, so any sort shows up as a change in item id order.
		for (Object[] person : new Object[][] { { "dan", 40 }, { "ann", 30 }, { "bob", 35 } }) {
			Item item = container.addItem(person[0]);
			item.getItemProperty("name").setValue(person[0]);
			item.getItemProperty("age").setValue(person[1]);
		}
		return container;
	}

	/** A table shown in the UI after one response round. */
	private Table shown(IndexedContainer container) {
		Table table = new Table("People");
		table.setContainerDataSource(container);
		ui.add(table);
		// Runs the work queued for before the client response, so the grid is set up as after one
		// round trip.
		ui.getInternals().getStateTree().runExecutionsBeforeClientResponse();
		return table;
	}

	/**
	 * Only the model-to-presentation side is exercised: an age of 30 shows as "30 y", while any
	 * text read back converts to null.
	 */
	private static final Converter<String, Integer> YEARS = Converter.from(text -> Result.ok(null), age -> age + " y");

	@Test
	void tableShowsItsContainerAndFollowsTheUsersSelectionSortAndClicks() {
		IndexedContainer container = people();
		Table table = new Table("People");
		table.setContainerDataSource(container);
		// Only age and name, in that order, become grid columns.
		table.setVisibleColumns("age", "name");
		table.setColumnHeaders("Age", "Name");
		table.setColumnWidth("name", 120);
		table.setConverter("age", YEARS);
		table.setPageLength(5);
		table.setSelectable(true);
		ui.add(table);
		ui.getInternals().getStateTree().runExecutionsBeforeClientResponse();
		Grid<Item> grid = grid(table);

		assertEquals(List.of("age", "name"), grid.getColumns().stream().map(Grid.Column::getKey).toList());
		assertEquals("Age", grid.getColumnByKey("age").getHeaderText());
		assertEquals(120, table.getColumnWidth("name"));
		// The converter turns ann's age 30 into "30 y" in the cell sent to the browser.
		assertEquals("30 y", cell(grid, "age", container.getItem("ann")));
		assertEquals("236px", grid.getHeight());

		// The grid selects Item objects, and the table reports the item's id.
		grid.getSelectionModel().selectFromClient(container.getItem("bob"));
		assertEquals("bob", table.getValue());

		// A user sort by age descending sorts the container itself, giving dan 40, bob 35, ann 30,
		// and records age as the sort property.
		userSorts(grid, List.of(new GridSortOrder<>(grid.getColumnByKey("age"), SortDirection.DESCENDING)));
		assertEquals(List.of("dan", "bob", "ann"), List.copyOf(container.getItemIds()));
		assertEquals("age", table.getSortContainerPropertyId());

		List<Object> clicked = new ArrayList<>();
		// The listener gets an Item and maps it back to its id.
		table.addItemClickListener(event -> clicked.add(table.getItemIdByItem(event.getItem())));
		// The click event names its item by the data communicator's key, so the key comes from the
		// same key mapper the grid uses.
		String key = grid.getDataCommunicator().getKeyMapper().key(container.getItem("ann"));
		// Among the positional arguments, true marks the click as from the client and 1 is the
		// click count.
		ComponentUtil.fireEvent(grid, new ItemClickEvent<>(grid, true, key, null, 0, 0, 0, 0, 1, 0, false, false, false, false));
		assertEquals(List.of("ann"), clicked);
	}

	@Test
	void columnsRejectUnknownDuplicateAndMiscountedIds() {
		Table table = new Table();
		table.setContainerDataSource(people());

		// Unknown, repeated and null ids are rejected, as are a header count unlike the visible
		// column count, a converter for an unknown property and a default value of the wrong type.
		assertThrows(IllegalArgumentException.class, () -> table.setVisibleColumns("name", "height"));
		assertThrows(IllegalArgumentException.class, () -> table.setVisibleColumns("name", "name"));
		assertThrows(NullPointerException.class, () -> table.setVisibleColumns("name", null));
		assertThrows(IllegalArgumentException.class, () -> table.setColumnHeaders("Name"));
		assertThrows(IllegalArgumentException.class, () -> table.setConverter("height", YEARS));
		assertThrows(IllegalArgumentException.class, () -> table.addContainerProperty("height", Double.class, "tall"));
		// One cell value for a container with two properties makes addItem return null instead of
		// adding the item.
		assertNull(table.addItem(new Object[] { "eve" }, "eve"));

		// Leaving a column out of the visible list hides its grid column rather than removing it,
		// and listing it again shows it.
		table.setVisibleColumns("age");
		assertFalse(grid(table).getColumnByKey("name").isVisible());
		table.setVisibleColumns("name", "age");
		assertTrue(grid(table).getColumnByKey("name").isVisible());
		// A width of -1 is kept as given and turns the column to automatic width.
		table.setColumnWidth("age", -1);
		assertEquals(-1, table.getColumnWidth("age"));
		assertTrue(grid(table).getColumnByKey("age").isAutoWidth());
	}

	@Test
	void nonStringPropertyIdsAreWrittenAndReadUnderTheirStringKey() {
		Table table = new Table();
		// Property id 7 keys its grid column as "7"; an item added without cells gets the default
		// value 5.
		table.addContainerProperty(7, Integer.class, 5);
		table.addItem("x");
		assertEquals("5", cell(grid(table), "7", table.getItem("x")));

		// Cell values passed with the item are written under the same property id.
		table.addItem(new Object[] { 9 }, "y");
		assertEquals("9", cell(grid(table), "7", table.getItem("y")));
	}

	@Test
	void collapsingNeedsPermissionACollapsibleColumnAndAKnownProperty() {
		Table table = new Table();
		table.setContainerDataSource(people());
		// Collapsing is refused until collapsing is allowed.
		assertThrows(IllegalStateException.class, () -> table.setColumnCollapsed("age", true));

		table.setColumnCollapsingAllowed(true);
		table.setColumnCollapsible("name", false);
		// A column marked not collapsible is refused with IllegalStateException, an unknown
		// property with IllegalArgumentException.
		assertThrows(IllegalStateException.class, () -> table.setColumnCollapsed("name", true));
		assertThrows(IllegalArgumentException.class, () -> table.setColumnCollapsed("height", true));

		MenuBar menu = (MenuBar) table.getChildren().filter(MenuBar.class::isInstance).findFirst().orElseThrow();
		// The column menu is the first item of the table's MenuBar, and its submenu lists only the
		// collapsible columns, here age.
		List<MenuItem> entries = menu.getItems().get(0).getSubMenu().getItems();
		assertEquals(List.of("age"), entries.stream().map(MenuItem::getText).toList());
		// A click on the entry collapses the column, and the collapsed state survives resetting
		// the visible columns.
		domEvent(entries.get(0).getElement(), "click", JacksonUtils.createObjectNode());
		assertTrue(table.isColumnCollapsed("age"));
		table.setVisibleColumns("name", "age");
		assertTrue(table.isColumnCollapsed("age"));

		table.setColumnCollapsed("age", false);
		assertFalse(table.isColumnCollapsed("age"));
		// Non-string property ids can be collapsed as well.
		table.addContainerProperty(7, Integer.class, 0);
		table.setColumnCollapsed(7, true);
		assertTrue(table.isColumnCollapsed(7));
	}

	@Test
	void generatorsReceiveTheItemIdAndPropertyIdOfEachRenderedCell() {
		IndexedContainer container = people();
		Table table = shown(container);
		Grid<Item> grid = grid(table);
		// A name only for age: ann gives "ann-old", which reaches the grid as a part name behind
		// the "v-table-cell-content-" prefix; null stays null for the other column.
		table.setCellStyleGenerator((source, itemId, propertyId) -> "age".equals(propertyId) ? itemId + "-old" : null);
		// The description reaches the tooltip unchanged, markup included.
		table.setItemDescriptionGenerator((source, itemId, propertyId) -> "<b>" + itemId + "</b> " + propertyId);

		assertEquals("v-table-cell-content-ann-old", grid.getColumnByKey("age").getPartNameGenerator().apply(container.getItem("ann")));
		assertNull(grid.getColumnByKey("name").getPartNameGenerator().apply(container.getItem("ann")));
		assertEquals("<b>bob</b> name", grid.getColumnByKey("name").getTooltipGenerator().apply(container.getItem("bob")));
	}

	@Test
	void switchingSelectionModeKeepsTheValueAndReportsItOnceToEveryListener() {
		IndexedContainer container = people();
		Table table = shown(container);
		table.setSelectable(true);
		table.setValue("ann");
		List<Object> first = new ArrayList<>();
		List<Object> second = new ArrayList<>();
		HasValue.ValueChangeListener<HasValue.ValueChangeEvent<Object>> firstListener = e -> first.add(e.getOldValue());
		HasValue.ValueChangeListener<HasValue.ValueChangeEvent<Object>> secondListener = e -> second.add(e.getOldValue());
		table.addValueChangeListener(firstListener);
		table.addValueChangeListener(secondListener);

		// The mode switch fires one event per listener, and its old value is ann's Item rather
		// than its id, while the new value reads back as a set of ids.
		table.setMultiSelect(true);
		assertEquals(Set.of("ann"), table.getValue());
		assertEquals(1, first.size());
		assertEquals(1, second.size());
		assertEquals(container.getItem("ann"), second.get(0));

		// A client selection in multi mode adds to the set.
		grid(table).getSelectionModel().selectFromClient(container.getItem("dan"));
		assertEquals(Set.of("ann", "dan"), table.getValue());
		// Going single keeps ann, and second now holds three events: the two switches and the
		// client selection.
		table.setMultiSelect(false);
		assertEquals("ann", table.getValue());
		assertEquals(3, second.size());
	}

	@Test
	void onlyASelectableWritableTableTakesTheUsersSelection() {
		IndexedContainer container = people();
		Table table = shown(container);
		Grid<Item> grid = grid(table);
		// A table that is not selectable ignores the client's selection.
		grid.getSelectionModel().selectFromClient(container.getItem("ann"));
		assertNull(table.getValue());

		table.setSelectable(true);
		// Read-only also ignores it, even when selectable.
		table.setReadOnly(true);
		grid.getSelectionModel().selectFromClient(container.getItem("ann"));
		assertTrue(table.isEmpty());

		table.setReadOnly(false);
		grid.getSelectionModel().selectFromClient(container.getItem("ann"));
		assertEquals("ann", table.getValue());
		table.setValue(null);
		assertTrue(table.isEmpty());
	}

	@Test
	void sortingByCodeAndClearingTheUsersSortReorderOnlyWhenAColumnIsSet() {
		IndexedContainer container = people();
		Table table = shown(container);
		Grid<Item> grid = grid(table);

		// Setting a sort property in code sorts the container ascending at once.
		table.setSortContainerPropertyId("name");
		assertEquals(List.of("ann", "bob", "dan"), List.copyOf(container.getItemIds()));
		// Turning ascending off resorts right away.
		table.setSortAscending(false);
		assertEquals(List.of("dan", "bob", "ann"), List.copyOf(container.getItemIds()));

		// An empty user sort clears the sort property but leaves the container in its last order.
		userSorts(grid, List.of());
		assertNull(table.getSortContainerPropertyId());
		assertEquals(List.of("dan", "bob", "ann"), List.copyOf(container.getItemIds()));
		// Sorting by name from the client and then clearing leaves the name order in place.
		userSorts(grid, List.of(new GridSortOrder<>(grid.getColumnByKey("name"), SortDirection.ASCENDING)));
		userSorts(grid, List.of());
		assertEquals(List.of("ann", "bob", "dan"), List.copyOf(container.getItemIds()));

		// A property with no matching direction entry is rejected.
		assertThrows(IllegalArgumentException.class, () -> table.sort(new Object[] { "age" }, new boolean[0]));
		// With sorting disabled the grid's columns are no longer sortable.
		table.setSortEnabled(false);
		assertFalse(grid.getColumnByKey("age").isSortable());
	}

	@Test
	void pageLengthSizesTheGridFromMeasuredRowsUntilAHeightIsSet() {
		Table table = shown(people());
		Grid<Item> grid = grid(table);
		table.setPageLength(2);
		table.setPageLength(-1);
		assertEquals("128px", grid.getHeight());

		ObjectNode measured = JacksonUtils.createObjectNode();
		measured.put("event.detail.rowHeight", 20);
		measured.put("event.detail.nonRowHeight", 40);
		domEvent(table.getElement(), "table-dimension-set", measured);
		// With a measured row height of 20px and a non-row height of 40px the grid is set to 80px,
		// which is 2 × 20 + 40.
		assertEquals("80px", grid.getHeight());
		// A row height of 0 is not taken as a measurement: the height stays 80px.
		measured.put("event.detail.rowHeight", 0);
		domEvent(table.getElement(), "table-dimension-set", measured);
		assertEquals("80px", grid.getHeight());

		// Length 0 shows all rows.
		table.setPageLength(0);
		assertTrue(grid.isAllRowsVisible());
		// Once the table has its own height the grid just fills it, whatever the page length.
		table.setHeight("300px");
		table.setPageLength(4);
		assertEquals("100%", grid.getHeight());
	}
}
