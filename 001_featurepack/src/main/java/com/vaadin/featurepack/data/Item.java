package com.vaadin.featurepack.data;

import java.io.Serializable;
import java.util.Collection;

/**
 * A set of properties identified by property ids.
 */
public interface Item extends Serializable {

	/**
	 * The property with the given id, or null if the item has none.
	 */
	Property getItemProperty(Object id);

	Collection<?> getItemPropertyIds();

	interface PropertySetChangeEvent extends Serializable {
	}

	@FunctionalInterface
	interface PropertySetChangeListener extends Serializable {

		void itemPropertySetChange(Item.PropertySetChangeEvent event);
	}

	interface PropertySetChangeNotifier extends Serializable {

		void addPropertySetChangeListener(Item.PropertySetChangeListener listener);

		void removePropertySetChangeListener(Item.PropertySetChangeListener listener);
	}
}
