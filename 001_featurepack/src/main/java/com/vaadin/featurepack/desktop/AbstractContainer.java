/*
 * Base for Div containers that keep the element tree and an optional layout in step. setLayout
 * links the layout to this container and toggles has-layout for styling. add, remove and removeAll
 * change the element children first, then pass each affected component to the layout when one is
 * set. getComponentCount and getComponent read element children directly, so they also see
 * children attached without add.
 */
package com.vaadin.featurepack.desktop;

import com.vaadin.featurepack.desktop.geometry.Insets;
import com.vaadin.featurepack.desktop.layouts.AbstractLayout;
import com.vaadin.featurepack.server.Helpers;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.Focusable;
import com.vaadin.flow.component.HasComponents;
import com.vaadin.flow.component.HasSize;
import com.vaadin.flow.component.dependency.StyleSheet;
import com.vaadin.flow.internal.UsageStatistics;

import java.util.Arrays;
import java.util.stream.Stream;

/**
 * A container which has a Layout.
 *
 */
@StyleSheet("context://vfp-container.css")

public abstract class AbstractContainer extends Component implements HasLayout, HasComponents, HasSize, Focusable {

    private static final String PROJECT_NAME = "vaadin-feature-pack";

    private static final String PROJECT_VERSION_PROP = "feature-pack.version";
    static {
        // Runs once when the class is loaded, before any container exists; an exception from
        // either call fails class initialization, so no container can be built.
        String projectVersion = Helpers.getProperty(PROJECT_VERSION_PROP);

        Helpers.checkLicense(PROJECT_NAME, projectVersion);

        UsageStatistics.markAsUsed(PROJECT_NAME, projectVersion);
    }

    private AbstractLayout layout;

    public AbstractContainer() {
        getElement().setAttribute("vfp-container", "");
    }

    @Override
    public void setLayout(AbstractLayout layout) {
        if (this.layout != null) {
            // Unhooks the old layout first so it no longer points at this container once it is
            // replaced or removed.
            this.layout.setContainer(null);
        }
        this.layout = layout;
        if (layout != null) {
            layout.setContainer(this);

            // Mark has-layout attribute, for styling
            getElement().setAttribute("has-layout", "");
        } else {
            // removeLayout
            getElement().removeAttribute("has-layout");
        }
    }

    @Override
    public AbstractLayout getLayout() {
        return layout;
    }

    @Override
    public void add(Component... components) {
        // Components added before setLayout are never passed to the layout, because setLayout does
        // not walk the existing children.
        HasComponents.super.add(components);
        if (layout != null) {
            Arrays.asList(components).forEach((component) -> {
                layout.addComponent(component);
            });
        }
    }

    @Override
    public void remove(Component... components) {
        HasComponents.super.remove(components);
        if (layout != null) {
            Arrays.asList(components).forEach((component) -> {
                layout.removeComponent(component);
            });
        }
    }

    @Override
    public void removeAll() {
        // Captured before the removal, since afterwards the container has no children left to
        // report to the layout.
        Stream<Component> children = getChildren();
        HasComponents.super.removeAll();
        if (layout != null) {
            children.forEach((component) -> {
                layout.removeComponent(component);
            });
        }
    }

    public Insets getInsets() {
        return new Insets(0, 0, 0, 0);
    }

    public int getComponentCount() {
        return getElement().getChildCount();
    }

    public Component getComponent(int i) {
        // The index follows element child order, and Optional.get throws when that child element
        // has no component.
        return getElement().getChild(i).getComponent().get();
    }
}
