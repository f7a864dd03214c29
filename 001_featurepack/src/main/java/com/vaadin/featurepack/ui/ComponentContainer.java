package com.vaadin.featurepack.ui;

import com.vaadin.flow.component.Component;

/**
 * Container of components that can replace one child with another.
 */
public interface ComponentContainer extends HasComponents {

    void replaceComponent(Component oldComponent, Component newComponent);
}
