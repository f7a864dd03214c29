package com.vaadin.featurepack.ui.renderers;

import com.vaadin.featurepack.server.ClientConnector;

import java.io.Serializable;

/**
 * Renderer for grid columns, acting as an adapter to a Flow
 * {@link com.vaadin.flow.data.renderer.Renderer}.
 *
 * @see TextRenderer
 * @see HtmlRenderer
 */
public interface Renderer<T> extends ClientConnector, Serializable {

    /**
     * Returns the type of class that can be rendered by this renderer.
     *
     * @return the type of class that can be rendered by this renderer
     */
    Class<T> getPresentationType();

    /**
     * Returns the Flow renderer the grid column actually uses.
     */
    com.vaadin.flow.data.renderer.Renderer<T> getRenderer();
}
