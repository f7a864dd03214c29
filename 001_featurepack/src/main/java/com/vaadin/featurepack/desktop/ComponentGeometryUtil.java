package com.vaadin.featurepack.desktop;

import com.vaadin.featurepack.desktop.geometry.Dimension;
import com.vaadin.featurepack.desktop.geometry.Insets;
import com.vaadin.featurepack.desktop.geometry.Point;
import com.vaadin.featurepack.desktop.geometry.Rectangle;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.HasSize;

import java.io.Serializable;

/**
 * Provides support for sizing and locating swing components
 *
 */
public class ComponentGeometryUtil implements Serializable {

    private ComponentGeometryUtil() {
    }

    /**
     * Sets the size of the component to size
     *
     * @param size the desired size of the component
     */
    public static void setSize(Component component, Dimension size) {
        ((HasSize) component).setWidth(formatCSSPixelValue(size.getWidth()));
        ((HasSize) component).setHeight(formatCSSPixelValue(size.getHeight()));
    }

    /**
     * Sets the size to the provided width and height
     *
     * @param width the desired width of the component
     * @param height the desired height of the component
     */
    public static void setSize(Component component, int width, int height) {
        setSize(component, new Dimension(width, height));
    }

    /**
     * Returns the current size of the component
     *
     * @return the current size in the componen
     */
    public static Dimension getSize(Component component) {
        // Width and height must both be whole-pixel values such as "120px"; an unset size or a
        // value like "100%" makes parsing throw. The component must implement HasSize, else the
        // cast fails.
        return new Dimension(
                parseCSSPixelValue(((HasSize) component).getWidth()),
                parseCSSPixelValue(((HasSize) component).getHeight()));
    }

    /**
     * Sets the minimum size for the component
     *
     * @param size the minimum size the component can have
     */
    public static void setMinimumSize(Component component, Dimension size) {
        ((HasSize) component).setMinWidth(formatCSSPixelValue(size.getWidth()));
        ((HasSize) component).setMinHeight(formatCSSPixelValue(size.getHeight()));
    }

    /**
     * Returns the minimum size for the component
     *
     * @return the minimum size for the component
     */
    public static Dimension getMinimumSize(Component component) {
        String minWidth = ((HasSize) component).getMinWidth();
        String minHeight = ((HasSize) component).getMinHeight();
        Dimension result = null;
        // Null unless both minimums are set; a single side on its own is not reported.
        if (minWidth != null && minHeight != null) {
            result = new Dimension(parseCSSPixelValue(minWidth),
                    parseCSSPixelValue(minHeight));
        }
        return result;
    }

    /**
     * Sets the maximum size for the component. A null size makes the
     * component full size instead.
     *
     * @param size the maximum size the component can have
     */
    public static void setMaximumSize(Component component, Dimension size) {

        // A null size sets width and height to full, not max-width and max-height, and leaves any
        // earlier maximum in place.
        if (size == null) {
            ((HasSize) component).setSizeFull();
        } else {
            ((HasSize) component).setMaxWidth(formatCSSPixelValue(size.getWidth()));
            ((HasSize) component).setMaxHeight(formatCSSPixelValue(size.getHeight()));
        }
    }

    /**
     * Returns the maximum size for the component
     *
     * @return the maximum size for the component
     */
    public static Dimension getMaximumSize(Component component) {
        String maxWidth = ((HasSize) component).getMaxWidth();
        String maxHeight = ((HasSize) component).getMaxHeight();
        Dimension result = null;
        // Same rule as the minimum: null unless both maxima are set.
        if (maxWidth != null && maxHeight != null) {
            result = new Dimension(
                    parseCSSPixelValue(((HasSize) component).getMaxWidth()),
                    parseCSSPixelValue(((HasSize) component).getMaxHeight()));
        }
        return result;
    }

    /**
     * Set the preferred size of the component.
     *
     * @param size the new preferred size of the component
     *
     */
    public static void setPreferredSize(Component component, Dimension size) {
        if (size != null) {
            // The attribute marks that a preferred size exists; getPreferredSize checks it instead
            // of the two custom properties.
            component.getElement().setAttribute("has-preferred-size", "");

            component.getStyle().set("--vfp-preferred-width", formatCSSPixelValue(size.getWidth()));
            component.getStyle().set("--vfp-preferred-height", formatCSSPixelValue(size.getHeight()));
        } else {
            component.getElement().removeAttribute("has-preferred-size");

            // Clearing removes the marker and both properties together, so they stay in step.
            component.getStyle().remove("--vfp-preferred-width");
            component.getStyle().remove("--vfp-preferred-height");
        }

    }

    public static void resetToPreferredSizes(Component component) {
        // TODO
    }

    /**
     * Returns the preferred size of this component. The preferred size is
     * <em>NOT</em> the size that the component is currently being displayed at.
     * The value returned by this method is how big the component <b>should</b>
     * be depending on its data provided that it is granted all the space that
     * it requests
     *
     * @return a Dimension object indicating this component's preferred size,
     *         or null if none has been set
     *
     */
    public static Dimension getPreferredSize(Component component) {
        Dimension result = null;
        // Null when no preferred size has been set; a preferred 250 by 30 is stored as "250px" and
        // "30px" and read back as 250 and 30.
        if (component.getElement().hasAttribute("has-preferred-size")) {
            result = new Dimension(
                    parseCSSPixelValue(component.getStyle().get("--vfp-preferred-width")),
                    parseCSSPixelValue(component.getStyle().get("--vfp-preferred-height")));
        }
        return result;
    }

    /**
     * Moves this component so that its top-left corner is at the given point.
     *
     * @param p the new location of this component
     */
    public static void setLocation(Component component, Point p) {
        // Components that track their own location take precedence over the left and top styles.
        if (component instanceof HasLocation) {
            ((HasLocation) component).setLocation(p);
            return;
        }
        component.getStyle().set("left", formatCSSPixelValue(p.getX()));
        component.getStyle().set("top", formatCSSPixelValue(p.getY()));
    }

    /**
     * Moves this component so that its top-left corner is at x and y.
     *
     * @param x the new x-coordinate of the component
     * @param y the new y-coordinate of the component
     */
    public static void setLocation(Component component, int x, int y) {
        setLocation(component, new Point(x, y));
    }

    /**
     * Returns the location of this component in the form of a point specifying the components top-left corner. The location
     * will be relative to the the parent's coordinate space.
     *
     * @return An instance of Point representing the top-left corner of the
     * components bounds in the coordinate space of the component's parent
     * @see #setLocation(Component, Point)
     */
    public static Point getLocation(Component component) {
        if (component instanceof HasLocation) {
            return ((HasLocation) component).getLocation();
        }
        // Throws if left or top has not been set in pixels.
        return new Point(parseCSSPixelValue(component.getElement().getStyle().get("left")),
                parseCSSPixelValue(component.getElement().getStyle().get("top")));

    }

    /**
     * Moves and resizes this component to conform to the new bounding
     * rectangle r. The size specified by r defines the size of this component.
     */
    public static void setBounds(Component component, Rectangle r) {
        setSize(component, r.getSize());
        setLocation(component, r.getLocation());
    }

    public static void setBounds(Component component, int x, int y, int width, int height) {
        setSize(component, new Dimension(width, height));
        setLocation(component, new Point(x, y));
    }

    /**
     * Returns the bounds of this component in the form of a Rectangle object.
     * The bounds specify this component's width, height, and location relative
     * to its parent.
     */
    public static Rectangle getBounds(Component component) {
        return new Rectangle(getLocation(component), getSize(component));
    }

    public static String formatCSSPixelValue(int value) {
        // 36 becomes "36px"; a negative value such as -5 gives "-5px".
        return value + "px";
    }

    public static int parseCSSPixelValue(String value) {
        // Strips every "px" and parses the rest as an int: "36px" gives 36, while "12.5px" or
        // "auto" throw NumberFormatException and null throws NullPointerException.
        return Integer.parseInt(value.replaceAll("px", ""));
    }

    public static int getBaseline(Component component, int width, int height) {

        return -1;

    }

    public static int getBaseline(Component component, Dimension dimension) {

        return -1;

    }

    public static java.awt.Component.BaselineResizeBehavior getBaselineResizeBehavior(Component component) {
        throw new RuntimeException("TODO");

    }

    public static Insets getInsets(Component component) {
        // Only containers report their own insets; every other component counts as having none.
        if (component instanceof AbstractContainer) {
            return ((AbstractContainer) component).getInsets();

        }
        return new Insets(0, 0, 0, 0);
    }

}
