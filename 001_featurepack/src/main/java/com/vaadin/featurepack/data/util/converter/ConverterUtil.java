package com.vaadin.featurepack.data.util.converter;

import com.vaadin.flow.component.Component;
import com.vaadin.flow.data.binder.ValueContext;
import com.vaadin.flow.data.converter.Converter;
import com.vaadin.flow.data.converter.DefaultConverterFactory;
import com.vaadin.flow.internal.ReflectTools;

import java.util.List;

/**
 * Finds and applies Flow converters between presentation and model types.
 */
public final class ConverterUtil {

	private ConverterUtil() {
	}

	/**
	 * Flow's default converter for the pair, or null when it has none (equal types included) or a
	 * type is null.
	 */
	@SuppressWarnings("unchecked")
	public static <P, M> Converter<P, M> getConverter(Class<P> presentationType, Class<? extends M> modelType) {
		if (presentationType == null || modelType == null) {
			return null;
		}
		return DefaultConverterFactory.INSTANCE.newInstance(presentationType, (Class<M>) modelType).orElse(null);
	}

	/**
	 * Converts with the converter in the locale of the context component. Without a converter, null
	 * stays null and a value of the presentation type is returned as it is.
	 */
	public static <P, M> P convertFromModel(Component context, M modelValue, Class<? extends P> presentationType,
			Converter<P, M> converter) throws ConversionException {
		if (converter != null) {
			return converter.convertToPresentation(modelValue, new ValueContext(context));
		}
		if (modelValue == null) {
			return null;
		}
		if (presentationType.isInstance(modelValue)) {
			return presentationType.cast(modelValue);
		}
		throw new ConversionException("Unable to convert value of type " + modelValue.getClass().getName()
				+ " to presentation type " + presentationType.getName() + ": no converter is set");
	}

	/**
	 * False without a converter, or when the converter's declared types do not fit; types that
	 * cannot be resolved (e.g. of a lambda) count as fitting.
	 */
	public static boolean canConverterPossiblyHandle(Converter<?, ?> converter, Class<?> presentationType,
			Class<?> modelType) {
		if (converter == null) {
			return false;
		}
		List<Class<?>> types = ReflectTools.getGenericInterfaceTypes(converter.getClass(), Converter.class);
		return fits(types.get(0), presentationType) && fits(modelType, types.get(1));
	}

	private static boolean fits(Class<?> from, Class<?> to) {
		return from == null || to == null
				|| ReflectTools.convertPrimitiveType(to).isAssignableFrom(ReflectTools.convertPrimitiveType(from));
	}
}
