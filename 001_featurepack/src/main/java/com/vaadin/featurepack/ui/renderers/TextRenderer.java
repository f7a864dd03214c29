/*
 * Renders a cell's property value as plain text through Flow's TextRenderer. The adapter reads the
 * property from each Item and shows null as the null representation. Any other value is shown with
 * String.valueOf.
 */
package com.vaadin.featurepack.ui.renderers;

import com.vaadin.featurepack.data.Item;
import com.vaadin.featurepack.ui.FGrid;
import com.vaadin.featurepack.util.GridRendererAdapter;
import com.vaadin.flow.component.ItemLabelGenerator;
import com.vaadin.flow.function.ValueProvider;

public class TextRenderer extends FGrid.AbstractRenderer<String> {

    /**
     * Field initializers run after the super constructor, so these lambdas capture a ready
     * instance; the property id and the null representation are read at render time.
     */
    private final com.vaadin.flow.data.renderer.Renderer<String> renderer =
            new GridRendererAdapter<>((ValueProvider)
                    (item -> ((Item) item).getItemProperty(getPropertyId()).getValue()),
                    (com.vaadin.flow.data.renderer.Renderer) new com.vaadin.flow.data.renderer.TextRenderer<>(((ItemLabelGenerator<String>) value -> value == null ?
                            getNullRepresentation() : String.valueOf(value))), null);

    public TextRenderer() {
        // An empty string is the default, so a null value renders as empty text.
        this("");
    }
    /**
     * Constructs a {@link TextRenderer}
     *
     * @param nullRepresentation a text to be used when model value is
     *                           {@code null}
     */
    public TextRenderer(String nullRepresentation) {
        super(String.class, nullRepresentation);
    }

    @Override
    public String getNullRepresentation() {
        return super.getNullRepresentation();
    }

    @Override
    public com.vaadin.flow.data.renderer.Renderer<String> getRenderer() {
        return this.renderer;
    }
}
