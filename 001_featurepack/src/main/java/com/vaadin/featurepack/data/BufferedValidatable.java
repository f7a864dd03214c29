/*
 * Adds validation to a buffered value: validators can be added, removed and run, and two flags
 * govern invalid values when they are set and when they are committed.
 */
package com.vaadin.featurepack.data;

import java.util.Collection;

/**
 * A buffered value that is checked by validators.
 */
public interface BufferedValidatable extends Buffered {

	boolean isInvalidCommitted();

	void setInvalidCommitted(boolean isCommitted);

	void addValidator(Validator validator);

	void removeValidator(Validator validator);

	void removeAllValidators();

	Collection<Validator> getValidators();

	boolean isValid();

	void validate() throws Validator.InvalidValueException;

	boolean isInvalidAllowed();

	void setInvalidAllowed(boolean invalidValueAllowed) throws UnsupportedOperationException;
}
