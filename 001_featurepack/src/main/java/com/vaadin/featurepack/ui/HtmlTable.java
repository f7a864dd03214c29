package com.vaadin.featurepack.ui;

import com.vaadin.flow.component.Tag;

/**
 * A table element whose children are its rows.
 */
@Tag("table")
public class HtmlTable extends AbstractComponentContainer {
}
