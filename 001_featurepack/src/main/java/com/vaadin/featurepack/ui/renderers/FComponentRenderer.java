/*
 * Renders each grid cell as a Flow component that a caller-supplied provider builds from the
 * cell's value. getRenderer builds the adapter once. The adapter holds a ComponentRenderer that
 * reads the property, applies the adapter's converter if it has one, and either calls
 * componentProvider or falls back to a Span.
 */
package com.vaadin.featurepack.ui.renderers;

import com.vaadin.featurepack.data.Item;
import com.vaadin.featurepack.ui.FGrid;
import com.vaadin.featurepack.util.GridRendererAdapter;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.html.Span;
import com.vaadin.flow.data.binder.Binder;
import com.vaadin.flow.data.binder.ValueContext;
import com.vaadin.flow.data.renderer.ComponentRenderer;
import com.vaadin.flow.function.SerializableFunction;
import com.vaadin.flow.function.ValueProvider;

import java.util.Optional;

public class FComponentRenderer<T> extends FGrid.AbstractRenderer<T> {

    protected GridRendererAdapter renderer;
    /**
     * Called with the converted cell value; it is never called for null values.
     */
    private final ValueProvider<T, Component> componentProvider;

    public FComponentRenderer(Class<T> presentationType, ValueProvider<T, Component> componentProvider) {
        this(presentationType, null, componentProvider);
    }

    public FComponentRenderer(Class<T> presentationType, String nullRepresentation, ValueProvider<T, Component> componentProvider) {
        super(presentationType, nullRepresentation);
        this.componentProvider = componentProvider;
    }

    @Override
    public com.vaadin.flow.data.renderer.Renderer<T> getRenderer() {
        if (this.renderer == null) {
            // The property id is read once here and captured, so it must be set before the first
            // getRenderer call.
            this.renderer = new GridRendererAdapter(((ValueProvider<T, T>) (item -> item)),
                    createComponentRenderer(getPropertyId()), null) {
                @Override
                protected boolean isValueProviderConverted() {
                    return false;
                }
            };
        }
        return this.renderer;
    }

    protected ComponentRenderer<Component, Item> createComponentRenderer(Object propertyId) {
        return new ComponentRenderer<>(((SerializableFunction<Item, Component>) (item -> {
            Object value = item.getItemProperty(propertyId).getValue();
            if (this.renderer.getConverter() != null) {
                value = this.renderer.getConverter().convertToPresentation(value, new ValueContext((Binder) null));
            }
            // A null value becomes a Span showing the null representation, or empty text when that
            // is null too; the unchecked cast passes any other value to the provider.
            return value == null ? new Span(Optional.ofNullable(getNullRepresentation()).orElse("")) : (Component) ((ValueProvider) componentProvider).apply(value);
        })));
    }
}
