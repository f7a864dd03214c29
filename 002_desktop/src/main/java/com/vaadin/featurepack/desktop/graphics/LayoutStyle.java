package com.vaadin.featurepack.desktop.graphics;

import com.vaadin.flow.component.Component;

import java.io.Serializable;

/**
 * Supplies spacing between two components and between a component and its container edge.
 * Positions are the SwingConstants sides NORTH, SOUTH, EAST and WEST; subclasses decide the pixel
 * values.
 */
public abstract class LayoutStyle implements Serializable {

    /**
     * The relationship the caller asks getPreferredGap to space for. An implementation may treat
     * INDENT differently only on some sides and fall back to another gap elsewhere.
     */
    public enum ComponentPlacement {
        /**
         * Indicates two components are related.
         */
        RELATED,
        /**
         * Indicates two components are not related.
         */
        UNRELATED,
        /**
         * Indicates the amount of space to place between two components. This
         * is to be used when the two components have the same size and you want
         * to line up the components at the edges, such as the amount to place
         * between a leading edge of two components when the trailing edges of
         * the two components line up.
         */
        INDENT
    }

    /**
     * Determines the preferred distance to place between <code>component1</code>
     * and <code>component2</code>.
     *
     * @throws NullPointerException     if either <code>component1</code>,
     *                                  <code>component2</code> or <code>type</code> is
     *                                  <code>null</code>
     */
    public abstract int getPreferredGap(Component component1, Component component2,
                                        ComponentPlacement type, int position, Component parentContainer);

    /**
     * Determines the preferred gap to place between <code>component</code>
     * and the container boundary <code>parent</code> on the specified side
     * (one of {@code NORTH}, {@code SOUTH}, {@code WEST} or
     * {@code EAST}).
     *
     * @param component the component
     * @param position the position; one of
     *                 {@code NORTH}, {@code SOUTH}, {@code WEST} or
     *                 {@code EAST}
     * @param parent the parent of {@code component}
     * @return the pref padding between {@code component} and the
     *         container boundary
     *
     * @throws NullPointerException if {@code component} is {@code null}
     */
    public abstract int getContainerGap(Component component, int position,
                                        Component parent);
}
