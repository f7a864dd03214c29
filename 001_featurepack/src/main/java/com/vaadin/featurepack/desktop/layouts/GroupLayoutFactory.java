package com.vaadin.featurepack.desktop.layouts;

import com.vaadin.featurepack.desktop.ComponentGeometryUtil;
import com.vaadin.featurepack.desktop.Panel;
import com.vaadin.featurepack.desktop.geometry.Dimension;
import com.vaadin.featurepack.desktop.graphics.VaadinLayoutStyle;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.HasComponents;

/**
 * Factory to create/configure {@link GroupLayout} instances.
 */
public class GroupLayoutFactory {

    /**
     * Factory for creating a new group-layout instance.
     *
     * @param host Component to which the layout is assigned
     * @return New layout instance
     */
    public static GroupLayout newInstance(Component host) {
        // Sets the layout style and the geometry functions the layout measures and places with.
        GroupLayout gl = new GroupLayout(host);
        gl.setLayoutStyle(new VaadinLayoutStyle());

        gl.setComponentGeometryLambdas(ComponentGeometryUtil::getSize,
                ComponentGeometryUtil::getMaximumSize,
                ComponentGeometryUtil::getMinimumSize,
                ComponentGeometryUtil::getPreferredSize,
                ComponentGeometryUtil::getInsets,
                ComponentGeometryUtil::setBounds,
                ComponentGeometryUtil::getBaseline,
                ComponentGeometryUtil::getBaselineResizeBehavior);
        return gl;
    }

    /**
     * Configures a {@link Panel} for use with {@link GroupLayout}.
     *
     * @param parent Parent of this panel {@link Component}
     * @param panel  Panel to configure
     * @return {@link GroupLayout} configured for this panel
     */
    public static GroupLayout configureLayout(HasComponents parent, Panel panel) {

        // A panel with no maximum size gets an unbounded one, so the group layout can grow it.
        if (null == ComponentGeometryUtil.getMaximumSize(panel)) {
            ComponentGeometryUtil.setMaximumSize(panel, new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));
        }

        // The panel's current layout is cleared before the GroupLayout is bound to it through a
        // CustomLayout.
        panel.setLayout(null);
        var result = newInstance(panel);
        var proxy = new CustomLayout(result);
        proxy.setContainer(panel);

        // The parent is optional; with null the caller must add the panel itself.
        if (null != parent) {
            parent.add(panel);
        }

        return result;
    }

    /**
     * Configures a {@link Panel} for use with {@link GroupLayout}.  Panel will not be added to a parent container.
     *
     * @param panel Panel to configure
     * @return {@link GroupLayout} configured for this panel
     */
    public static GroupLayout configureLayout(Panel panel) {
        return configureLayout(null, panel);
    }
}
