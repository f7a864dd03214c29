package com.vaadin.featurepack.ui;

/**
 * <code>Focusable</code> interface for marking up components that can gain /
 * lose focus.
 */
public interface Focusable {

    /**
     * Set the focus to this component.
     */
    void focus();

    /**
     * Gets the current tab index.
     *
     * @return the current tab index
     */
    int getTabIndex();

    /**
     * Sets the tabulator index of this Focusable component.
     *
     * @param tabIndex
     *            the tabulator index of this Focusable component
     */
    void setTabIndex(int tabIndex);
}
