package com.vaadin.featurepack.ui;

import com.vaadin.flow.component.Component;

/**
 * Component whose children are added and removed through the component container methods.
 */
public abstract class AbstractComponentContainer extends AbstractComponent implements ComponentContainer {

    // Appends the component as the last child.
    public void addComponent(Component c) {
        ComponentContainer.super.add(c);
    }

    public void addComponents(Component... components) {
        for (Component c : components) {
            addComponent(c);
        }
    }

    public void removeComponent(Component c) {
        ComponentContainer.super.remove(c);
    }

    @Override
    public void replaceComponent(Component oldComponent, Component newComponent) {
        replace(oldComponent, newComponent);
    }
}
