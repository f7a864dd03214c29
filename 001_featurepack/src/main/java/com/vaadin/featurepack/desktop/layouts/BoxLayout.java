/*
 * Arranges components along one fixed axis by marking the container and setting --vfp-direction to
 * row or column. The X and Y alignment setters map to justify-content or align-items according to
 * the axis, so justify-content always controls the main axis. Per-component constraints are not
 * supported, and both constraint methods throw.
 */
package com.vaadin.featurepack.desktop.layouts;

import com.vaadin.flow.component.AttachEvent;
import com.vaadin.flow.component.Component;

public class BoxLayout extends AbstractLayout {

	private int axis;

	public static final int HORIZONTAL = 0;
	public static final int VERTICAL = 1;

	public static final String FLEX_START = "flex-start";
	public static final String FLEX_CENTER = "center";
	public static final String FLEX_END = "flex-end";

	public BoxLayout(int axis) {
		// The axis is fixed at construction and must be exactly 0 or 1.
		if (axis != HORIZONTAL && axis != VERTICAL) {
			throw new IllegalArgumentException("Invalid axis");
		}

		this.axis = axis;
	}

	protected void onContainerAttach(AttachEvent event) {
		event.getUI().getPage().addStyleSheet("vfp-box-layout.css");
	}

	@Override
	public void setContainer(Component container) {
		Component current = getContainer();
		if (current != null) {
			current.getElement().removeAttribute("vfp-box-layout");
			current.getStyle().remove("--vfp-direction");
			current.getStyle().remove("--vfp-justify-content");
			current.getStyle().remove("--vfp-align-items");
		}

		super.setContainer(container);

		if (container != null) {
			container.getElement().setAttribute("vfp-box-layout", "");
			// Axis 0 gives "row" and axis 1 gives "column".
			container.getStyle().set("--vfp-direction", axis == HORIZONTAL ? "row" : "column");
		}
	}

	public int getAxis() {
		return axis;
	}

	public void setAlignmentX(String align) {
		// Only the three keywords are accepted; null fails every equals check and throws.
		if (!FLEX_START.equals(align) && !FLEX_CENTER.equals(align) && !FLEX_END.equals(align)) {
			throw new IllegalArgumentException("Invalid alignment");
		}

		// A container must already be set, because getContainer() is used without a null check.
		// For HORIZONTAL, X is the main axis and maps to justify-content; for VERTICAL, X is the
		// cross axis and maps to align-items.
		String property = axis == HORIZONTAL ? "--vfp-justify-content" : "--vfp-align-items";
		getContainer().getStyle().set(property, align);
	}

	public void setAlignmentY(String align) {
		if (!FLEX_START.equals(align) && !FLEX_CENTER.equals(align) && !FLEX_END.equals(align)) {
			throw new IllegalArgumentException("Invalid alignment");
		}

		String property = axis == HORIZONTAL ? "--vfp-align-items" : "--vfp-justify-content";
		getContainer().getStyle().set(property, align);
	}

	public void setConstraints(Component component, Object constraints) {
		throw new UnsupportedOperationException("BoxLayout does not support constraints");
	}

	public Object getConstraints(Component component) {
		throw new UnsupportedOperationException("BoxLayout does not support constraints");
	}
}
