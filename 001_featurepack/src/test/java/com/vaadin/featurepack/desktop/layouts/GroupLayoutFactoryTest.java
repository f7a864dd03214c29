/*
 * Checks a panel set up by GroupLayoutFactory with a label, a growable field and a button, reading
 * the left, top, width and height written inline on each component. The first test sets the panel
 * size and calls layoutContainer directly. The second registers the layout with
 * CustomLayoutResizeListener and answers the browser's measuring script. JUnit creates a new
 * instance for each test, so the fields start fresh.
 */
package com.vaadin.featurepack.desktop.layouts;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.vaadin.featurepack.UiTestBase;
import com.vaadin.featurepack.desktop.ComponentGeometryUtil;
import com.vaadin.featurepack.desktop.Panel;
import com.vaadin.featurepack.desktop.geometry.Dimension;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.html.Div;
import com.vaadin.flow.component.internal.PendingJavaScriptInvocation;

import java.util.List;

import org.junit.jupiter.api.Test;

import tools.jackson.databind.ObjectMapper;

/**
 * A panel set up through GroupLayoutFactory, laid out by hand and on registration.
 */
class GroupLayoutFactoryTest extends UiTestBase {

	private final Panel panel = new Panel();
	/**
	 * The preferred widths are 80, 150 and 90. Only the field has an unbounded maximum width, so
	 * it alone takes up extra horizontal space.
	 */
	private final Div label = sized(80, 20, false);
	private final Div field = sized(150, 20, true);
	private final Div button = sized(90, 30, false);

	/** A component with a preferred size that grows only in width, if at all. */
	private static Div sized(int width, int height, boolean grows) {
		Div component = new Div();
		ComponentGeometryUtil.setPreferredSize(component, new Dimension(width, height));
		ComponentGeometryUtil.setMaximumSize(component, new Dimension(grows ? Integer.MAX_VALUE : width, height));
		return component;
	}

	/** The inline bounds as "left top width height". */
	private static String at(Component c) {
		// A property that was never set appears as the word null in the joined string.
		return String.join(" ", c.getStyle().get("left"), c.getStyle().get("top"), c.getStyle().get("width"),
				c.getStyle().get("height"));
	}

	/**
	 * Horizontally, 6 + 80 + 6 + 206 + 6 + 90 + 6 = 400, which puts the button at 304. Vertically,
	 * each component is centred in the 300 px panel: the button top is (300 - 30) / 2 = 135 and
	 * the 20 px components sit at 135 + (30 - 20) / 2 = 140.
	 */
	@Test
	void configuredPanelPlacesComponentsFromTheirSizesAndThePanelSize() {
		GroupLayout layout = GroupLayoutFactory.configureLayout(panel);
		layout.setAutoCreateGaps(true);
		layout.setAutoCreateContainerGaps(true);
		layout.setHorizontalGroup(layout.createSequentialGroup().addComponent(label).addComponent(field)
				.addComponent(button));
		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER).addComponent(label)
				.addComponent(field).addComponent(button));
		// Building the groups adds the components to the panel in the order they first appear,
		// without any explicit add.
		assertEquals(List.of(label, field, button), panel.getChildren().toList());

		ComponentGeometryUtil.setSize(panel, new Dimension(400, 300));
		layout.layoutContainer(panel);

		// Gaps of 6; the field takes the 56 px beyond the preferred widths.
		assertEquals("6px 140px 80px 20px", at(label));
		assertEquals("92px 140px 206px 20px", at(field));
		assertEquals("304px 135px 90px 30px", at(button));
	}

	/**
	 * There are no automatic gaps, so the label starts at 0. The measured width 300.5 is used as
	 * 300, and the field gets 300 - 80 = 220. LEADING alignment puts both components at top 0 with
	 * their preferred heights.
	 */
	@Test
	void registeringThePanelLaysItOutAtItsMeasuredSize() {
		ui.add(panel);
		GroupLayout layout = GroupLayoutFactory.configureLayout(panel);
		layout.setHorizontalGroup(layout.createSequentialGroup().addComponent(label).addComponent(field));
		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(label)
				.addComponent(field));

		new CustomLayoutResizeListener().register(panel, layout);
		respond();
		PendingJavaScriptInvocation measure = ui.getInternals().dumpPendingJavaScriptInvocations().stream()
				.filter(js -> js.getInvocation().getExpression().contains("clientWidth")).findFirst()
				.orElseThrow();
		measure.complete(new ObjectMapper().createArrayNode().add(300.5).add(50));

		assertEquals("0px 0px 80px 20px", at(label));
		assertEquals("80px 0px 220px 20px", at(field));
	}
}
