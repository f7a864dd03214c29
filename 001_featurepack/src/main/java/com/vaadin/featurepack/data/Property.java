package com.vaadin.featurepack.data;

import java.io.Serializable;

/**
 * A single typed value that can be read, written and observed. Read-only status is the
 * property's own flag, separate from a Flow component's read-only state.
 */
public interface Property<T> extends Serializable {

	T getValue();

	void setValue(T newValue) throws Property.ReadOnlyException;

	Class<? extends T> getType();

	boolean isPropertyReadOnly();

	void setPropertyReadOnly(boolean newStatus);

	/**
	 * Thrown when a value is written to a read-only property.
	 */
	@SuppressWarnings("serial")
	class ReadOnlyException extends RuntimeException {

		public ReadOnlyException() {
		}
	}

	/**
	 * Shows the value of a property data source.
	 */
	interface Viewer extends Serializable {

		void setPropertyDataSource(Property newDataSource);

		Property getPropertyDataSource();
	}

	/**
	 * A viewer that also writes back to its property data source.
	 */
	interface Editor extends Viewer {
	}

	interface ValueChangeEvent extends Serializable {

		/**
		 * The property whose value changed, equal to the one the listener was added to.
		 */
		Property getProperty();
	}

	@FunctionalInterface
	interface ValueChangeListener extends Serializable {

		void valueChange(Property.ValueChangeEvent event);
	}

	interface ValueChangeNotifier extends Serializable {

		void addValueChangeListener(Property.ValueChangeListener listener);

		void removeValueChangeListener(Property.ValueChangeListener listener);
	}

	interface ReadOnlyStatusChangeEvent extends Serializable {
	}

	@FunctionalInterface
	interface ReadOnlyStatusChangeListener extends Serializable {

		void readOnlyStatusChange(Property.ReadOnlyStatusChangeEvent event);
	}

	interface ReadOnlyStatusChangeNotifier extends Serializable {

		void addReadOnlyStatusChangeListener(Property.ReadOnlyStatusChangeListener listener);

		void removeReadOnlyStatusChangeListener(Property.ReadOnlyStatusChangeListener listener);
	}
}
