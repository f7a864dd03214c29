package com.vaadin.featurepack.desktop;

import com.vaadin.featurepack.desktop.layouts.AbstractLayout;

import java.io.Serializable;

/**
 * A component that supports having a Swing-based layout manager.
 */
public interface HasLayout extends Serializable {

    /**
     * Sets the layout for this component.
     *
     * @param layout the Swing-base layout for this component
     */
    void setLayout(AbstractLayout layout);

    /**
     * Returns the Swing-base layout for this component.
     *
     * @return the Swing-based layout for this component
     */
    AbstractLayout getLayout();
}
