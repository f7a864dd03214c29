/*
 * Combines FSizeable with HasSize and re-declares every sizing default to call FSizeable's
 * version. An implementing component therefore uses the cache and AbstractComponent routing rather
 * than HasSize's own defaults, and any clash between same-signature defaults is settled here once
 * instead of in each class.
 */
package com.vaadin.featurepack.server;

import com.vaadin.flow.component.HasSize;
import com.vaadin.flow.component.Unit;

public interface HasSizeable extends FSizeable, HasSize {

    public default float getFWidth() {
        return FSizeable.super.getFWidth();
    }

    public default float getFHeight() {
        return FSizeable.super.getFHeight();
    }

    public default Unit getWidthUnits() {
        return FSizeable.super.getWidthUnits();
    }

    public default Unit getHeightUnits() {
        return FSizeable.super.getHeightUnits();
    }

    /**
     * String sizes thus go through SizeWithUnit parsing and are cached, with an unparseable value
     * becoming -1 px.
     */
    public default void setHeight(final String height) {
        FSizeable.super.setHeight(height);
    }

    public default void setWidth(float width, Unit unit) {
        FSizeable.super.setWidth(width, unit);
    }

    public default void setHeight(float height, Unit unit) {
        FSizeable.super.setHeight(height, unit);
    }

    public default void setWidth(final String width) {
        FSizeable.super.setWidth(width);
    }

    public default void setSizeFull() {
        FSizeable.super.setSizeFull();
    }

    public default void setWidthFull() {
        FSizeable.super.setWidthFull();
    }

    public default void setHeightFull() {
        FSizeable.super.setHeightFull();
    }

    public default void setSizeUndefined() {
        FSizeable.super.setSizeUndefined();
    }

    public default void setWidthUndefined() {
        FSizeable.super.setWidthUndefined();
    }

    public default void setHeightUndefined() {
        FSizeable.super.setHeightUndefined();
    }
}
