/*
 * Holds an immutable width and height; GroupLayout reads the width for the horizontal axis and the
 * height for the vertical.
 */
package com.vaadin.featurepack.desktop.geometry;

import java.io.Serializable;

/**
 * A width and a height in pixels.
 */
public class Dimension implements Serializable {

    private final int width;
    private final int height;

    public Dimension(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
