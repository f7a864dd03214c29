/*
 * Builds the single route view: a validated text field, a combo box, a three-row table and a
 * button. Each click of the button opens a desktop window holding a panel with a border layout.
 */
package org.example.featurepack.example;

import java.util.List;

import com.vaadin.featurepack.data.Validator;
import com.vaadin.featurepack.data.util.IndexedContainer;
import com.vaadin.featurepack.desktop.Panel;
import com.vaadin.featurepack.desktop.ScrollContainer;
import com.vaadin.featurepack.desktop.Window;
import com.vaadin.featurepack.desktop.layouts.BorderLayout;
import com.vaadin.featurepack.ui.FButton;
import com.vaadin.featurepack.ui.FComboBox;
import com.vaadin.featurepack.ui.FTextField;
import com.vaadin.featurepack.ui.Label;
import com.vaadin.featurepack.ui.Table;
import com.vaadin.flow.component.orderedlayout.VerticalLayout;
import com.vaadin.flow.router.Route;

/**
 * The example's one view: classic components, and a button that opens a desktop window.
 */
@Route("")
public class ExampleView extends VerticalLayout {

	public ExampleView() {
		FTextField name = new FTextField("Name");
		name.setDescription("Two letters or more");
		// The validator throws for null or for text shorter than two characters: "A" is rejected
		// and "Al" accepted.
		name.addValidator(value -> {
			if (value == null || value.toString().length() < 2) {
				throw new Validator.InvalidValueException("Give two letters or more");
			}
		});

		FComboBox colour = new FComboBox("Colour", new IndexedContainer(List.of("Red", "Green", "Blue")));

		Table planets = new Table("Planets");
		planets.addContainerProperty("Planet", String.class, "");
		planets.addContainerProperty("Moons", Integer.class, 0);
		// Each row gives its cell values in property order, then an item id, here 1 to 3.
		planets.addItem(new Object[] { "Earth", 1 }, 1);
		planets.addItem(new Object[] { "Mars", 2 }, 2);
		planets.addItem(new Object[] { "Jupiter", 95 }, 3);
		planets.setPageLength(0);
		planets.setWidth("320px");

		// The listener calls openWindow on each click, so every click builds and opens a new
		// window.
		add(new Label("Classic components"), name, colour, planets,
				new FButton("Open window", event -> openWindow()));
	}

	/**
	 * The desktop containers run the licence check when first used: without a licence this fails.
	 */
	private void openWindow() {
		Label heading = new Label("A panel with a border layout");
		ScrollContainer scroll = new ScrollContainer(new Label("A scroll container. ".repeat(60)));
		Panel panel = new Panel(new BorderLayout(8, 8));
		panel.add(heading, scroll);
		// Only the heading gets a border-layout constraint, page start; the scroll container is
		// added without one.
		panel.getLayout().setConstraints(heading, BorderLayout.PAGE_START);

		Window window = new Window("Desktop window");
		window.setWidth("420px");
		window.setHeight("300px");
		window.add(panel);
		window.open();
	}
}
