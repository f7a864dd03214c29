package com.vaadin.featurepack.data.converter;

/**
 * A field converter between the presentation type and the model type of its data source; a Flow
 * converter, so it can be handed to Flow and to ConverterUtil.
 */
public interface Converter<PRESENTATION, MODEL>
		extends com.vaadin.flow.data.converter.Converter<PRESENTATION, MODEL> {
}
