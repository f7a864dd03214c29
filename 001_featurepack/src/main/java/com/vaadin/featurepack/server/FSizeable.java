/*
 * Gives components one sizing API. When the object is an AbstractComponent, width and height calls
 * go straight to that class. Otherwise each setter stores a SizeWithUnit in component data under
 * "component-cachedWidth" or "component-cachedHeight", writes the CSS size to the element style,
 * and marks FAbstractClientConnector instances dirty. Getters read that cache back and report -1
 * and PIXELS when nothing was stored. String setters parse with SizeWithUnit.parseStringSize, and
 * the full and undefined shortcuts all end in the two float setters. An implementer that is not an
 * AbstractComponent must be both a Component and a HasSize, or the casts throw ClassCastException.
 */
package com.vaadin.featurepack.server;

import com.vaadin.featurepack.ui.AbstractComponent;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.ComponentUtil;
import com.vaadin.flow.component.HasSize;
import com.vaadin.flow.component.Unit;

import java.io.Serializable;

public interface FSizeable extends Serializable {

    default float getFWidth() {
        if (this instanceof AbstractComponent) {
            return ((AbstractComponent) this).getWidth();
        }
        // With no cached entry the width reads as -1, the same value setWidthUndefined stores.
        SizeWithUnit size = (SizeWithUnit) ComponentUtil.getData((Component) this,
                "component-cachedWidth");
        return size == null ? -1.0F : size.getSize();
    }

    default float getFHeight() {
        if (this instanceof AbstractComponent) {
            return ((AbstractComponent) this).getHeight();
        }
        SizeWithUnit size = (SizeWithUnit) ComponentUtil.getData((Component) this,
                "component-cachedHeight");
        return size == null ? -1.0F : size.getSize();
    }

    /**
     * Unlike getFWidth, this reads only the cached entry, even for an AbstractComponent, and
     * returns PIXELS when there is no entry.
     */
    default Unit getWidthUnits() {
        SizeWithUnit size = (SizeWithUnit) ComponentUtil.getData((Component) this,
                "component-cachedWidth");
        return size == null ? Unit.PIXELS : size.getUnit();
    }

    default Unit getHeightUnits() {
        SizeWithUnit size = (SizeWithUnit) ComponentUtil.getData((Component) this,
                "component-cachedHeight");
        return size == null ? Unit.PIXELS : size.getUnit();
    }

    /**
     * Sets the height of this Component. If there already is a height set on the Component, then this should override that previously set value.
     * If an invalid String is passed, then the height is removed, as with {@link #setHeightUndefined()}.
     *
     * NOTE: For an {@link AbstractComponent} this ends up in
     * {@link AbstractComponent#setHeight(float, Unit)}, which in turn wipes out any previously set height.
     * @param height A String representation of the height of the Component. Must be a number followed by a CSS unit value,
     *               for example "20px" or "50%" etc
     */
    default void setHeight(final String height) {
        SizeWithUnit size = SizeWithUnit.parseStringSize(height);
        if (size != null) {
            setHeight(size.getSize(), size.getUnit());
        } else {
            setHeight(-1.0F, Unit.PIXELS);
        }
    }

    default void setWidth(float width, Unit unit) {
        if (this instanceof AbstractComponent) {
            ((AbstractComponent) this).setWidth(width, unit);
        } else {
            // The null check runs before the cache write, so a null unit leaves both the stored
            // size and the style unchanged.
            if (unit == null) {
                throw new IllegalArgumentException("Unit can not be null");
            }
            // The value is cached before styling so that getFWidth and getWidthUnits report
            // exactly the float and unit passed in, for example 100 and PERCENTAGE after
            // setWidthFull, without re-parsing the CSS string.
            ComponentUtil.setData((Component) this,
                    "component-cachedWidth", new SizeWithUnit(width, unit));
            ((HasSize) this).getElement().getStyle()
                    .setWidth(HasSize.getCssSize(width, unit));
            ((HasSize) this).getElement().removeAttribute("data-width-full");
            // Only connectors of this type are marked dirty; other components rely on the element
            // style change alone.
            if (this instanceof FAbstractClientConnector) {
                ((FAbstractClientConnector) this).markAsDirty();
            }
        }
    }

    default void setHeight(float height, Unit unit) {
        if (this instanceof AbstractComponent) {
            ((AbstractComponent) this).setHeight(height, unit);
        } else {
            if (unit == null) {
                throw new IllegalArgumentException("Unit can not be null");
            }
            ComponentUtil.setData((Component) this,
                    "component-cachedHeight", new SizeWithUnit(height, unit));

            ((HasSize) this).getElement().getStyle()
                    .setHeight(HasSize.getCssSize(height, unit));
            ((HasSize) this).getElement().removeAttribute("data-height-full");
            if (this instanceof FAbstractClientConnector) {
                ((FAbstractClientConnector) this).markAsDirty();
            }
        }
    }

    default void setWidth(final String width) {
        SizeWithUnit size = SizeWithUnit.parseStringSize(width);
        if (size != null) {
            setWidth(size.getSize(), size.getUnit());
        } else {
            setWidth(-1.0F, Unit.PIXELS);
        }
    }

    default void setSizeFull() {
        // Each axis goes through its own float setter, so a dirty connector is marked twice and
        // each axis keeps its own cache entry.
        setWidth(100, Unit.PERCENTAGE);
        setHeight(100, Unit.PERCENTAGE);
    }

    default void setWidthFull() {
        setWidth(100, Unit.PERCENTAGE);
    }

    default void setHeightFull() {
        setHeight(100, Unit.PERCENTAGE);
    }

    default void setSizeUndefined() {
        setWidthUndefined();
        setHeightUndefined();
    }

    default void setWidthUndefined() {
        setWidth(-1.0F, Unit.PIXELS);
    }

    default void setHeightUndefined() {
        setHeight(-1.0F, Unit.PIXELS);
    }
}
