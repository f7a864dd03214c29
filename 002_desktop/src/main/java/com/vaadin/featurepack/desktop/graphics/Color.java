package com.vaadin.featurepack.desktop.graphics;

import java.io.Serializable;

/**
 * An RGB colour with components from 0 to 255.
 */
public class Color implements Serializable {

	private final int red;
	private final int green;
	private final int blue;

	public Color(int red, int green, int blue) {
		this.red = red;
		this.green = green;
		this.blue = blue;
	}

	/**
	 * Returns the colour as a CSS value, for example "#ff8000".
	 */
	public String toHexString() {
		return String.format("#%02x%02x%02x", red, green, blue);
	}
}
