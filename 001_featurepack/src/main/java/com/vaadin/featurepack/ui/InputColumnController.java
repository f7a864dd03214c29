/*
 * Turns a column count into a CSS width on the wrapped component and keeps the last count so it
 * can be read back.
 */
package com.vaadin.featurepack.ui;

import com.vaadin.flow.component.HasSize;

import java.io.Serializable;

public class InputColumnController implements Serializable {

    private final HasSize hasSize;

    private int columns = 0;

    public InputColumnController(HasSize hasSize) {
        this.hasSize = hasSize;
    }

    int getColumns() {
        return columns;
    }

    void setColumns(int columns) {
        // Negative counts are clamped to zero before being stored, so the getter never returns a
        // negative value.
        columns = Math.max(columns, 0);
        this.columns = columns;
        if (columns > 0) {
            // One and a half ch per column, truncated to an int, so 5 columns gives 7ch; zero
            // clears the width instead.
            hasSize.setWidth((int)(1.5 * columns) + "ch");
        } else {
            hasSize.setWidth(null);
        }
    }
}
