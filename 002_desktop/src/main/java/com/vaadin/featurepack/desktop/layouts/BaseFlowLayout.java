package com.vaadin.featurepack.desktop.layouts;

import com.vaadin.flow.component.Component;

import java.io.Serializable;

/**
 * Alignment and gaps of a flow layout. The alignment is written to the container as
 * --vfp-justify-content: 0 (left) and 3 (leading) give flex-start, 1 (center) center, 2 (right)
 * and 4 (trailing) flex-end.
 */
public class BaseFlowLayout implements Serializable {

	private int alignment;
	private int horizontalGap;
	private int verticalGap;

	public BaseFlowLayout(int align, int hgap, int vgap) {
		setAlignment(align, null);
		horizontalGap = hgap;
		verticalGap = vgap;
	}

	/**
	 * A null container only stores the alignment.
	 */
	public void setAlignment(int align, Component container) {
		toJustifyContent(align);
		alignment = align;
		updateAlignment(container);
	}

	public void updateAlignment(Component container) {
		if (container != null) {
			container.getStyle().set("--vfp-justify-content", toJustifyContent(alignment));
		}
	}

	private static String toJustifyContent(int align) {
		switch (align) {
			case 0:
			case 3:
				return "flex-start";
			case 1:
				return "center";
			case 2:
			case 4:
				return "flex-end";
			default:
				throw new IllegalArgumentException("Invalid alignment: " + align);
		}
	}

	public int getAlignment() {
		return alignment;
	}

	public int getHorizontalGap() {
		return horizontalGap;
	}

	public void setHorizontalGap(int hgap) {
		horizontalGap = hgap;
	}

	public int getVerticalGap() {
		return verticalGap;
	}

	public void setVerticalGap(int vgap) {
		verticalGap = vgap;
	}
}
