package com.vaadin.featurepack.server;

import com.vaadin.flow.component.Unit;

import java.io.Serializable;

/**
 * Interface for objects whose width and height can be set and queried.
 * <p>
 * Dimension measures in this class are currently <strong>CSS
 * versions 2.1 compatible</strong>.
 * <p>
 * For a more detailed information on the sizing model, see the <a
 * href="http://www.w3.org/TR/CSS21/box.html">CSS 2.1
 * specification</a>.
 * <p>
 *
 * @see <a href="http://www.w3.org/TR/CSS21/syndata.html#value-def-length">CSS
 * 2.1 &lt;length&gt;</a>
 * @see <a href="http://www.w3.org/TR/CSS21/visudet.html#propdef-height">CSS
 * 2.1 height property</a>
 * @see <a href="http://www.w3.org/TR/CSS21/visudet.html#propdef-width">CSS
 * 2.1 width property</a>
 */
@Deprecated
public interface Sizeable extends Serializable {

    /**
     * Value to signify that the size requirements are undefined and the
     * component will be sized according to it's contents.
     */
    @Deprecated
    public static final float SIZE_UNDEFINED = -1;

    /**
     * Gets the current width of the object.
     *
     * @return <code>SIZE_UNDEFINED</code> if the width of the object is
     * undefined, in which case the widget tries to adjust itself to
     * the size of its contents.
     */
    public float getWidth();

    /**
     * Gets the current height of the object.
     *
     * @return <code>SIZE_UNDEFINED</code> if the height of the object is
     * undefined, in which case the widget tries to adjust itself to
     * the size of its contents.
     */
    public float getHeight();

    /**
     * Gets the unit in which the width is given.
     *
     * @return the unit of the width
     */
    public Unit getWidthUnits();

    /**
     * Gets the unit in which the height is given.
     *
     * @return the unit of the height
     */
    public Unit getHeightUnits();

    /**
     * Sets the height of the object. This does not, and should not, modify the
     * undefined state of the object dimension, but only the actual size of the
     * object. The sizes set using this method are used as a guidelines, and the
     * implementation may choose the used sizes smaller, e.g. if the UI window
     * cannot be made larger than the screen.
     * <p>
     * Use <code>SIZE_UNDEFINED</code> as the size to "clear" size, which will
     * reset the dimension to its default state where the content of the object
     * is simply visible.
     * </p>
     *
     * @param height The new height of the component. Must be valid CSS value
     *               usually in pixels or percentage of available screen size
     */
    public void setHeight(String height);

    /**
     * Set the size of this component.
     * <p>
     * Note that {@code HasSize} is an interface and components implementing the
     * interface may impose limits on what values are acceptable.
     * </p>
     *
     * @param width  The new width of the component
     * @param unit   The unit to be used for the width
     */
    public void setWidth(float width, Unit unit);

    /**
     * Set the size of this component.
     * <p>
     * Note that {@code HasSize} is an interface and components implementing the
     * interface may impose limits on what values are acceptable.
     * </p>
     *
     * @param height The new height of the component
     * @param unit   The unit to be used for the height
     */
    public void setHeight(float height, Unit unit);

    /**
     * Sets the width of the object. This does not, and should not, modify the
     * undefined state of the object dimension, but only the actual size of the
     * object. The sizes set using this method are used as a guidelines, and the
     * implementation may choose the used sizes smaller, e.g. if the UI window
     * cannot be made larger than the screen.
     * <p>
     * Use <code>SIZE_UNDEFINED</code> as the size to "clear" size, which will
     * reset the dimension to its default state where the content of the object
     * is simply visible.
     * </p>
     *
     * @param width The new width of the component. Must be valid CSS value
     *              usually in pixels or percentage of available screen size
     */
    public void setWidth(String width);

    /**
     * Shortcut for setting both {@link #setWidth(String)} and
     * {@link #setHeight(String)} to 100%.
     *
     */
    public void setSizeFull();

    /**
     * Shortcut for setting {@link #setWidth(String)} to 100%.
     *
     */
    public void setWidthFull();

    /**
     * Shortcut for setting {@link #setHeight(String)} to 100%.
     *
     */
    public void setHeightFull();

    /**
     * Set both {@code setWidthUndefined()} and
     * {@code setHeightUndefined()}.
     */
    public void setSizeUndefined();

    /**
     * Removes component's width, making the component's width undefined. The
     * actual width depends on component's content and possible parent's
     * requirements.
     */
    public void setWidthUndefined();

    /**
     * Removes component's height, making the component's height undefined. The
     * actual height depends on component's content and possible parent's
     * requirements.
     */
    public void setHeightUndefined();

}
