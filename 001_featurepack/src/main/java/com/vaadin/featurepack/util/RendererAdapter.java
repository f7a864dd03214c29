package com.vaadin.featurepack.util;

import java.util.Optional;

import com.vaadin.flow.data.provider.DataGenerator;
import com.vaadin.flow.data.provider.DataKeyMapper;
import com.vaadin.flow.data.provider.KeyMapper;
import com.vaadin.flow.data.renderer.Renderer;
import com.vaadin.flow.data.renderer.Rendering;
import com.vaadin.flow.dom.Element;
import com.vaadin.flow.function.ValueProvider;
import com.vaadin.flow.shared.Registration;

/**
 * Renders the value that valueProvider takes from each row of type T with a renderer built for
 * values of type V.
 */
public class RendererAdapter<T, V> extends Renderer<T> {
    private final ValueProvider<T, V> valueProvider;
    private final Renderer<V> renderer;

    public RendererAdapter(ValueProvider<T, V> valueProvider, Renderer<V> renderer) {
        this.valueProvider = valueProvider;
        this.renderer = renderer;
    }

    @Override
    public Rendering<T> render(Element container, DataKeyMapper<T> keyMapper, String rendererName) {
        // The wrapped renderer keys the values it is given, not the rows.
        Rendering<V> rendering = renderer.render(container, new KeyMapper<>(), rendererName);
        DataGenerator<T> generator = new UpdatingDataGenerator<>(rendering, valueProvider);
        return new Rendering<T>() {
            @Override
            public Optional<DataGenerator<T>> getDataGenerator() {
                return Optional.of(generator);
            }

            @Override
            public Registration getRegistration() {
                return rendering.getRegistration();
            }
        };
    }
}
