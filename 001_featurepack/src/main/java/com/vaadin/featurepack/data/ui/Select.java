/*
 * Gives a Flow component select behaviour by forwarding nearly every call to helper objects stored
 * on the component itself. Container, item, selection, caption and icon calls go to an
 * FAbstractSelect kept under one ComponentUtil data key. Validation and read-only listener calls
 * go to the FAbstractField that Field keeps under a different key, so the two helpers are separate
 * objects on the same component. Both are created lazily on first use, and the casts to Component
 * mean the implementing class must be a Component. Only getItemIdByItem and getContainerProperty
 * compute a result here, from getItemIds and getItem.
 */
package com.vaadin.featurepack.data.ui;

import com.vaadin.featurepack.data.Container;
import com.vaadin.featurepack.data.Item;
import com.vaadin.featurepack.data.Property;
import com.vaadin.featurepack.data.Validator;
import com.vaadin.featurepack.data.util.IndexedContainer;
import com.vaadin.featurepack.server.Resource;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.ComponentUtil;

import java.io.Serializable;
import java.util.Collection;

/**
 * Because the type argument is fixed to Object, the inherited Field.getType resolves Field<Object>
 * for any implementing class and returns Object.class.
 */
public interface Select extends Field<Object>, Property.ReadOnlyStatusChangeListener, Property.ReadOnlyStatusChangeNotifier,
								Container, Container.Viewer, Container.PropertySetChangeListener, Container.PropertySetChangeNotifier, Container.ItemSetChangeNotifier, Container.ItemSetChangeListener,
								Serializable {

	
	/**
	 * Returns the one select binding for this component, creating it on the first call; later
	 * calls read it back from the component's data map.
	 */
	default FAbstractSelect getFAbstractSelect() {
		// The key differs from Field's FAbstractField key, so select state and field state never
		// overwrite each other.
		FAbstractSelect binding = (FAbstractSelect) ComponentUtil.getData((Component) this, "FeaturePack.DataBinding.FAbstractSelect");
		if (binding == null) {
			binding = new FAbstractSelect((Component) this);
			ComponentUtil.setData((Component) this, "FeaturePack.DataBinding.FAbstractSelect", binding);
			// The binding is stored before this call, so any lookup made while the default
			// container is attached finds this instance instead of building another. A new select
			// therefore starts with an empty IndexedContainer until setContainerDataSource
			// replaces it.
			binding.setContainerDataSource(new IndexedContainer());
		}
		return binding;
	}

	
	/**
	 * Validation runs on the field binding, while getValue and setValue below read and write the
	 * select binding.
	 */
	@Override
	default void validate() throws Validator.InvalidValueException {
		this.getFAbstractField().validate();
	}
	
	
	@Override
	default Object getValue() {
		return this.getFAbstractSelect().getValue();
	}


	@Override
	default void setValue(Object newValue) throws Property.ReadOnlyException {
		this.getFAbstractSelect().setValue(newValue);
	}


	/**
	 * Read-only listeners and events are routed to the field binding, which holds the read-only
	 * state.
	 */
	@Override
	default void readOnlyStatusChange(Property.ReadOnlyStatusChangeEvent event) {
		this.getFAbstractField().readOnlyStatusChange(event);
	}


	@Override
	default void addReadOnlyStatusChangeListener(Property.ReadOnlyStatusChangeListener listener) {
		this.getFAbstractField().addReadOnlyStatusChangeListener(listener);
	}

	
	@Override
	default void removeReadOnlyStatusChangeListener(Property.ReadOnlyStatusChangeListener listener) {
		this.getFAbstractField().removeReadOnlyStatusChangeListener(listener);
	}

	
	@Override
	default Item getItem(Object itemId) {
		return this.getFAbstractSelect().getItem(itemId);
	}

	
	@Override
	default Collection<?> getContainerPropertyIds() {
		return this.getFAbstractSelect().getContainerPropertyIds();
	}

	
	@Override
	default Collection<?> getItemIds() {
		return this.getFAbstractSelect().getItemIds();
	}

	/**
	 * Finds an item's ID by a linear scan: for each ID it fetches the item and compares it with
	 * equals. The first match wins, and null is returned when nothing matches, so with 1,000 items
	 * a miss costs 1,000 getItem calls.
	 */
	@Deprecated
	default Object getItemIdByItem(Item item) {
		return this.getFAbstractSelect().getItemIds().stream()
				.filter(i -> this.getItem(i).equals(item)).findFirst()
				.orElse(null);
	}

	default boolean isMultiSelect() {
		return this.getFAbstractSelect().isMultiSelect();
	}
	
	default void setMultiSelect(boolean multiSelect) {
		this.getFAbstractSelect().setMultiSelect(multiSelect);
	}
	
	
	/**
	 * Resolves a single cell in two steps, first the item by ID and then that item's property by
	 * property ID.
	 */
	@Override
	default Property getContainerProperty(Object itemId, Object propertyId) {
		Item item = this.getItem(itemId);
		// An unknown item ID yields null instead of an exception; an unknown property ID is left
		// to Item.getItemProperty.
		return item == null ? null : item.getItemProperty(propertyId);
	}

	
	@Override
	default Class<?> getType(Object propertyId) {
		return this.getFAbstractSelect().getType(propertyId);
	}

	
	@Override
	default int size() {
		return this.getFAbstractSelect().size();
	}

	
	@Override
	default boolean containsId(Object itemId) {
		return this.getFAbstractSelect().containsId(itemId);
	}

	
	@Override
	default Item addItem(Object itemId) throws UnsupportedOperationException {
		return this.getFAbstractSelect().addItem(itemId);
	}

	default Object addItem() throws UnsupportedOperationException {
		return this.getFAbstractSelect().addItem();
	}

	default void select(Object itemId) {
		this.getFAbstractSelect().select(itemId);
	}
	
	
	@Override
	default boolean removeItem(Object itemId) throws UnsupportedOperationException {
		return this.getFAbstractSelect().removeItem(itemId);
	}

	
	@Override
	default boolean addContainerProperty(Object propertyId,Class<?> type,Object defaultValue) throws UnsupportedOperationException {
		return this.getFAbstractSelect().addContainerProperty(propertyId, type, defaultValue);
	}

	
	@Override
	default boolean removeContainerProperty(Object propertyId) {
		return this.getFAbstractSelect().removeContainerProperty(propertyId);
	}

	
	@Override
	default boolean removeAllItems() throws UnsupportedOperationException {
		return this.getFAbstractSelect().removeAllItems();
	}

	
	/**
	 * Swapping the container replaces the IndexedContainer created in getFAbstractSelect. The
	 * item, property and size calls above all read whatever container the select binding holds
	 * now.
	 */
	@Override
	default void setContainerDataSource(Container newDataSource) {
		this.getFAbstractSelect().setContainerDataSource(newDataSource);
	}

	default Container getContainerDataSource() {
		return this.getFAbstractSelect().getContainerDataSource();
	}

	
	@Override
	default void containerPropertySetChange(Container.PropertySetChangeEvent event) {
		this.getFAbstractSelect().containerPropertySetChange(event);
	}

	
	@Override
	default void addPropertySetChangeListener(Container.PropertySetChangeListener listener) {
		this.getFAbstractSelect().addPropertySetChangeListener(listener);
	}

	
	@Override
	default void removePropertySetChangeListener(Container.PropertySetChangeListener listener) {
		this.getFAbstractSelect().removePropertySetChangeListener(listener);
	}

	
	@Override
	default void addItemSetChangeListener(Container.ItemSetChangeListener listener) {
		this.getFAbstractSelect().addItemSetChangeListener(listener);
	}

	
	@Override
	default void removeItemSetChangeListener(Container.ItemSetChangeListener listener) {
		this.getFAbstractSelect().removeItemSetChangeListener(listener);
	}

	
	@Override
	default void containerItemSetChange(Container.ItemSetChangeEvent event) {
		this.getFAbstractSelect().containerItemSetChange(event);
	}

	
	/**
	 * New-item, null-selection, caption and icon settings are kept only in the select binding, so
	 * each component keeps its own values.
	 */
	default boolean isNewItemsAllowed() {
		return this.getFAbstractSelect().isNewItemsAllowed();
	}

	default void setNewItemsAllowed(boolean allowNewOptions) {
		this.getFAbstractSelect().setNewItemsAllowed(allowNewOptions);
	}
	
	default void setNullSelectionAllowed(boolean nullSelectionAllowed) {
		this.getFAbstractSelect().setNullSelectionAllowed(nullSelectionAllowed);
	}
	
	default boolean isNullSelectionAllowed() {
		return this.getFAbstractSelect().isNullSelectionAllowed();
	}
	
	default void setNullSelectionItemId(Object nullSelectionItemId) {
		this.getFAbstractSelect().setNullSelectionItemId(nullSelectionItemId);
	}
	
	default Object getNullSelectionItemId() {
		return this.getFAbstractSelect().getNullSelectionItemId();
	}
	
	default void setItemCaptionPropertyId(Object propertyId) {
		this.getFAbstractSelect().setItemCaptionPropertyId(propertyId);
	}

	default Object getItemCaptionPropertyId() {
		return this.getFAbstractSelect().getItemCaptionPropertyId();
	}

	default void setItemIcon(Object itemId,Resource icon) {
		this.getFAbstractSelect().setItemIcon(itemId, icon);
	}
		
	default Resource getItemIcon(Object itemId) {
		return this.getFAbstractSelect().getItemIcon(itemId);
	}
	
	default Object getItemIconPropertyId() {
		return this.getFAbstractSelect().getItemIconPropertyId();
	}

	default void setItemIconPropertyId(Object propertyId) {
		this.getFAbstractSelect().setItemIconPropertyId(propertyId);
	}
	
	/**
	 * The caption comes from the select binding, which also holds the caption mode and caption
	 * property ID set through the methods around this one.
	 */
	default String getItemCaption(Object itemId) {
		return this.getFAbstractSelect().getItemCaption(itemId);
	}

	default void setItemCaptionMode(FAbstractSelect.ItemCaptionMode mode) {
		this.getFAbstractSelect().setItemCaptionMode(mode);
	}
	
	default FAbstractSelect.ItemCaptionMode getItemCaptionMode() {
		return this.getFAbstractSelect().getItemCaptionMode();
	}

}
