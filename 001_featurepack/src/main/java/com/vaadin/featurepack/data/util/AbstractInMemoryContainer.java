package com.vaadin.featurepack.data.util;

import com.vaadin.featurepack.data.Container;
import com.vaadin.featurepack.data.Property;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EventObject;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Base of containers that keep their items in memory. It holds the item ids in container order,
 * answers index and range queries on them, sorts them by property values and notifies item set
 * changes. Subclasses store the items and call the protected methods when ids are added or
 * removed.
 */
@SuppressWarnings("serial")
public abstract class AbstractInMemoryContainer
		implements Container.Indexed, Container.Sortable, Container.ItemSetChangeNotifier {

	private final List<Object> itemIds = new ArrayList<>();

	private final Set<Container.ItemSetChangeListener> itemSetChangeListeners = new LinkedHashSet<>();

	@Override
	public Collection<?> getItemIds() {
		return Collections.unmodifiableList(itemIds);
	}

	@Override
	public int size() {
		return itemIds.size();
	}

	@Override
	public int indexOfId(Object itemId) {
		return itemIds.indexOf(itemId);
	}

	/**
	 * The range ends at the last item, so a request for a whole page past the end returns the
	 * ids that are left.
	 */
	@Override
	public List<?> getItemIds(int startIndex, int numberOfItems) {
		int end = (int) Math.min((long) startIndex + numberOfItems, itemIds.size());
		if (startIndex >= end) {
			return Collections.emptyList();
		}
		return new ArrayList<>(itemIds.subList(startIndex, end));
	}

	/**
	 * Property ids the container does not know are skipped. Values are compared as Comparable
	 * when both are of the same class, otherwise by their strings; null comes first.
	 */
	@Override
	public void sort(Object[] propertyId, boolean[] ascending) {
		List<Object> sortIds = new ArrayList<>();
		List<Boolean> sortAscending = new ArrayList<>();
		for (int i = 0; i < propertyId.length; i++) {
			if (getContainerPropertyIds().contains(propertyId[i])) {
				sortIds.add(propertyId[i]);
				sortAscending.add(ascending[i]);
			}
		}
		if (sortIds.isEmpty()) {
			return;
		}
		itemIds.sort((id1, id2) -> {
			for (int i = 0; i < sortIds.size(); i++) {
				int result = compareValues(valueOf(id1, sortIds.get(i)), valueOf(id2, sortIds.get(i)));
				if (result != 0) {
					return sortAscending.get(i) ? result : -result;
				}
			}
			return 0;
		});
		fireItemSetChange();
	}

	private Object valueOf(Object itemId, Object propertyId) {
		Property<?> property = getContainerProperty(itemId, propertyId);
		return property == null ? null : property.getValue();
	}

	@SuppressWarnings("unchecked")
	private static int compareValues(Object value1, Object value2) {
		if (value1 == value2) {
			return 0;
		} else if (value1 == null) {
			return -1;
		} else if (value2 == null) {
			return 1;
		} else if (value1 instanceof Comparable && value1.getClass() == value2.getClass()) {
			return ((Comparable<Object>) value1).compareTo(value2);
		}
		return value1.toString().compareTo(value2.toString());
	}

	/**
	 * Appends the id at the end of the container order.
	 */
	protected void addItemId(Object itemId) {
		itemIds.add(itemId);
	}

	protected void removeItemId(Object itemId) {
		itemIds.remove(itemId);
	}

	protected void removeAllItemIds() {
		itemIds.clear();
	}

	@Override
	public void addItemSetChangeListener(Container.ItemSetChangeListener listener) {
		itemSetChangeListeners.add(listener);
	}

	@Override
	public void removeItemSetChangeListener(Container.ItemSetChangeListener listener) {
		itemSetChangeListeners.remove(listener);
	}

	/**
	 * Listeners are copied before dispatch, so a listener may add or remove listeners.
	 */
	protected void fireItemSetChange() {
		Container.ItemSetChangeEvent event = new ItemSetChangeEvent(this);
		for (Container.ItemSetChangeListener listener : new ArrayList<>(itemSetChangeListeners)) {
			listener.containerItemSetChange(event);
		}
	}

	private static class ItemSetChangeEvent extends EventObject implements Container.ItemSetChangeEvent {

		private ItemSetChangeEvent(Container source) {
			super(source);
		}

		@Override
		public Container getContainer() {
			return (Container) getSource();
		}
	}
}
