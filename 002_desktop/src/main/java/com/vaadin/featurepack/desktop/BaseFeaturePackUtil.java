package com.vaadin.featurepack.desktop;

import com.vaadin.flow.component.Component;

import java.io.Serializable;

public class BaseFeaturePackUtil implements Serializable {
    /**
     * Returns c itself when it already matches windowClazz, and null when c is null.
     */
    public static Component getRoot(Component c, Class windowClazz) {
        // Walks up from the component itself; null if no ancestor matches
        Component p = c;

        while (p != null) {
            if (windowClazz.isInstance(p)) {
                return p;
            }
            // An empty parent ends the walk at the top of the component tree.
            p = p.getParent().orElse(null);
        }
        return null;
    }
}
