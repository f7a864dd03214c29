package com.vaadin.featurepack.desktop.layouts.form;

/**
 * The unit of a {@link ConstantSize}. Every unit but {@link #DIALOG_UNITS} is a CSS unit and
 * keeps its CSS suffix, so a size in it is a CSS length as encoded.
 */
public enum Unit {
	PIXEL("px"),
	POINT("pt"),
	MILLIMETER("mm"),
	CENTIMETER("cm"),
	INCH("in"),
	EM("em"),
	REM("rem"),
	CHARACTER("ch"),
	PERCENT("%"),
	/**
	 * Dialog units, written "dlu": a quarter of a character width horizontally and an eighth of
	 * the font height vertically.
	 */
	DIALOG_UNITS("dlu");

	final String suffix;

	Unit(String suffix) {
		this.suffix = suffix;
	}
}
