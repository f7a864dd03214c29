package com.vaadin.featurepack.util;

import com.vaadin.flow.data.provider.DataGenerator;
import com.vaadin.flow.data.renderer.Rendering;
import com.vaadin.flow.function.ValueProvider;

import tools.jackson.databind.node.ObjectNode;

/**
 * Lets a renderer built for values of type V serve rows of type T. Each row item is mapped through
 * valueProvider before being passed to the renderer's own generator, which writes into the row's
 * JSON.
 */
class UpdatingDataGenerator<T, V> implements DataGenerator<T> {
    private final DataGenerator<V> renderingDataGenerator;
    private final ValueProvider<T, V> valueProvider;

    /**
     * Updating data generator which uses renderer's data generator for data
     * generation.
     *
     * @param rendering
     *            renderer that may have data generator
     * @throws java.lang.IllegalStateException
     *             when the given renderer has no data generator
     */
    public UpdatingDataGenerator(Rendering<V> rendering,
                                 ValueProvider<T, V> valueProvider) {
        // Fails when the renderer has no data generator, so a missing one is reported at
        // construction rather than at render time.
        renderingDataGenerator = rendering.getDataGenerator()
                .orElseThrow(IllegalStateException::new);
        this.valueProvider = valueProvider;
    }

    @Override
    public void generateData(T item, ObjectNode json) {
        renderingDataGenerator.generateData(valueProvider.apply(item), json);
    }

    /**
     * The mapped value, not the row item, is what the delegate refreshes.
     */
    @Override
    public void refreshData(T item) {
        // refreshes only the assigned object
        renderingDataGenerator.refreshData(valueProvider.apply(item));
    }
}
