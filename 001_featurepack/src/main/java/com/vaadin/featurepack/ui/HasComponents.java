package com.vaadin.featurepack.ui;

/**
 * Flow's HasComponents for the classic components. A component whose parent is one of these gets
 * the parent from getFParent().
 */
public interface HasComponents extends com.vaadin.flow.component.HasComponents {
}
