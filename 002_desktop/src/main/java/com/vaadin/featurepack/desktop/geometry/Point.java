/*
 * Holds an immutable x and y; GroupLayout builds one per component from the origins placed on each
 * axis.
 */
package com.vaadin.featurepack.desktop.geometry;

import java.io.Serializable;

/**
 * A location in pixels.
 */
public class Point implements Serializable {

    private final int x;
    private final int y;

    public Point(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }
}
