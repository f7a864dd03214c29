/*
 * A desktop-style window built on a Vaadin Dialog. The constructor attaches a RootContainer as a
 * child element, gives its content container a BorderLayout, and puts a WindowButtonsBar into the
 * dialog header. Layout, add and remove calls are all forwarded to the root container's content
 * container through casts, so that container must implement both HasLayout and HasComponents.
 * Visibility is mapped onto opening and closing the dialog. Location is cached on the server and
 * pushed to the browser overlay with JavaScript.
 */
package com.vaadin.featurepack.desktop;

import com.vaadin.featurepack.desktop.geometry.Point;
import com.vaadin.featurepack.desktop.layouts.AbstractLayout;
import com.vaadin.featurepack.desktop.layouts.BorderLayout;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.HasComponents;
import com.vaadin.flow.component.dialog.Dialog;
import com.vaadin.flow.component.dialog.DialogVariant;

import java.util.Objects;

@SuppressWarnings("serial")
public class Window extends Dialog implements HasLayout, HasLocation {

    private RootContainer rootContainer;

    private WindowButtonsBar buttons;

    private int locationX;
    private int locationY;

    public Window() {
        // The root container must be set before setLayout, because setLayout reads the content
        // container from it and would otherwise hit a null root container.
        setRootContainer(new RootContainer());

        setLayout(new BorderLayout());

        buttons = new WindowButtonsBar(this);
        getHeader().add(buttons);

        setCloseOnEsc(false);
        setCloseOnOutsideClick(false);
        setDraggable(true);
        setResizable(true);
        setModal(false);

        addThemeVariants(DialogVariant.LUMO_NO_PADDING);
    }

    public Window(final String title) {
        this();
        setHeaderTitle(title);
    }

    /**
     * Null is rejected. Any previous root element is detached before the new one is appended, so
     * the dialog never holds two root containers.
     */
    public void setRootContainer(final RootContainer rootContainer) {
        Objects.requireNonNull(rootContainer, "rootContainer must not be null");
        if (this.rootContainer != null) {
            getElement().removeChild(this.rootContainer.getElement());
        }
        this.rootContainer = rootContainer;
        getElement().appendChild(this.rootContainer.getElement());
    }

    public RootContainer getRootContainer() {
        return rootContainer;
    }

    public void setMenuBar(final Component menuBar) {
        rootContainer.setMenuBar(menuBar);
    }

    public Component getMenuBar() {
        return rootContainer.getMenuBar();
    }

    public void setContentContainer(final Component contentContainer) {
        rootContainer.setContentContainer(contentContainer);
    }

    public Component getContentContainer() {
        return rootContainer.getContentContainer();
    }

    /**
     * Throws ClassCastException if the current content container does not implement HasLayout.
     */
    @Override
    public void setLayout(final AbstractLayout layout) {
        ((HasLayout) getContentContainer()).setLayout(layout);
    }

    @Override
    public AbstractLayout getLayout() {
        return ((HasLayout) getContentContainer()).getLayout();
    }

    /**
     * Opens or closes the dialog instead of toggling element visibility. This is why the bar's
     * close button, which calls setVisible(false), closes the window.
     */
    public void setVisible(final boolean visible) {
        if (visible) {
            open();
        }
        else {
            close();
        }
    }

    public boolean isVisible() {
        return isOpened();
    }

    /**
     * Components go into the content container and its layout, not directly into the dialog.
     */
    public void add(final Component... components) {
        ((HasComponents) getContentContainer()).add(components);
    }

    public void remove(final Component... components) {
        ((HasComponents) getContentContainer()).remove(components);
    }

    public void removeAll() {
        ((HasComponents) getContentContainer()).removeAll();
    }

    /**
     * The button flags live in the bar; these methods only delegate to it.
     */
    public boolean isClosable() {
        return buttons.isClosable();
    }

    public void setClosable(final boolean closable) {
        buttons.setClosable(closable);
    }

    public boolean isMinimizable() {
        return buttons.isMinimizable();
    }

    public void setMinimizable(final boolean minimizable) {
        buttons.setMinimizable(minimizable);
    }

    public boolean isMaximizable() {
        return buttons.isMaximizable();
    }

    public void setMaximizable(final boolean maximizable) {
        buttons.setMaximizable(maximizable);
    }

    /**
     * Stores the coordinates so getLocation needs no browser round trip, then sets the overlay
     * bounds. For example, Point(10, 20) gives left 10 and top 20, formatted as CSS pixel values.
     * Moves made by dragging are not read back, so getLocation returns the last value set here, or
     * (0, 0).
     */
    @Override
    public void setLocation(final Point location) {
        locationX = location.getX();
        locationY = location.getY();
        getElement().executeJs(
                "this.$.overlay.setBounds({ top: $0, left: $1 });",
                ComponentGeometryUtil.formatCSSPixelValue(locationY),
                ComponentGeometryUtil.formatCSSPixelValue(locationX));
    }

    @Override
    public Point getLocation() {
        return new Point(locationX, locationY);
    }
}
