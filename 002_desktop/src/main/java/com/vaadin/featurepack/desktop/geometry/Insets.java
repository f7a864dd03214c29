/*
 * Holds four mutable edge widths; GroupLayout subtracts left and right from the width and top and
 * bottom from the height.
 */
package com.vaadin.featurepack.desktop.geometry;

import java.io.Serializable;

/**
 * The borders of a container in pixels.
 */
public class Insets implements Serializable {

    public int top;
    public int left;
    public int bottom;
    public int right;

    /**
     * Arguments run top, left, bottom, right, not clockwise.
     */
    public Insets(int top, int left, int bottom, int right) {
        this.top = top;
        this.left = left;
        this.bottom = bottom;
        this.right = right;
    }
}
