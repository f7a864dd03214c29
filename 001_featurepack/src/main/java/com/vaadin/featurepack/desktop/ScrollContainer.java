/*
 * Div container that scrolls a single viewport view, with a separate mode for each axis. Each mode
 * setter stores the mode and writes the matching CSS overflow value (auto, hidden or scroll) into
 * the --vfp-overflow-y or --vfp-overflow-x custom property. The view is swapped through add and
 * remove, so a layout set on the container sees it too.
 */
package com.vaadin.featurepack.desktop;

import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.Tag;
import com.vaadin.flow.component.dependency.StyleSheet;

/**
 * A container that scrolls its contents when needed.
 *
 */

@Tag(Tag.DIV)
@StyleSheet(value = "context://vfp-scroll-container.css")
public class ScrollContainer extends AbstractContainer {

    // //////////////////////////////////////////////
    /**
     * Only display the vertical scrollbar when needed. Automatic Scrollbar mode
     */
    public static final int VERTICAL_SCROLLBAR_AUTO = 20;

    /**
     * Never show the vertical scrollbar, even if needed. Useful when scrolling
     * is done programmatically.
     */
    public static final int VERTICAL_SCROLLBAR_HIDDEN = 21;

    /**
     * Always display the vertical scrollbar.
     */
    public static final int VERTICAL_SCROLLBAR_VISIBLE = 22;

    // //////////////////////////////////////////////
    /**
     * Only display the horizontal scrollbar when needed. Automatic Scrollbar
     * mode
     */
    public static final int HORIZONTAL_SCROLLBAR_AUTO = 30;

    /**
     * Never show the horizontal scrollbar, even if needed. Useful when scrolling
     * is done programmatically.
     */
    public static final int HORIZONTAL_SCROLLBAR_HIDDEN = 31;

    /**
     * Always display the horizontal scrollbar.
     */
    public static final int HORIZONTAL_SCROLLBAR_VISIBLE = 32;

    // Configuration
    protected int verticalScrollbarMode = VERTICAL_SCROLLBAR_AUTO;
    protected int horizontalScrollbarMode = HORIZONTAL_SCROLLBAR_AUTO;

    private Component view;

    public ScrollContainer() {
        getElement().setAttribute("vfp-scroll-container", "");

        // Field initializers run before the constructor body, so these calls write auto for both
        // axes.
        setVerticalScrollbarMode(verticalScrollbarMode);
        setHorizontalScrollbarMode(horizontalScrollbarMode);
    }

    public ScrollContainer(int verticalScrollbarMode, int horizontalScrollbarMode) {
        // The defaults are written first and then overwritten; an invalid mode throws
        // IllegalArgumentException from here.
        this();
        setVerticalScrollbarMode(verticalScrollbarMode);
        setHorizontalScrollbarMode(horizontalScrollbarMode);
    }

    public ScrollContainer(Component view) {
        this();
        setViewportView(view);
    }

    public ScrollContainer(Component view, int verticalScrollbarMode, int horizontalScrollbarMode) {
        // Chains through the no-argument constructor, so both properties are written twice before
        // the view is added.
        this(verticalScrollbarMode, horizontalScrollbarMode);
        setViewportView(view);
    }

    public void setViewportView(Component view) {
        // The old view leaves first, and passing null only clears it.
        if (this.view != null) {
            remove(this.view);
        }
        this.view = view;
        if (view != null) {
            add(view);
        }
    }

    public Component getViewportView() {
        return view;
    }

    public void setVerticalScrollbarMode(int mode) {
        // Either constant family is accepted: HORIZONTAL_SCROLLBAR_HIDDEN passed here still gives
        // hidden, because getCSSOverflow maps both axes' constants alike.
        this.verticalScrollbarMode = mode;

        getStyle().set("--vfp-overflow-y", getCSSOverflow(mode));
    }

    public int getVerticalScrollbarMode() {
        return this.verticalScrollbarMode;
    }

    public void setHorizontalScrollbarMode(int mode) {
        this.horizontalScrollbarMode = mode;

        // Same mapping as the vertical setter, written to the x-axis property instead.
        getStyle().set("--vfp-overflow-x", getCSSOverflow(mode));
    }

    public int getHorizontalScrollbarMode() {
        return this.horizontalScrollbarMode;
    }

    private String getCSSOverflow(int scrollBarMode) {
        String s;
        // Maps each pair of axis constants to one overflow value: 22 or 32, for example, gives
        // scroll. Anything else, such as 25, throws IllegalArgumentException.
        switch (scrollBarMode) {
            case VERTICAL_SCROLLBAR_AUTO:
            case HORIZONTAL_SCROLLBAR_AUTO:
                s = "auto";
                break;

            case VERTICAL_SCROLLBAR_HIDDEN:
            case HORIZONTAL_SCROLLBAR_HIDDEN:
                s = "hidden";
                break;

            case VERTICAL_SCROLLBAR_VISIBLE:
            case HORIZONTAL_SCROLLBAR_VISIBLE:
                s = "scroll";
                break;

            default:
                throw new IllegalArgumentException("Invalid scrollbar mode: " + scrollBarMode);
        }
        return s;
    }
}
