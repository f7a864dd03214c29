/*
 * Arranges a container's children in a CSS grid of equal cells. A marker attribute, plus custom
 * properties for the column count and the gaps, are read by a stylesheet that is added on attach.
 * The column count is recomputed from the number of children on each add or remove and when a
 * container is set. The gap setters store the value and write it only while a container is
 * present; setContainer then writes the stored gaps. Per-component constraints are rejected with
 * UnsupportedOperationException.
 */
package com.vaadin.featurepack.desktop.layouts;

import com.vaadin.flow.component.AttachEvent;
import com.vaadin.flow.component.Component;

import java.util.Objects;

/**
 * Vaadin implementation of Swings class java.awt.GridLayout.
 */
public class GridLayout extends AbstractLayout {

    private int horizontalGap = 0;
    private int verticalGap = 0;
    private int rows;
    private int columns;

    public GridLayout() {
        this(1, 0, 0, 0);
    }

    public GridLayout(int rows, int columns) {
        this(rows, columns, 0, 0);
    }

    public GridLayout(int rows, int columns, int hgap, int vgap) {

        // Only the case where both are zero is rejected. The no-argument constructor asks for one
        // row, with the column count derived from the number of children.
        if (rows == 0 && columns == 0) {
            throw new IllegalArgumentException("rows and columns cannot both be zero");
        }

        this.rows = rows;
        this.columns = columns;
        // With no container yet, the gaps are only stored here; setContainer writes them.
        this.setHgap(hgap);
        this.setVgap(vgap);
    }

    protected void onContainerAttach(AttachEvent event) {
        event.getUI().getPage().addStyleSheet("vfp-grid-layout.css");
    }

    @Override
    public void setContainer(Component container) {
        var current = this.getContainer();

        if (null != current) {
            // Removes the old container's marker and properties before super.setContainer replaces
            // it.
            current.getElement().removeAttribute("vfp-grid-layout");
            current.getStyle().remove("--vfp-column-count");
            current.getStyle().remove("--vfp-horizontal-gap");
            current.getStyle().remove("--vfp-vertical-gap");
        }

        super.setContainer(container);

        if (null != container) {
            container.getElement().setAttribute("vfp-grid-layout", "");
            this.updateHgap();
            this.updateVgap();
            this.calculateColumns();
        }
    }

    @Override
    public void addComponent(Component component) {
        Objects.requireNonNull(component, "Component must not be null");
        this.calculateColumns();
    }

    @Override
    public void removeComponent(Component component) {
        Objects.requireNonNull(component, "Component must not be null");
        this.calculateColumns();
    }

    private void calculateColumns() {
        var container = this.getContainer();
        long count = container.getChildren().count();
        int cols = this.columns;

        // A positive row count takes priority and the columns field is ignored: 2 rows and 5
        // children give ceil(2.5) = 3 columns, and no children give 0. Otherwise the configured
        // column count is used as it is.
        if (this.rows > 0) {
            cols = (int) Math.ceil((double) count / this.rows);
        }

        container.getStyle().set("--vfp-column-count", Integer.toString(cols));
    }

    public int getHgap() {
        return this.horizontalGap;
    }

    public void setHgap(int hgap) {
        this.horizontalGap = hgap;
        this.updateHgap();
    }

    private void updateHgap() {
        var container = this.getContainer();
        if (null != container) {
            container.getStyle().set("--vfp-horizontal-gap", this.horizontalGap + "px");
        }
    }

    public int getVgap() {
        return this.verticalGap;
    }

    public void setVgap(int vgap) {
        this.verticalGap = vgap;
        this.updateVgap();
    }

    private void updateVgap() {
        var container = this.getContainer();
        if (null != container) {
            container.getStyle().set("--vfp-vertical-gap", this.verticalGap + "px");
        }
    }

    public void setConstraints(Component component, Object constraints) {
        throw new UnsupportedOperationException("GridLayout does not support constraints");
    }

    public Object getConstraints(Component component) {
        throw new UnsupportedOperationException("GridLayout does not support constraints");
    }
}
