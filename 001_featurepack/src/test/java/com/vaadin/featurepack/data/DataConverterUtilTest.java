/*
 * Checks ConverterUtil: how it finds Flow's default converters by presentation and model type, how
 * it converts a model value in the current UI's locale, and how it judges whether a converter can
 * fit a pair of types.
 */
package com.vaadin.featurepack.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vaadin.featurepack.data.util.converter.ConversionException;
import com.vaadin.featurepack.data.util.converter.ConverterUtil;
import com.vaadin.flow.component.UI;
import com.vaadin.flow.data.converter.Converter;

import java.util.Locale;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class DataConverterUtilTest {

	/**
	 * Clearing the current UI keeps the German locale that one test sets out of the other tests.
	 */
	@AfterEach
	void resetUi() {
		UI.setCurrent(null);
	}

	@Test
	void lookupUsesFlowDefaultsAndConvertsInTheUiLocale() {
		UI ui = new UI();
		ui.setLocale(Locale.GERMANY);
		UI.setCurrent(ui);

		Converter<String, Double> converter = ConverterUtil.getConverter(String.class, Double.class);

		// The German locale writes the decimal separator as a comma.
		assertEquals("2,5", ConverterUtil.convertFromModel(null, 2.5, String.class, converter));
		// No converter is found when the types match, when the model type is Object or when it is
		// null.
		assertNull(ConverterUtil.getConverter(String.class, String.class));
		assertNull(ConverterUtil.getConverter(String.class, Object.class));
		assertNull(ConverterUtil.getConverter(String.class, null));
	}

	@Test
	void withoutConverterOnlyNullAndPresentationValuesPass() {
		assertNull(ConverterUtil.convertFromModel(null, null, String.class, null));
		assertEquals("text", ConverterUtil.convertFromModel(null, "text", String.class, null));
		// Without a converter only null and values already of the presentation type pass; an
		// Integer is refused.
		assertThrows(ConversionException.class, () -> ConverterUtil.convertFromModel(null, 5, String.class, null));
	}

	@Test
	void converterFitsOnlyTypesItDeclares() {
		Converter<String, Integer> integers = ConverterUtil.getConverter(String.class, Integer.class);

		assertFalse(ConverterUtil.canConverterPossiblyHandle(null, String.class, Integer.class));
		assertTrue(ConverterUtil.canConverterPossiblyHandle(integers, String.class, Integer.class));
		// A converter declared for Integer also fits the primitive int.
		assertTrue(ConverterUtil.canConverterPossiblyHandle(integers, String.class, int.class));
		assertFalse(ConverterUtil.canConverterPossiblyHandle(integers, String.class, Double.class));
		// A converter made from lambdas gives no types to check, so the test expects it to pass
		// even for Double.
		assertTrue(ConverterUtil.canConverterPossiblyHandle(Converter.<String, Integer> from(
				s -> Integer.valueOf(s), i -> String.valueOf(i), e -> e.getMessage()), String.class, Double.class));
	}
}
