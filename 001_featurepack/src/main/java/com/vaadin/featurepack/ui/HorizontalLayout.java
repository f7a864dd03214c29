package com.vaadin.featurepack.ui;

import com.vaadin.featurepack.server.Helpers;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.Tag;
import com.vaadin.flow.component.dependency.CssImport;

/**
 *
 * HorizontalLayout lays out contained components horizontally, one after the
 * other.
 *
 * Margins are not enabled by default.
 *
 */
@Tag("div")
@CssImport.Container({ @CssImport("./ordered-layout.css"), @CssImport("./margin.css") })
public class HorizontalLayout extends AbstractOrderedLayout {

    /**
     * Constructs a layout.
     *
     * By default the margins are not enabled. Spacing is enabled unless the
     * Vaadin 7 defaults are in use.
     *
     */
    public HorizontalLayout() {
        // Runs before the style name and spacing are set, so anything the super constructor
        // configures can be overridden below.
        super(false);
        setPrimaryStyleName("v-horizontallayout");
        // Spacing stays at the inherited setting under the Vaadin 7 defaults and is switched on
        // otherwise.
        if (!Helpers.isVaadin7Defaults()) {
            setSpacing(true);
        }
    }

    /**
     * Convenience constructor for creating a new HorizontalLayout with a set of
     * components added in one-by-one.
     *
     * All things done for the default constructor also apply to instances
     * created using this constructor.
     *
     * @param children
     *            the components to add to the horizontal layout
     */
    public HorizontalLayout(Component... children) {
        // Runs the default constructor first, so the style name and spacing are already set when
        // the children are added.
        this();
        addComponents(children);
    }
    @Override
    public void addComponentsAndExpand(Component... components) {
        super.addComponentsAndExpand(components);
    }

}
