/*
 * Exercises IndexedContainer without a UI: how it stores, orders, finds and sorts items, and how
 * the Item and Property views it hands out compare, notify and guard writes. It also checks how
 * ItemDataProvider filters, pages and maps items back to ids for a container it gets from a
 * supplier.
 */
package com.vaadin.featurepack.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vaadin.featurepack.data.util.IndexedContainer;
import com.vaadin.flow.data.provider.Query;
import com.vaadin.flow.function.SerializablePredicate;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class DataContainerTest {

	/**
	 * Arguments alternate name and age, and each name is also the item id; an odd count throws
	 * ArrayIndexOutOfBoundsException at i + 1.
	 */
	private static IndexedContainer people(Object... namesAndAges) {
		IndexedContainer container = new IndexedContainer();
		container.addContainerProperty("name", String.class, null);
		container.addContainerProperty("age", Integer.class, 0);
		for (int i = 0; i < namesAndAges.length; i += 2) {
			Item item = container.addItem(namesAndAges[i]);
			item.getItemProperty("name").setValue(namesAndAges[i]);
			item.getItemProperty("age").setValue(namesAndAges[i + 1]);
		}
		return container;
	}

	@Test
	void itemsKeepInsertionOrderAndRangesAreClampedToTheSize() {
		// The second "a" is dropped, which leaves three ids in first-seen order.
		IndexedContainer container = new IndexedContainer(List.of("c", "a", "b", "a"));

		assertEquals(List.of("c", "a", "b"), new ArrayList<>(container.getItemIds()));
		assertNull(container.addItem("b"));
		// Ranges are clamped: from index 1 only two of the fifty ids asked for exist, and a start
		// equal to the size gives an empty list.
		assertEquals(List.of("a", "b"), container.getItemIds(1, 50));
		assertEquals(List.of(), container.getItemIds(3, 50));
		assertEquals(2, container.indexOfId("b"));
		assertEquals(-1, container.indexOfId("x"));
	}

	@Test
	void generatedIdsSkipTakenIdsAndPropertiesStartWithTheirDefault() {
		IndexedContainer container = new IndexedContainer(List.of(1));
		container.addContainerProperty("age", Integer.class, 7);

		// With id 1 taken, the test expects the generated id to be 2.
		Object generated = container.addItem();

		assertEquals(2, generated);
		// A property added after item 1 existed still gives that item its default of 7.
		assertEquals(7, container.getContainerProperty(1, "age").getValue());
		assertEquals(7, container.getContainerProperty(generated, "age").getValue());
		// A property id that is already present is refused with false and keeps its Integer type.
		assertFalse(container.addContainerProperty("age", String.class, "x"));
		assertEquals(Integer.class, container.getType("age"));
	}

	@Test
	void unknownItemsAndPropertiesGiveNull() {
		IndexedContainer container = people("ann", 30);

		assertNull(container.getItem(null));
		assertNull(container.getItem("bob"));
		assertNull(container.getContainerProperty("bob", "name"));
		assertNull(container.getItem("ann").getItemProperty("height"));
		assertTrue(container.removeItem("ann"));
		assertNull(container.getItem("ann"));
		assertFalse(container.removeItem("ann"));
	}

	@Test
	void itemsAndPropertiesAreEqualPerIdAndListenersSurviveNewInstances() {
		IndexedContainer container = people("ann", 30, "bob", 40);
		Item ann = container.getItem("ann");
		Property<Object> age = container.getContainerProperty("ann", "age");
		List<Property> changed = new ArrayList<>();
		Property.ValueChangeListener listener = event -> changed.add(event.getProperty());

		// Items are equal, with equal hash codes, per id within one container; the same id in
		// another container is not equal.
		assertEquals(ann, container.getItem("ann"));
		assertEquals(ann.hashCode(), container.getItem("ann").hashCode());
		assertNotEquals(ann, container.getItem("bob"));
		assertNotEquals(ann, people("ann", 30).getItem("ann"));
		assertEquals(age, ann.getItemProperty("age"));
		assertNotEquals(age, ann.getItemProperty("name"));
		assertEquals("ann 30", ann.toString());

		((Property.ValueChangeNotifier) age).addValueChangeListener(listener);
		// A listener added through one Property instance hears a write through a fresh instance of
		// the same cell but not the write to bob's cell. Removing it through yet another instance
		// stops it, so the write of 32 is not recorded.
		container.getItem("ann").getItemProperty("age").setValue(31);
		container.getContainerProperty("bob", "age").setValue(41);
		((Property.ValueChangeNotifier) container.getContainerProperty("ann", "age")).removeValueChangeListener(listener);
		age.setValue(32);

		assertEquals(List.of(age), changed);
		assertEquals(32, container.getItem("ann").getItemProperty("age").getValue());
	}

	@Test
	void readOnlyCellRejectsWrites() {
		IndexedContainer container = people("ann", 30);
		// Read-only status set through one instance shows through a new lookup of the cell, and
		// the refused write leaves the value at 30.
		container.getContainerProperty("ann", "age").setPropertyReadOnly(true);

		assertTrue(container.getItem("ann").getItemProperty("age").isPropertyReadOnly());
		assertThrows(Property.ReadOnlyException.class, () -> container.getContainerProperty("ann", "age").setValue(1));
		assertEquals(30, container.getContainerProperty("ann", "age").getValue());
	}

	@Test
	void itemAndPropertySetChangesAreNotified() {
		IndexedContainer container = new IndexedContainer();
		List<String> events = new ArrayList<>();
		container.addItemSetChangeListener(e -> events.add("items " + (e.getContainer() == container)));
		container.addPropertySetChangeListener(e -> events.add("properties " + (e.getContainer() == container)));

		container.addItem("a");
		container.addItem("a");
		container.addItem();
		container.addContainerProperty("p", String.class, null);
		container.addContainerProperty("p", String.class, null);
		container.removeContainerProperty("p");
		container.removeItem("a");
		container.removeAllItems();

		// The repeated addItem("a") and the repeated property add fire nothing, so eight calls
		// give six events; removing the property, the item and then all items each fire once.
		assertEquals(List.of("items true", "items true", "properties true", "properties true", "items true",
				"items true"), events);
		assertTrue(container.getContainerPropertyIds().isEmpty());
		assertEquals(0, container.size());
	}

	@Test
	void sortOrdersByValuesAndDirectionsWithNullsFirstAndSkipsUnknownProperties() {
		IndexedContainer container = people("dan", 40, "ann", 30, "cid", 40, "bob", 30);
		container.addItem("eve");
		List<String> events = new ArrayList<>();
		container.addItemSetChangeListener(e -> events.add("sorted"));

		// Directions pair with property ids by position and the unknown id is skipped. Sorting by
		// age descending puts the two 40s first, ordered by name, then the two 30s, then eve with
		// the default age 0.
		container.sort(new Object[] { "unknown", "age", "name" }, new boolean[] { true, false, true });
		assertEquals(List.of("cid", "dan", "ann", "bob", "eve"), new ArrayList<>(container.getItemIds()));

		// Sorting by name ascending puts eve, whose name is null, first.
		container.sort(new Object[] { "name" }, new boolean[] { true });
		assertEquals(List.of("eve", "ann", "bob", "cid", "dan"), new ArrayList<>(container.getItemIds()));
		assertEquals(1, container.indexOfId("ann"));
		assertEquals(List.of("sorted", "sorted"), events);

		// A sort with no known property fires no item-set change.
		container.sort(new Object[] { "unknown" }, new boolean[] { true });
		assertEquals(2, events.size());
	}

	@Test
	void itemDataProviderFiltersBeforePagingAndMapsItemsBackToIds() {
		IndexedContainer first = people("ann", 30, "bob", 40, "cid", 50, "dan", 60);
		IndexedContainer[] current = { first };
		ItemDataProvider provider = new ItemDataProvider(() -> current[0]);
		SerializablePredicate<Item> notBob = item -> !"bob".equals(item.getItemProperty("name").getValue());

		assertEquals("bob", provider.getItemId(first.getItem("bob")));
		// The query asks for offset 1 and limit 2 with the filter. Dropping bob first leaves ann,
		// cid and dan, so the page is cid and dan; paging before filtering would have left only
		// cid.
		List<Item> page = provider.fetch(new Query<>(1, 2, List.of(), null, notBob)).collect(Collectors.toList());

		assertEquals(List.of(first.getItem("cid"), first.getItem("dan")), page);
		assertEquals(3, provider.size(new Query<>(notBob)));
		assertEquals("dan", provider.getItemId(first.getItem("dan")));
		// An id stored with put is returned for that item, even for a null item.
		provider.put(null, "missing");
		assertEquals("missing", provider.getItemId(null));

		current[0] = people("eve", 20);
		// clear drops the stored ids, so neither the null item nor the old container's items map
		// any more, while fetch reads the new container from the supplier.
		provider.clear();
		assertNull(provider.getItemId(null));
		assertNull(provider.getItemId(first.getItem("ann")));
		assertEquals(List.of(current[0].getItem("eve")), provider.fetch(new Query<>()).collect(Collectors.toList()));
	}
}
