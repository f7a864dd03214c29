/*
 * Div container that defaults to a FlowLayout; the other constructor accepts any layout, including
 * null for none.
 */
package com.vaadin.featurepack.desktop;

import com.vaadin.featurepack.desktop.layouts.AbstractLayout;
import com.vaadin.featurepack.desktop.layouts.FlowLayout;
import com.vaadin.flow.component.Tag;

@Tag(Tag.DIV)
public class Panel extends AbstractContainer {

    public Panel() {
        this(new FlowLayout());
    }

    public Panel(AbstractLayout layout) {
        setLayout(layout);
    }
}
