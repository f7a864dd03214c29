package com.vaadin.featurepack.data;

import java.io.Serializable;

/**
 * A value that is held back from its data source until committed.
 */
public interface Buffered extends Serializable {

	void commit() throws Buffered.SourceException, Validator.InvalidValueException;

	void discard() throws Buffered.SourceException;

	void setBuffered(boolean buffered);

	boolean isBuffered();

	boolean isModified();

	/**
	 * Wraps a failure of the data source during commit or discard.
	 */
	@SuppressWarnings("serial")
	class SourceException extends RuntimeException {

		public SourceException(Throwable cause) {
			super(cause);
		}
	}
}
