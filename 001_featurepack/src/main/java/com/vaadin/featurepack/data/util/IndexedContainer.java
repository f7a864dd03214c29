/*
 * Stores every item's property values in a map keyed by item id and then by property id, while the
 * inherited list keeps the id order that indexing and sorting use. Adding an item fills in each
 * property's default, and adding a property writes its default into every existing item. Read-only
 * flags and value-change listeners live in container maps keyed by cell, which works because cell
 * views compare by container and ids. Removing an item or a property clears its values, flags and
 * listeners before the container's listeners are notified.
 */
package com.vaadin.featurepack.data.util;

import com.vaadin.featurepack.data.Container;
import com.vaadin.featurepack.data.Item;
import com.vaadin.featurepack.data.Property;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * In-memory container of items in insertion order, with typed properties and default values.
 * Items and properties handed out are views: each call gives a new object, equal to the earlier
 * ones for the same item (and property), and value-change listeners are kept per cell in the
 * container, so they outlive the Property object they were added to.
 */
@SuppressWarnings("serial")
public class IndexedContainer extends AbstractInMemoryContainer implements Container.PropertySetChangeNotifier {

	/**
	 * Property order; an item's toString lists its values in this order.
	 */
	private final List<Object> propertyIds = new ArrayList<>();

	private final Map<Object, Class<?>> types = new HashMap<>();

	/**
	 * The same default object is put into each item, not a copy of it.
	 */
	private final Map<Object, Object> defaultValues = new HashMap<>();

	/** Property values by item id, then property id. */
	private final Map<Object, Map<Object, Object>> itemValues = new HashMap<>();

	/**
	 * Keyed by cell view, so a listener added through one view is found through any later view of
	 * the same cell.
	 */
	private final Map<IndexedContainerProperty, Set<Property.ValueChangeListener>> valueChangeListeners = new HashMap<>();

	/**
	 * A cell is read-only only while a view equal to it is in this set.
	 */
	private final Set<IndexedContainerProperty> readOnlyProperties = new HashSet<>();

	private final Set<Container.PropertySetChangeListener> propertySetChangeListeners = new LinkedHashSet<>();

	/**
	 * Moves only forward. With Integer items 1 and 2 already present, addItem() skips to 3,
	 * returns 3 and leaves the counter at 4.
	 */
	private int nextGeneratedItemId = 1;

	public IndexedContainer() {
	}

	/**
	 * Adds the ids in iteration order; repeated ids are added once.
	 */
	public IndexedContainer(Collection<?> itemIds) {
		// A null id is skipped, and each added id fires its own item set change.
		for (Object itemId : itemIds) {
			addItem(itemId);
		}
	}

	@Override
	public Item getItem(Object itemId) {
		// Returns a new view on every call, equal to earlier views of the same item.
		return containsId(itemId) ? new IndexedContainerItem(itemId) : null;
	}

	@Override
	public Collection<?> getContainerPropertyIds() {
		return Collections.unmodifiableList(propertyIds);
	}

	@Override
	public Property getContainerProperty(Object itemId, Object propertyId) {
		if (!containsId(itemId) || !propertyIds.contains(propertyId)) {
			return null;
		}
		return new IndexedContainerProperty(itemId, propertyId);
	}

	@Override
	public Class<?> getType(Object propertyId) {
		return types.get(propertyId);
	}

	@Override
	public boolean containsId(Object itemId) {
		// The values map, not the inherited id list, decides membership; add and remove keep the
		// two in step.
		return itemValues.containsKey(itemId);
	}

	/**
	 * Returns null for a null or an existing id. The new item has the default value of every
	 * property.
	 */
	@Override
	public Item addItem(Object itemId) {
		if (itemId == null || containsId(itemId)) {
			return null;
		}
		// With properties "name" (default "") and "age" (default 0), the new item starts as
		// name="" and age=0.
		Map<Object, Object> values = new HashMap<>();
		for (Object propertyId : propertyIds) {
			values.put(propertyId, defaultValues.get(propertyId));
		}
		// Values are stored before the id is listed and the event fires, so listeners see a
		// complete item.
		itemValues.put(itemId, values);
		addItemId(itemId);
		fireItemSetChange();
		return new IndexedContainerItem(itemId);
	}

	/**
	 * Generates an Integer id not yet in the container.
	 */
	@Override
	public Object addItem() {
		while (containsId(nextGeneratedItemId)) {
			nextGeneratedItemId++;
		}
		Object itemId = nextGeneratedItemId++;
		addItem(itemId);
		return itemId;
	}

	@Override
	public boolean removeItem(Object itemId) {
		if (!containsId(itemId)) {
			return false;
		}
		itemValues.remove(itemId);
		removeItemId(itemId);
		// Drops the item's cell listeners and flags, so an item added later with the same id
		// starts without them.
		valueChangeListeners.keySet().removeIf(property -> Objects.equals(property.itemId, itemId));
		readOnlyProperties.removeIf(property -> Objects.equals(property.itemId, itemId));
		fireItemSetChange();
		return true;
	}

	@Override
	public boolean removeAllItems() {
		// Returns true and fires a change even when the container was already empty.
		itemValues.clear();
		removeAllItemIds();
		valueChangeListeners.clear();
		readOnlyProperties.clear();
		fireItemSetChange();
		return true;
	}

	/**
	 * Returns false for an existing id. Existing items get the default value.
	 */
	@Override
	public boolean addContainerProperty(Object propertyId, Class<?> type, Object defaultValue) {
		// A duplicate id keeps its old type and default.
		if (propertyIds.contains(propertyId)) {
			return false;
		}
		propertyIds.add(propertyId);
		types.put(propertyId, type);
		defaultValues.put(propertyId, defaultValue);
		for (Map<Object, Object> values : itemValues.values()) {
			values.put(propertyId, defaultValue);
		}
		firePropertySetChange();
		return true;
	}

	@Override
	public boolean removeContainerProperty(Object propertyId) {
		// Removes the first match and reports whether the id was present.
		if (!propertyIds.remove(propertyId)) {
			return false;
		}
		types.remove(propertyId);
		defaultValues.remove(propertyId);
		for (Map<Object, Object> values : itemValues.values()) {
			values.remove(propertyId);
		}
		// Clears the property's cells in every item, so a property added again under this id
		// starts without listeners or flags.
		valueChangeListeners.keySet().removeIf(property -> Objects.equals(property.propertyId, propertyId));
		readOnlyProperties.removeIf(property -> Objects.equals(property.propertyId, propertyId));
		firePropertySetChange();
		return true;
	}

	@Override
	public void addPropertySetChangeListener(Container.PropertySetChangeListener listener) {
		propertySetChangeListeners.add(listener);
	}

	@Override
	public void removePropertySetChangeListener(Container.PropertySetChangeListener listener) {
		propertySetChangeListeners.remove(listener);
	}

	protected void firePropertySetChange() {
		Container.PropertySetChangeEvent event = new PropertySetChangeEvent(this);
		// Iterates over a copy, so a listener may add or remove listeners during dispatch.
		for (Container.PropertySetChangeListener listener : new ArrayList<>(propertySetChangeListeners)) {
			listener.containerPropertySetChange(event);
		}
	}

	/**
	 * Equal for the same container and item id; its toString, the item's caption in ITEM caption
	 * mode, lists the property values.
	 */
	private class IndexedContainerItem implements Item {

		private final Object itemId;

		private IndexedContainerItem(Object itemId) {
			this.itemId = itemId;
		}

		@Override
		public Property getItemProperty(Object id) {
			return getContainerProperty(itemId, id);
		}

		@Override
		public Collection<?> getItemPropertyIds() {
			return getContainerPropertyIds();
		}

		@Override
		public boolean equals(Object obj) {
			// Compares the owning container by identity, so equal ids in two containers give
			// unequal items.
			return obj instanceof IndexedContainerItem other && other.container() == container()
					&& itemId.equals(other.itemId);
		}

		@Override
		public int hashCode() {
			return itemId.hashCode();
		}

		@Override
		public String toString() {
			// values is null once the item is removed, and every value then prints as "null";
			// values "Ann" and 30 give "Ann 30".
			Map<Object, Object> values = itemValues.get(itemId);
			return propertyIds.stream().map(propertyId -> String.valueOf(values == null ? null : values.get(propertyId)))
					.collect(Collectors.joining(" "));
		}

		private IndexedContainer container() {
			return IndexedContainer.this;
		}
	}

	/**
	 * A cell of the container, equal for the same container, item id and property id.
	 */
	private class IndexedContainerProperty implements Property<Object>, Property.ValueChangeNotifier {

		private final Object itemId;

		private final Object propertyId;

		private IndexedContainerProperty(Object itemId, Object propertyId) {
			this.itemId = itemId;
			this.propertyId = propertyId;
		}

		@Override
		public Object getValue() {
			// Reads the shared map on every call, so all views of the cell see the latest value.
			return itemValues.get(itemId).get(propertyId);
		}

		/**
		 * Stores the value and notifies the listeners of this cell.
		 */
		@Override
		public void setValue(Object newValue) throws Property.ReadOnlyException {
			// Checks the container-wide set, so a flag set through any view applies here.
			if (isPropertyReadOnly()) {
				throw new Property.ReadOnlyException();
			}
			itemValues.get(itemId).put(propertyId, newValue);
			// The value is stored before listeners run, so a listener reading the cell sees the
			// new value; they run even when the value is unchanged.
			Set<Property.ValueChangeListener> listeners = valueChangeListeners.get(this);
			if (listeners != null) {
				Property.ValueChangeEvent event = new PropertyValueChangeEvent(this);
				// Iterates over a copy, because a listener may remove itself, as a field does when
				// its data source is replaced.
				for (Property.ValueChangeListener listener : new ArrayList<>(listeners)) {
					listener.valueChange(event);
				}
			}
		}

		@Override
		public Class<?> getType() {
			return types.get(propertyId);
		}

		@Override
		public boolean isPropertyReadOnly() {
			return readOnlyProperties.contains(this);
		}

		@Override
		public void setPropertyReadOnly(boolean newStatus) {
			if (newStatus) {
				readOnlyProperties.add(this);
			} else {
				readOnlyProperties.remove(this);
			}
		}

		@Override
		public void addValueChangeListener(Property.ValueChangeListener listener) {
			// The set is created on the first listener; being a set, it holds a listener only once
			// and keeps the order listeners were added in.
			valueChangeListeners.computeIfAbsent(this, property -> new LinkedHashSet<>()).add(listener);
		}

		@Override
		public void removeValueChangeListener(Property.ValueChangeListener listener) {
			Set<Property.ValueChangeListener> listeners = valueChangeListeners.get(this);
			if (listeners != null) {
				listeners.remove(listener);
				if (listeners.isEmpty()) {
					// The entry goes away with its last listener, so the map holds only cells that
					// have listeners.
					valueChangeListeners.remove(this);
				}
			}
		}

		@Override
		public boolean equals(Object obj) {
			return obj instanceof IndexedContainerProperty other && other.container() == container()
					&& itemId.equals(other.itemId) && Objects.equals(propertyId, other.propertyId);
		}

		@Override
		public int hashCode() {
			// Hashes the same two ids that equals compares, so views of one cell land in the same
			// map bucket.
			return Objects.hash(itemId, propertyId);
		}

		private IndexedContainer container() {
			return IndexedContainer.this;
		}
	}

	private static class PropertyValueChangeEvent extends EventObject implements Property.ValueChangeEvent {

		private PropertyValueChangeEvent(Property<?> source) {
			super(source);
		}

		@Override
		public Property getProperty() {
			// The source is the view that was written, equal to the one the listener was added
			// through.
			return (Property) getSource();
		}
	}

	private static class PropertySetChangeEvent extends EventObject implements Container.PropertySetChangeEvent {

		private PropertySetChangeEvent(Container source) {
			super(source);
		}

		@Override
		public Container getContainer() {
			return (Container) getSource();
		}
	}
}
