package com.vaadin.featurepack.data;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;

/**
 * A set of items sharing the same properties, identified by item ids.
 */
public interface Container extends Serializable {

	/**
	 * The item with the given id, or null if the container has none.
	 */
	Item getItem(Object itemId);

	Collection<?> getContainerPropertyIds();

	Collection<?> getItemIds();

	/**
	 * The property of the given item, or null if the item or the property is unknown.
	 */
	Property getContainerProperty(Object itemId, Object propertyId);

	Class<?> getType(Object propertyId);

	int size();

	boolean containsId(Object itemId);

	/**
	 * Adds an item with the given id; null if the id is already in the container.
	 */
	Item addItem(Object itemId) throws UnsupportedOperationException;

	/**
	 * Adds an item with a generated id and returns the id.
	 */
	Object addItem() throws UnsupportedOperationException;

	boolean removeItem(Object itemId) throws UnsupportedOperationException;

	boolean addContainerProperty(Object propertyId, Class<?> type, Object defaultValue)
			throws UnsupportedOperationException;

	boolean removeContainerProperty(Object propertyId) throws UnsupportedOperationException;

	boolean removeAllItems() throws UnsupportedOperationException;

	/**
	 * A container whose items have positions.
	 */
	interface Indexed extends Container {

		int indexOfId(Object itemId);

		/**
		 * The ids from startIndex on, at most numberOfItems of them; fewer at the end of the
		 * container.
		 */
		List<?> getItemIds(int startIndex, int numberOfItems);
	}

	interface Sortable extends Container {

		/**
		 * Orders the items by the given properties, each ascending or descending.
		 */
		void sort(Object[] propertyId, boolean[] ascending);
	}

	interface Viewer extends Serializable {

		void setContainerDataSource(Container newDataSource);

		Container getContainerDataSource();
	}

	interface ItemSetChangeEvent extends Serializable {

		Container getContainer();
	}

	@FunctionalInterface
	interface ItemSetChangeListener extends Serializable {

		void containerItemSetChange(Container.ItemSetChangeEvent event);
	}

	interface ItemSetChangeNotifier extends Serializable {

		void addItemSetChangeListener(Container.ItemSetChangeListener listener);

		void removeItemSetChangeListener(Container.ItemSetChangeListener listener);
	}

	interface PropertySetChangeEvent extends Serializable {

		Container getContainer();
	}

	@FunctionalInterface
	interface PropertySetChangeListener extends Serializable {

		void containerPropertySetChange(Container.PropertySetChangeEvent event);
	}

	interface PropertySetChangeNotifier extends Serializable {

		void addPropertySetChangeListener(Container.PropertySetChangeListener listener);

		void removePropertySetChangeListener(Container.PropertySetChangeListener listener);
	}
}
