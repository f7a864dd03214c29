package com.vaadin.featurepack.desktop.layouts.form;

import java.io.Serializable;

/**
 * <p>
 * A logical size. An instance represents a component
 * width or height or a gap in horizontal or vertical direction. It is possible
 * to encode a logical size as a String.
 * </p>
 */
public interface Size extends Serializable {

	/**
	 * Encodes this instance as a String.
	 *
	 * @return this size with units encoded as a String
	 */
	String encode();

}
