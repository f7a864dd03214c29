/*
 * Declares what a layout must do for a Vaadin target component: add children with a constraint
 * object or a name, remove them, and report minimum, preferred and maximum sizes as Dimension
 * values. It also reports alignment on each axis, discards cached state through invalidateLayout,
 * and positions the target's children in layoutContainer.
 */
package com.vaadin.featurepack.desktop.layouts;

import com.vaadin.featurepack.desktop.geometry.Dimension;
import com.vaadin.flow.component.Component;

import java.io.Serializable;

/**
 * Management for layouts.
 */
public abstract interface LayoutManager extends Serializable {

    public void addLayoutComponent(
            final Component component,
            final Object constraints);

    public Dimension maximumLayoutSize(final Component target);

    public float getLayoutAlignmentX(final Component target);

    public float getLayoutAlignmentY(final Component target);

    public void invalidateLayout(final Component component);

    public void addLayoutComponent(
            final String name,
            final Component component);

    public void removeLayoutComponent(final Component component);

    public Dimension preferredLayoutSize(final Component component);

    public Dimension minimumLayoutSize(final Component component);

    public void layoutContainer(final Component component);

}
