package com.vaadin.featurepack.data;

import com.vaadin.flow.data.provider.AbstractBackEndDataProvider;
import com.vaadin.flow.data.provider.Query;
import com.vaadin.flow.function.SerializablePredicate;
import com.vaadin.flow.function.SerializableSupplier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Stream;

/**
 * Serves the items of a container to Flow components and maps the Items they hand back to item
 * ids. The container is read through the supplier on every fetch, so a container set later is
 * picked up; the query filter is applied before offset and limit.
 */
@SuppressWarnings("serial")
public class ItemDataProvider extends AbstractBackEndDataProvider<Item, SerializablePredicate<Item>> {

	private final SerializableSupplier<Container> containerSupplier;

	private final Map<Item, Object> itemToItemIdMap = new HashMap<>();

	public ItemDataProvider(SerializableSupplier<Container> containerSupplier) {
		this.containerSupplier = containerSupplier;
	}

	@Override
	protected Stream<Item> fetchFromBackEnd(Query<Item, SerializablePredicate<Item>> query) {
		return filteredItems(query).skip(query.getOffset()).limit(query.getLimit());
	}

	@Override
	protected int sizeInBackEnd(Query<Item, SerializablePredicate<Item>> query) {
		return (int) filteredItems(query).count();
	}

	private Stream<Item> filteredItems(Query<Item, SerializablePredicate<Item>> query) {
		Container container = containerSupplier.get();
		Predicate<Item> filter = query.getFilter().<Predicate<Item>> map(f -> f).orElse(item -> true);
		List<?> itemIds = new ArrayList<>(container.getItemIds());
		return itemIds.stream().map(itemId -> {
			Item item = container.getItem(itemId);
			itemToItemIdMap.put(item, itemId);
			return item;
		}).filter(filter);
	}

	/**
	 * The id the item was fetched or put with; an item never seen is looked up in the container.
	 */
	public Object getItemId(Item item) {
		if (itemToItemIdMap.containsKey(item) || item == null) {
			return itemToItemIdMap.get(item);
		}
		Container container = containerSupplier.get();
		for (Object itemId : container.getItemIds()) {
			if (item.equals(container.getItem(itemId))) {
				itemToItemIdMap.put(item, itemId);
				return itemId;
			}
		}
		return null;
	}

	public void put(Item item, Object itemId) {
		itemToItemIdMap.put(item, itemId);
	}

	/**
	 * Forgets every item, e.g. when the container is replaced.
	 */
	public void clear() {
		itemToItemIdMap.clear();
	}
}
