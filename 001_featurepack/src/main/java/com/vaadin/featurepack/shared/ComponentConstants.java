package com.vaadin.featurepack.shared;

import java.io.Serializable;

/**
 * Contains constants that are shared between client and server.
 */
public class ComponentConstants implements Serializable {
    /**
     * Key for the icon resource.
     */
    public static final String ICON_RESOURCE = "icon";
}
