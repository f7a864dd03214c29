package com.vaadin.featurepack.server;

import java.io.Serializable;

/**
 * Serializable so resources held by components can be serialized with them.
 */
public interface Resource extends Serializable {

    /**
     * The MIME type of the resource
     *
     * @return The MIME type of the resource
     */
    String getMIMEType();


}
