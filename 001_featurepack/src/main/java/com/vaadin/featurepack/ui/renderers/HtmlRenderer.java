package com.vaadin.featurepack.ui.renderers;

import com.vaadin.featurepack.data.Item;
import com.vaadin.featurepack.ui.FGrid;
import com.vaadin.featurepack.util.GridRendererAdapter;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.Html;
import com.vaadin.flow.data.binder.Binder;
import com.vaadin.flow.data.binder.ValueContext;
import com.vaadin.flow.data.renderer.ComponentRenderer;
import com.vaadin.flow.function.SerializableFunction;
import com.vaadin.flow.function.ValueProvider;

/**
 * Renders the converted property value as an Html component.
 */
public class HtmlRenderer extends FGrid.AbstractRenderer<String> {

    protected GridRendererAdapter renderer;

    /**
     * Constructs a {@link HtmlRenderer}
     *
     * @param nullRepresentation a text to be used when model value is
     *                           {@code null}
     */
    public HtmlRenderer(String nullRepresentation) {
        super(String.class, nullRepresentation);

        // Built eagerly. The cell lambda reads this.renderer only when a cell renders, after this
        // assignment.
        this.renderer = new GridRendererAdapter(((ValueProvider<String, String>) (item -> item)),
                createWrapperHtmlComponentRenderer(), null) {
            @Override
            protected boolean isValueProviderConverted() {
                return false;
            }
        };
    }

    public HtmlRenderer() {
        // Defaults the null representation to the empty string.
        this("");
    }

    @Override
    public String getNullRepresentation() {
        return super.getNullRepresentation();
    }

    @Override
    public com.vaadin.flow.data.renderer.Renderer<String> getRenderer() {
        return this.renderer;
    }

    protected ComponentRenderer<Component, Item> createWrapperHtmlComponentRenderer() {
        return new ComponentRenderer<>(((SerializableFunction<Item, Component>) (item -> {
            Object value = item.getItemProperty(getPropertyId()).getValue();

            if (this.renderer.getConverter() != null) {
                value = this.renderer.getConverter().convertToPresentation(value, new ValueContext((Binder) null));
            }

            if (value == null) {
                value = getNullRepresentation();
            }

            // Null only when the null representation is also null, in which case the cell gets no
            // component. The span gives text or several elements one root. A non-String value
            // throws ClassCastException.
            return value == null ? null : new Html("<span>" + (String) value + "</span>");
        })));
    }
}
