/*
 * Root Div split into an optional menu bar and a required content container. Both are attached as
 * raw child elements with marker attributes for the stylesheet. The menu bar is inserted at index
 * 0 and the content is appended, so the menu stays on top whichever is set first.
 */
package com.vaadin.featurepack.desktop;

import com.vaadin.featurepack.desktop.layouts.AbstractLayout;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.Tag;
import com.vaadin.flow.component.dependency.StyleSheet;

import java.util.Objects;

@Tag(Tag.DIV)
@StyleSheet("context://vfp-root-container.css")
public class RootContainer extends AbstractContainer {

    private Component contentContainer;
    private Component menuBar;

    public RootContainer() {
        getElement().setAttribute("vfp-root-container", "");
        setLayout(new RootContainerLayout());

        // Starts with an empty Panel, which carries a FlowLayout, as the content.
        setContentContainer(new Panel());
    }

    public void setMenuBar(Component menuBar) {
        if (this.menuBar != null) {
            this.menuBar.getElement().removeAttribute("vfp-root-container-menu-bar");
            // Works on elements directly rather than through add or remove, so the layout is never
            // told about the menu bar.
            getElement().removeChild(this.menuBar.getElement());
        }

        this.menuBar = menuBar;
        if (menuBar != null) {
            this.menuBar.getElement().setAttribute("vfp-root-container-menu-bar", "");

            getElement().insertChild(0, this.menuBar.getElement());
        }
    }

    public Component getMenuBar() {
        return menuBar;
    }

    public void setContentContainer(Component contentContainer) {
        // Null throws NullPointerException before the current content container is touched.
        Objects.requireNonNull(contentContainer, "contentContainer must not be null");

        if (this.contentContainer != null) {
            this.contentContainer.getElement().removeAttribute("vfp-root-container-content");

            getElement().removeChild(this.contentContainer.getElement());
        }

        this.contentContainer = contentContainer;
        this.contentContainer.getElement().setAttribute("vfp-root-container-content", "");

        getElement().appendChild(this.contentContainer.getElement());
    }

    public Component getContentContainer() {
        return contentContainer;
    }

    /**
     * Layout that refuses constraints: both methods throw UnsupportedOperationException for any
     * component.
     */
    public static class RootContainerLayout extends AbstractLayout {

        public void setConstraints(Component component, Object constraints) {
            throw new UnsupportedOperationException(
                    "RootContainerLayout does not support constraints");
        }

        public Object getConstraints(Component component) {
            throw new UnsupportedOperationException(
                    "RootContainerLayout does not support constraints");
        }

    }
}
