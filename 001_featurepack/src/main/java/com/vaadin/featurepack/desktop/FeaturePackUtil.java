package com.vaadin.featurepack.desktop;

import com.vaadin.featurepack.desktop.graphics.Color;
import com.vaadin.flow.component.Component;

/**
 * A series of utility methods that are generally useful when using Vaadin Feature Pack.
 *
 *
 */
public class FeaturePackUtil {

    BaseFeaturePackUtil baseFeaturePackUtil = new BaseFeaturePackUtil();

    public static String colorToHex(Color c) {
        // Null in, null out, so callers can pass an unset color.
        if (c == null) {
            return null;
        }

        return c.toHexString();
    }

    public static Component getRoot(Component c) {
        // Window is passed as the root type.
        return BaseFeaturePackUtil.getRoot(c, Window.class);
    }
}
