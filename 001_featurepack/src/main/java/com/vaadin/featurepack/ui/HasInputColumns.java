/*
 * Default methods forward column reads and writes to the implementer's InputColumnController,
 * which stores the count and sizes the component.
 */
package com.vaadin.featurepack.ui;

import java.io.Serializable;

public interface HasInputColumns extends Serializable {

    InputColumnController getInputColumnController();

    default int getColumns() {
        return getInputColumnController().getColumns();
    }

    default void setColumns(int columns) {
        getInputColumnController().setColumns(columns);
    }
}
