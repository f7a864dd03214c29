/*
 * Pairs a location with a size, which GroupLayout hands to the bounds function once both axes are
 * placed; neither part is checked for null.
 */
package com.vaadin.featurepack.desktop.geometry;

import java.io.Serializable;

/**
 * A location and a size in pixels.
 */
public class Rectangle implements Serializable {

    private final Point location;
    private final Dimension size;

    public Rectangle(Point location, Dimension size) {
        this.location = location;
        this.size = size;
    }

    public Point getLocation() {
        return location;
    }

    public Dimension getSize() {
        return size;
    }
}
