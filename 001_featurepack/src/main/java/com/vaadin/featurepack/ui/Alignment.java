package com.vaadin.featurepack.ui;

import java.io.Serializable;

/**
 * Alignment of a component in its place in a layout. Ordered layouts lay their children out in a
 * row, so they apply the vertical part; each child takes only the width it needs or, when
 * expanded, all of its share, which leaves the horizontal part nothing to move.
 */
public final class Alignment implements Serializable {

    public static final Alignment TOP_LEFT = new Alignment("flex-start");
    public static final Alignment TOP_CENTER = new Alignment("flex-start");
    public static final Alignment TOP_RIGHT = new Alignment("flex-start");
    public static final Alignment MIDDLE_LEFT = new Alignment("center");
    public static final Alignment MIDDLE_CENTER = new Alignment("center");
    public static final Alignment MIDDLE_RIGHT = new Alignment("center");
    public static final Alignment BOTTOM_LEFT = new Alignment("flex-end");
    public static final Alignment BOTTOM_CENTER = new Alignment("flex-end");
    public static final Alignment BOTTOM_RIGHT = new Alignment("flex-end");

    // CSS align-self value of the vertical part.
    private final String alignSelf;

    private Alignment(String alignSelf) {
        this.alignSelf = alignSelf;
    }

    String getAlignSelf() {
        return alignSelf;
    }
}
