/*
 * Supplies fixed gap sizes for laying out Vaadin components, and leaves position validation and
 * indent lookup to subclasses. Both gap methods reject null components and call checkPosition
 * before computing anything. An INDENT request on the east or west side first asks getIndent and
 * uses its result only when it is positive. flipDirection gives subclasses the opposite side of a
 * position.
 */
package com.vaadin.featurepack.desktop.graphics;

import com.vaadin.flow.component.Component;

import java.io.Serializable;

import javax.swing.SwingConstants;

public abstract class AbstractVaadinLayoutStyle extends LayoutStyle implements Serializable {


    @Override
    public int getPreferredGap(Component component1, Component component2,
                               LayoutStyle.ComponentPlacement type, int position,
                               Component parentContainer) {
        if (component1 == null || component2 == null || type == null) {
            throw new NullPointerException();
        }
        checkPosition(position);
        // Indents are looked up only for horizontal sides; a NORTH or SOUTH indent, or a
        // non-positive getIndent result, falls through to the default gap.
        if (type == LayoutStyle.ComponentPlacement.INDENT &&
                (position == SwingConstants.EAST ||
                        position == SwingConstants.WEST)) {
            int indent = getIndent(component1, position);
            if (indent > 0) {
                return indent;
            }
        }
        // For example, UNRELATED gives 12, while RELATED, or INDENT without a positive indent,
        // gives 6.
        return (type == LayoutStyle.ComponentPlacement.UNRELATED) ? 12 : 6;
    }

    @Override
    public int getContainerGap(Component component, int position,
                               Component parentContainer) {
        if (component == null) {
            throw new NullPointerException();
        }
        checkPosition(position);
        // The container gap is 6 for every valid position.
        return 6;
    }

    /**
     * Returns the opposite side of the given position.
     */
    protected int flipDirection(int position) {
        switch (position) {
            case SwingConstants.NORTH:
                return SwingConstants.SOUTH;
            case SwingConstants.SOUTH:
                return SwingConstants.NORTH;
            case SwingConstants.EAST:
                return SwingConstants.WEST;
            case SwingConstants.WEST:
                return SwingConstants.EAST;
            // Any other value returns 0, or fails the assertion when assertions are enabled.
            default:
                assert false;
                return 0;
        }
    }

    /**
     * Verifies that the position passed in is one of SwingConstants.NORTH,
     * SwingConstants.SOUTH, SwingConstants.EAST or SwingConstants.WEST.
     */
    protected abstract void checkPosition(int position);

    /**
     * Returns the indent for the specified component and position.
     */
    protected abstract int getIndent(Component component, int position);
}
