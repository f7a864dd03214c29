/*
 * Shows an image in each grid cell and reports clicks on it. It reuses ClickableRenderer's adapter
 * and listener set, but it overrides the per-item component. The converted value must be null or
 * an ExternalResource, and its URL becomes the image source.
 */
package com.vaadin.featurepack.ui.renderers;

import com.vaadin.featurepack.data.Item;
import com.vaadin.featurepack.server.ExternalResource;
import com.vaadin.featurepack.server.Resource;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.ComponentEventListener;
import com.vaadin.flow.component.ComponentUtil;
import com.vaadin.flow.component.html.Image;
import com.vaadin.flow.data.binder.Binder;
import com.vaadin.flow.data.binder.ValueContext;
import com.vaadin.flow.data.renderer.ComponentRenderer;
import com.vaadin.flow.function.SerializableFunction;

public class ImageRenderer extends ClickableRenderer<Resource> {

    /**
     * Constructs a {@link ImageRenderer}.
     */
    public ImageRenderer() {
        // No null representation, since a null value renders as an image with no source.
        super(Resource.class, null);
    }

    public ImageRenderer(RendererClickListener listener) {
        // Registers the listener after construction; this is the same as calling addClickListener
        // later.
        this();
        addClickListener(listener);
    }

    @Override
    protected ComponentRenderer<Component, Item> createClickableWrapperComponentRenderer() {
        return new ComponentRenderer<>(((SerializableFunction<Item, Component>) (item -> {
            Object value = item.getItemProperty(getPropertyId()).getValue();

            if (this.renderer.getConverter() != null) {
                value = this.renderer.getConverter().convertToPresentation(value, new ValueContext((Binder) null));
            }

            // Checked on every render, so a wrong resource type fails when its cell renders, not
            // when the renderer is created.
            if (value != null && !(value instanceof ExternalResource)) {
                throw new IllegalArgumentException("ImageRenderer only supports ExternalResource (" +
                        value.getClass().getSimpleName() + " given)");
            }

            Image image = new Image();
            if (value != null) {
                image.setSrc(((ExternalResource) value).getURL());
            }

            // Same wiring as the text cell: it sets the item and column, then notifies every
            // registered listener.
            ComponentUtil.addListener(image, RendererClickEvent.class, (ComponentEventListener<RendererClickEvent>) clickEvent -> {
                clickEvent.itemId = getItemId(item);
                clickEvent.column = getColumn((String) getPropertyId());
                clickListeners.forEach(listener -> listener.click(clickEvent));
            });

            return image;
        })));
    }
}
