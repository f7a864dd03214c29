package com.vaadin.featurepack.data.util.converter;

/**
 * Thrown when a value cannot be converted between presentation and model types.
 */
@SuppressWarnings("serial")
public class ConversionException extends RuntimeException {

	public ConversionException(String message) {
		super(message);
	}
}
