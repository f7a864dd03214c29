package com.vaadin.featurepack.desktop;

import com.vaadin.featurepack.desktop.geometry.Point;

import java.io.Serializable;

/**
 * A component that supports having a Swing-based location.
 */
public interface HasLocation extends Serializable {

    /**
     * Sets the location for this component.
     *
     * @param p The desired location for this component
     */
    void setLocation(Point p);

    /**
     * Returns the Swing-based location for this component.
     *
     * @return the Swing-based location for this component
     */
    Point getLocation();
}
