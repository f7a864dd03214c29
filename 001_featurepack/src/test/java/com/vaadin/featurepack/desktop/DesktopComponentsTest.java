/*
 * Checks the desktop-style components and helpers by the Flow elements and CSS styles they
 * produce: label content, colours and widths, fixed button sizes, pixel geometry written to and
 * read back from styles, root lookup, colour hex codes and layout gaps.
 */
package com.vaadin.featurepack.desktop;

import com.vaadin.featurepack.UiTestBase;
import com.vaadin.featurepack.desktop.geometry.Dimension;
import com.vaadin.featurepack.desktop.geometry.Point;
import com.vaadin.featurepack.desktop.geometry.Rectangle;
import com.vaadin.featurepack.desktop.graphics.Color;
import com.vaadin.featurepack.desktop.graphics.LayoutStyle;
import com.vaadin.featurepack.desktop.graphics.VaadinLayoutStyle;
import com.vaadin.flow.component.html.Div;
import com.vaadin.flow.component.html.Image;

import org.junit.jupiter.api.Test;

import javax.swing.SwingConstants;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

class DesktopComponentsTest extends UiTestBase {

	@Test
	void labelShowsIconBeforeTextWithColoursAndTextBasedWidth() {
		FLabel label = new FLabel("Save");
		// The width follows the text: 55px for "Save", with a 50px minimum; once the text becomes
		// "Open file", the width and the max width are both 105px.
		assertEquals("55px", label.getWidth());
		assertEquals("50px", label.getMinWidth());

		label.setIcon(new Image("save.png", "save"));
		label.setText("Open file");
		label.setForeground(new Color(255, 128, 0));
		label.setBackground(new Color(0, 10, 255));

		// The icon is the element's first child and comes before the text.
		assertEquals("save.png", label.getElement().getChild(0).getAttribute("src"));
		assertEquals("Open file", label.getElement().getText());
		assertEquals("105px", label.getWidth());
		assertEquals("105px", label.getMaxWidth());
		assertEquals(105, ComponentGeometryUtil.getPreferredSize(label).getWidth());
		// Colours are written as lowercase hex with two digits per channel, so 255, 128, 0 gives
		// #ff8000.
		assertEquals("#ff8000", label.getStyle().get("color"));
		assertEquals("#000aff", label.getStyle().get("background-color"));

		// A new icon replaces the old image instead of adding a second one, so two children
		// remain: the image and the text.
		label.setIcon(new Image("open.png", "open"));
		assertEquals(2, label.getElement().getChildCount());
		assertEquals("open.png", label.getElement().getChild(0).getAttribute("src"));
		// Clearing the icon leaves the text as the only child.
		label.setIcon(null);
		assertEquals(1, label.getElement().getChildCount());
		assertEquals("Open file", label.getElement().getText());
	}

	@Test
	void buttonHasFixedSize() {
		FButton button = new FButton();
		Dimension min = ComponentGeometryUtil.getMinimumSize(button);
		Dimension max = ComponentGeometryUtil.getMaximumSize(button);
		Dimension preferred = ComponentGeometryUtil.getPreferredSize(button);
		// The minimum, maximum and preferred sizes are all 100 by 36.
		for (Dimension d : new Dimension[] { min, max, preferred }) {
			assertEquals(100, d.getWidth());
			assertEquals(36, d.getHeight());
		}
	}

	@Test
	void geometryUtilSetsAndReadsSizesLocationAndBounds() {
		Div div = new Div();
		ComponentGeometryUtil.setBounds(div, new Rectangle(new Point(12, 34), new Dimension(200, 100)));
		// Bounds are written as px styles such as left and height and are read back from them.
		Rectangle bounds = ComponentGeometryUtil.getBounds(div);
		assertEquals(12, bounds.getLocation().getX());
		assertEquals(34, bounds.getLocation().getY());
		assertEquals(200, bounds.getSize().getWidth());
		assertEquals(100, bounds.getSize().getHeight());
		assertEquals("12px", div.getStyle().get("left"));
		assertEquals("100px", div.getHeight());

		ComponentGeometryUtil.setPreferredSize(div, new Dimension(250, 30));
		// The preferred size lives in custom CSS properties. Setting null removes them, so the
		// preferred size reads back as null, as does a minimum size that was never set.
		assertEquals("250px", div.getStyle().get("--vfp-preferred-width"));
		ComponentGeometryUtil.setPreferredSize(div, null);
		assertNull(ComponentGeometryUtil.getPreferredSize(div));
		assertNull(div.getStyle().get("--vfp-preferred-height"));
		assertNull(ComponentGeometryUtil.getMinimumSize(div));

		Window window = new Window();
		ComponentGeometryUtil.setLocation(window, 40, 50);
		assertEquals(40, ComponentGeometryUtil.getLocation(window).getX());
		assertEquals(50, ComponentGeometryUtil.getLocation(window).getY());
		// The content container of a new window has a top inset of 0.
		assertEquals(0, ComponentGeometryUtil.getInsets(window.getContentContainer()).top);
	}

	@Test
	void geometryUtilRejectsSizesThatAreNotWholePixels() {
		Div div = new Div();
		// Without a width the size cannot be read at all; a percentage width is not a whole pixel
		// count and fails number parsing.
		assertThrows(NullPointerException.class, () -> ComponentGeometryUtil.getSize(div));
		div.setWidth("50%");
		div.setHeight("10px");
		assertThrows(NumberFormatException.class, () -> ComponentGeometryUtil.getSize(div));
	}

	@Test
	void featurePackUtilFindsNoRootOutsideAWindowAndMapsColours() {
		Div div = new Div();
		new Panel().add(div);
		// A Panel is not a window, so the div has no root.
		assertNull(FeaturePackUtil.getRoot(div));
		assertNull(FeaturePackUtil.colorToHex(null));
		assertEquals("#0a0b0c", FeaturePackUtil.colorToHex(new Color(10, 11, 12)));
	}

	@Test
	void layoutStyleGivesFixedGapsAndRejectsOtherPositions() {
		VaadinLayoutStyle style = new VaadinLayoutStyle();
		Div a = new Div();
		Div b = new Div();
		// The gaps are fixed numbers, 6 for INDENT and 12 for UNRELATED, while CENTER and LEADING
		// are refused as positions.
		assertEquals(6, style.getPreferredGap(a, b, LayoutStyle.ComponentPlacement.INDENT, SwingConstants.WEST, null));
		assertEquals(12, style.getPreferredGap(a, b, LayoutStyle.ComponentPlacement.UNRELATED, SwingConstants.NORTH, null));
		assertThrows(IllegalArgumentException.class,
				() -> style.getPreferredGap(a, b, LayoutStyle.ComponentPlacement.RELATED, SwingConstants.CENTER, null));
		assertThrows(IllegalArgumentException.class, () -> style.getContainerGap(a, SwingConstants.LEADING, null));
	}
}
