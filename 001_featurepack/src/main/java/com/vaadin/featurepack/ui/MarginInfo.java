package com.vaadin.featurepack.ui;

import java.io.Serializable;

/**
 * The sides of a layout that have a margin.
 */
public class MarginInfo implements Serializable {

    private final boolean vertical;
    private final boolean horizontal;

    /**
     * @param vertical
     *            margins at the top and the bottom
     * @param horizontal
     *            margins at the left and the right
     */
    public MarginInfo(boolean vertical, boolean horizontal) {
        this.vertical = vertical;
        this.horizontal = horizontal;
    }

    boolean hasVertical() {
        return vertical;
    }

    boolean hasHorizontal() {
        return horizontal;
    }
}
