package com.vaadin.featurepack.desktop.layouts;

import com.vaadin.flow.component.Component;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A list of cards of which the current one is visible. Stepping past either end wraps around; on
 * an empty list every step does nothing.
 */
public class BaseCardLayout implements Serializable {

	private final List<Component> cards = new ArrayList<>();
	private int currentCard = 0;

	/**
	 * Returns the live list, not a copy.
	 */
	public List<Component> getCards() {
		return cards;
	}

	public int getCurrentCard() {
		return currentCard;
	}

	/**
	 * Only sets the index; no card is shown or hidden.
	 */
	public void setCurrentCard(int currentCard) {
		this.currentCard = currentCard;
	}

	public void first() {
		showCard(0);
	}

	public void last() {
		showCard(cards.size() - 1);
	}

	public void previous() {
		if (!cards.isEmpty()) {
			showCard(Math.floorMod(currentCard - 1, cards.size()));
		}
	}

	public void next() {
		if (!cards.isEmpty()) {
			showCard(Math.floorMod(currentCard + 1, cards.size()));
		}
	}

	/**
	 * Shows the first card whose vfp-card-layout-name attribute equals name; no match, no change.
	 */
	public void show(String name) {
		for (int i = 0; i < cards.size(); i++) {
			if (Objects.equals(cards.get(i).getElement().getAttribute("vfp-card-layout-name"), name)) {
				showCard(i);
				return;
			}
		}
	}

	private void showCard(int index) {
		if (cards.isEmpty()) {
			return;
		}
		for (int i = 0; i < cards.size(); i++) {
			cards.get(i).setVisible(i == index);
		}
		currentCard = index;
	}
}
