/*
 * Treats the container's children as a stack of cards held in a BaseCardLayout list. The first
 * card added stays visible and later cards are hidden. Card names are kept as an element
 * attribute, navigation calls are passed straight to BaseCardLayout, and gaps are written as pixel
 * CSS properties only while a container is set. setContainer clears the name attributes on the
 * previous container's children and writes the stored gaps to the new container.
 */
package com.vaadin.featurepack.desktop.layouts;

import com.vaadin.flow.component.AttachEvent;
import com.vaadin.flow.component.Component;

import java.util.List;
import java.util.Objects;

public class CardLayout extends AbstractLayout {

	private int horizontalGap = 0;
	private int verticalGap = 0;

	private BaseCardLayout baseCardLayout = new BaseCardLayout();

	public CardLayout() {
		this(0, 0);
	}

	public CardLayout(int hgap, int vgap) {
		setHgap(hgap);
		setVgap(vgap);
	}

	protected void onContainerAttach(AttachEvent event) {
		event.getUI().getPage().addStyleSheet("vfp-card-layout.css");
	}

	@Override
	public void setContainer(Component container) {
		Component current = getContainer();
		if (current != null) {
			current.getElement().removeAttribute("vfp-card-layout");
			current.getStyle().remove("--vfp-horizontal-gap");
			current.getStyle().remove("--vfp-vertical-gap");
			current.getChildren()
					.forEach(child -> child.getElement().removeAttribute("vfp-card-layout-name"));
		}

		super.setContainer(container);

		if (container != null) {
			container.getElement().setAttribute("vfp-card-layout", "");
			updateHgap();
			updateVgap();
		}
	}

	@Override
	public void addComponent(Component component) {
		Objects.requireNonNull(component, "Component must not be null");

		// Every card starts with an empty name; a name is given later through setConstraints.
		setConstraints(component, "");

		// Only a card added to an empty list stays visible; adding A, B and C leaves A shown and B
		// and C hidden.
		if (!baseCardLayout.getCards().isEmpty()) {
			component.setVisible(false);
		}
		baseCardLayout.getCards().add(component);
	}

	@Override
	public void removeComponent(Component component) {
		Objects.requireNonNull(component, "Component must not be null");

		component.getElement().removeAttribute("vfp-card-layout-name");

		// Cards are matched by identity (==), and only the first match is removed.
		for (int i = 0; i < baseCardLayout.getCards().size(); i++) {
			if (baseCardLayout.getCards().get(i) == component) {
				// next() is called while the removed card is still in the list, so the move starts
				// from that card's position.
				if (component.isVisible()) {
					baseCardLayout.next();
				}
				baseCardLayout.getCards().remove(i);

				// Removing index i shifts every later card down by one. Cards A, B, C with current
				// 2 (C): removing A at 0 changes current to 1, which is still C.
				if (baseCardLayout.getCurrentCard() > i) {
					baseCardLayout.setCurrentCard(baseCardLayout.getCurrentCard() - 1);
				}

				break;
			}
		}
	}

	public void setConstraints(Component component, Object constraints) {
		Objects.requireNonNull(component, "Component must not be null");
		if (constraints != null && !(constraints instanceof String)) {
			throw new IllegalArgumentException("Constraints must be a String or null");
		}

		// null is stored as an empty name, the same value addComponent uses.
		String name = (String) constraints;
		if (name == null) {
			name = "";
		}

		component.getElement().setAttribute("vfp-card-layout-name", name);
	}

	public Object getConstraints(Component component) {
		Objects.requireNonNull(component, "Component must not be null");

		// A component with no name attribute reports "".
		String name = component.getElement().getAttribute("vfp-card-layout-name");
		if (name == null) {
			name = "";
		}
		return name;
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

	public void first() {
		baseCardLayout.first();
	}

	public void last() {
		baseCardLayout.last();
	}

	public void previous() {
		baseCardLayout.previous();
	}

	public void next() {
		baseCardLayout.next();
	}

	public void show(String name) {
		baseCardLayout.show(name);
	}

	public List<Component> getCards() {
		return baseCardLayout.getCards();
	}

	public int getCurrentCard() {
		return baseCardLayout.getCurrentCard();
	}

	public void setCurrentCard(int currentCard) {
		baseCardLayout.setCurrentCard(currentCard);
	}

}
