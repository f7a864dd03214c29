package com.vaadin.featurepack.server;

import java.io.Serializable;

/**
 * Common supertype of the server-side parts that take part in the response cycle: components
 * through {@link FAbstractClientConnector} and grid renderers.
 */
public interface ClientConnector extends Serializable {
}
