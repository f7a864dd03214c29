/*
 * Lays components out by region by tagging each child's element with a region attribute and
 * marking the container with a marker attribute. Gaps are written to the container as pixel CSS
 * custom properties, and onContainerAttach adds a stylesheet to the page. The gap setters store
 * the value and write it only when a container is set. setContainer writes the stored gaps again,
 * so gaps set before any container still take effect.
 */
package com.vaadin.featurepack.desktop.layouts;

import com.vaadin.flow.component.AttachEvent;
import com.vaadin.flow.component.Component;

import java.util.Objects;

public class BorderLayout extends AbstractLayout {

	private int horizontalGap = 0;
	private int verticalGap = 0;

	public static final String CENTER = "center";
	public static final String PAGE_START = "page-start";
	public static final String PAGE_END = "page-end";
	public static final String LINE_START = "line-start";
	public static final String LINE_END = "line-end";

	public BorderLayout() {
		this(0, 0);
	}

	public BorderLayout(int hgap, int vgap) {
		setHgap(hgap);
		setVgap(vgap);
	}

	protected void onContainerAttach(AttachEvent event) {
		event.getUI().getPage().addStyleSheet("vfp-border-layout.css");
	}

	@Override
	public void setContainer(Component container) {
		// Before switching, strip the marker, both gap properties and each child's region
		// attribute from the previous container so it no longer carries this layout's styling.
		Component current = getContainer();
		if (current != null) {
			current.getElement().removeAttribute("vfp-border-layout");
			current.getStyle().remove("--vfp-horizontal-gap");
			current.getStyle().remove("--vfp-vertical-gap");
			current.getChildren()
					.forEach(child -> child.getElement().removeAttribute("vfp-border-layout-region"));
		}

		super.setContainer(container);

		if (container != null) {
			container.getElement().setAttribute("vfp-border-layout", "");
			// Stored gaps are written here because setHgap and setVgap wrote nothing while there
			// was no container.
			updateHgap();
			updateVgap();
		}
	}

	@Override
	public void addComponent(Component component) {
		Objects.requireNonNull(component, "Component must not be null");

		// New components always land in CENTER; to place one elsewhere, call setConstraints
		// afterwards.
		setConstraints(component, CENTER);
	}

	@Override
	public void removeComponent(Component component) {
		Objects.requireNonNull(component, "Component must not be null");

		// Only the region attribute is cleared; the component is not detached from the container
		// here.
		component.getElement().removeAttribute("vfp-border-layout-region");
	}

	public void setConstraints(Component component, Object constraints) {
		Objects.requireNonNull(component, "Component must not be null");
		// null is accepted and becomes CENTER, while any non-String such as an Integer is
		// rejected; a String is stored as given, without checking it against the five region
		// constants.
		if (constraints != null && !(constraints instanceof String)) {
			throw new IllegalArgumentException("Constraints must be a String or null");
		}

		String region = (String) constraints;
		if (region == null) {
			region = CENTER;
		}

		component.getElement().setAttribute("vfp-border-layout-region", region);
	}

	public Object getConstraints(Component component) {
		Objects.requireNonNull(component, "Component must not be null");

		// A component that was never given a region reports CENTER, which is what setConstraints
		// stores for null.
		String region = component.getElement().getAttribute("vfp-border-layout-region");
		if (region == null) {
			region = CENTER;
		}
		return region;
	}

	public int getHgap() {
		return horizontalGap;
	}

	public void setHgap(int hgap) {
		horizontalGap = hgap;
		updateHgap();
	}

	private void updateHgap() {
		Component container = getContainer();
		if (container != null) {
			// For example, a gap of 8 becomes "8px"; negative values pass through unchanged.
			container.getStyle().set("--vfp-horizontal-gap", horizontalGap + "px");
		}
	}

	public int getVgap() {
		return verticalGap;
	}

	public void setVgap(int vgap) {
		verticalGap = vgap;
		updateVgap();
	}

	private void updateVgap() {
		Component container = getContainer();
		if (container != null) {
			container.getStyle().set("--vfp-vertical-gap", verticalGap + "px");
		}
	}

}
