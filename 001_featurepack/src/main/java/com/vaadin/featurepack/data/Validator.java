package com.vaadin.featurepack.data;

import java.io.Serializable;

/**
 * Checks a value and throws when it is invalid.
 */
@FunctionalInterface
public interface Validator extends Serializable {

	void validate(Object value) throws Validator.InvalidValueException;

	@SuppressWarnings("serial")
	class InvalidValueException extends RuntimeException {

		public InvalidValueException(String message) {
			super(message);
		}
	}
}
