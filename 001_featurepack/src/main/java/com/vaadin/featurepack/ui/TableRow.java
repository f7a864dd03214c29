package com.vaadin.featurepack.ui;

import com.vaadin.flow.component.Tag;

/**
 * A table row whose children are its cells.
 */
@Tag("tr")
public class TableRow extends AbstractComponent implements HasComponents {
}
