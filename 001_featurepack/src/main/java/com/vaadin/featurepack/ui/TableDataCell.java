package com.vaadin.featurepack.ui;

import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.Tag;

/**
 * A table cell holding at most one component.
 */
@Tag("td")
public class TableDataCell extends AbstractComponent implements HasComponents {

    public TableDataCell() {
    }

    public TableDataCell(Component content) {
        add(content);
    }

    // The component in the cell, or null for an empty cell.
    public Component getContent() {
        return getChildren().findFirst().orElse(null);
    }
}
