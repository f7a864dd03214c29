/*
 * Flows components in the container. BaseFlowLayout holds the alignment and both gaps; this class
 * marks the container, writes the gaps as pixel CSS properties, and lets BaseFlowLayout apply the
 * alignment to the container. Gap and alignment setters update BaseFlowLayout first and touch the
 * container only when one is set. setContainer applies all three values again. Per-component
 * constraints are not supported.
 */
package com.vaadin.featurepack.desktop.layouts;

import com.vaadin.flow.component.AttachEvent;
import com.vaadin.flow.component.Component;

public class FlowLayout extends AbstractLayout {

	BaseFlowLayout baseFlowLayout;

	public FlowLayout() {
		// Defaults to alignment 0 with 5px horizontal and vertical gaps.
		baseFlowLayout = new BaseFlowLayout(0, 5, 5);
	}

	public FlowLayout(int align) {
		baseFlowLayout = new BaseFlowLayout(align, 5, 5);
	}

	public FlowLayout(int align, int hgap, int vgap) {
		baseFlowLayout = new BaseFlowLayout(align, hgap, vgap);
		baseFlowLayout.setAlignment(align, getContainer());
	}

	protected void onContainerAttach(AttachEvent event) {
		event.getUI().getPage().addStyleSheet("vfp-flow-layout.css");
	}

	@Override
	public void setContainer(Component container) {
		Component current = getContainer();
		if (current != null) {
			// Removes this layout's marker, alignment property and gap properties from the
			// previous container.
			current.getElement().removeAttribute("vfp-flow-layout");
			current.getStyle().remove("--vfp-justify-content");
			current.getStyle().remove("--vfp-horizontal-gap");
			current.getStyle().remove("--vfp-vertical-gap");
		}

		super.setContainer(container);

		if (container != null) {
			container.getElement().setAttribute("vfp-flow-layout", "");
			updateHgap();
			updateVgap();
			// Alignment is applied again on each new container, as the gaps are, so values set
			// earlier carry over.
			baseFlowLayout.updateAlignment(getContainer());
		}
	}

	public int getHgap() {
		return baseFlowLayout.getHorizontalGap();
	}

	public void setHgap(int hgap) {
		baseFlowLayout.setHorizontalGap(hgap);
		// The value lives in BaseFlowLayout; this layer writes it to the container only when one
		// exists.
		updateHgap();
	}

	private void updateHgap() {
		Component container = getContainer();
		if (container != null) {
			container.getStyle().set("--vfp-horizontal-gap", baseFlowLayout.getHorizontalGap() + "px");
		}
	}

	public int getVgap() {
		return baseFlowLayout.getVerticalGap();
	}

	public void setVgap(int vgap) {
		baseFlowLayout.setVerticalGap(vgap);
		updateVgap();
	}

	private void updateVgap() {
		Component container = getContainer();
		if (container != null) {
			container.getStyle().set("--vfp-vertical-gap", baseFlowLayout.getVerticalGap() + "px");
		}
	}

	public void setConstraints(Component component, Object constraints) {
		throw new UnsupportedOperationException("FlowLayout does not support constraints");
	}

	public Object getConstraints(Component component) {
		throw new UnsupportedOperationException("FlowLayout does not support constraints");
	}

	public void setAlignment(int align) {
		baseFlowLayout.setAlignment(align, getContainer());
	}

	public int getAlignment() {
		return baseFlowLayout.getAlignment();
	}
}
