/*
 * Checks GroupLayout against hand-traced bounds. Each test keeps the boxes' minimum, preferred and
 * maximum sizes in maps and wires them, with the host size and insets fields, into the layout's
 * geometry functions. It then asserts the measured layout sizes and the rectangles the bounds
 * function records. Null sizes exercise the fallbacks, and VaadinLayoutStyle supplies the gaps.
 */
package com.vaadin.featurepack.desktop.layouts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.vaadin.featurepack.desktop.geometry.Dimension;
import com.vaadin.featurepack.desktop.geometry.Insets;
import com.vaadin.featurepack.desktop.geometry.Rectangle;
import com.vaadin.featurepack.desktop.graphics.LayoutStyle.ComponentPlacement;
import com.vaadin.featurepack.desktop.graphics.VaadinLayoutStyle;
import com.vaadin.featurepack.desktop.layouts.GroupLayout.Alignment;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.HasComponents;
import com.vaadin.flow.component.Tag;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The layout rules, measured through plain maps instead of styles.
 */
class GroupLayoutTest {

	@Tag("div")
	static class Box extends Component implements HasComponents {
	}

	/**
	 * The size and insets functions ignore which component they get, so their values always
	 * describe this host.
	 */
	private final Box host = new Box();
	/**
	 * These maps are read with get, so a size given as null, or a box never registered, reports no
	 * size and GroupLayout falls back.
	 */
	private final Map<Component, Dimension> minimum = new HashMap<>();
	private final Map<Component, Dimension> preferred = new HashMap<>();
	private final Map<Component, Dimension> maximum = new HashMap<>();
	/**
	 * bounds::put fills this during layOut, and a later layOut overwrites each placed component's
	 * entry; a component never placed has none.
	 */
	private final Map<Component, Rectangle> bounds = new HashMap<>();
	/**
	 * Null until layOut; the layout-size methods read only insets, so they work before any layOut.
	 */
	private Dimension hostSize;
	private Insets insets = new Insets(0, 0, 0, 0);

	private GroupLayout newLayout() {
		GroupLayout layout = new GroupLayout(host);
		layout.setLayoutStyle(new VaadinLayoutStyle());
		// GroupLayout stores the two baseline functions but never calls them, so the throwing one
		// cannot fire.
		layout.setComponentGeometryLambdas(c -> hostSize, maximum::get, minimum::get, preferred::get,
				c -> insets, bounds::put, (c, d) -> -1, c -> {
					throw new RuntimeException("TODO");
				});
		return layout;
	}

	private Box box(Dimension min, Dimension pref, Dimension max) {
		Box box = new Box();
		minimum.put(box, min);
		preferred.put(box, pref);
		maximum.put(box, max);
		return box;
	}

	/**
	 * hostSize must be set first, because layoutContainer reads it through the size function.
	 */
	private void layOut(GroupLayout layout, int width, int height) {
		hostSize = new Dimension(width, height);
		layout.layoutContainer(host);
	}

	/** The bounds as "x,y,width,height". */
	private String at(Component c) {
		Rectangle r = bounds.get(c);
		return r.getLocation().getX() + "," + r.getLocation().getY() + "," + r.getSize().getWidth() + ","
				+ r.getSize().getHeight();
	}

	private static String text(Dimension d) {
		return d.getWidth() + "x" + d.getHeight();
	}

	@Test
	void sequentialGroupGrowsAndShrinksWithinLimits() {
		Box a = box(new Dimension(50, 20), new Dimension(100, 20), null);
		Box b = box(new Dimension(50, 20), new Dimension(100, 20), new Dimension(120, 20));
		GroupLayout layout = newLayout();
		layout.setHorizontalGroup(layout.createSequentialGroup().addComponent(a).addComponent(b));
		layout.setVerticalGroup(layout.createParallelGroup(Alignment.LEADING).addComponent(a).addComponent(b));

		// Width 300: the extra 100 is split 50 each. b stops at its maximum of 120, so its
		// leftover 30 goes to a, which is unbounded, giving 180.
		layOut(layout, 300, 20);
		assertEquals("0,0,180,20", at(a));
		assertEquals("180,0,120,20", at(b));

		// Width 120: the shortfall of 80 is taken 40 from each.
		layOut(layout, 120, 20);
		assertEquals("0,0,60,20", at(a));
		assertEquals("60,0,60,20", at(b));

		// Width 60: each shrinks only to its minimum of 50, so the 100 in total overruns the host.
		layOut(layout, 60, 20);
		assertEquals("0,0,50,20", at(a));
		assertEquals("50,0,50,20", at(b));
	}

	@Test
	void parallelGroupAlignsShorterChildren() {
		// a has no minimum, so it falls back to its preferred 40, and its maximum is 40, so it
		// never stretches. b is unbounded and fills the width.
		Box a = box(null, new Dimension(40, 10), new Dimension(40, 10));
		Box b = box(null, new Dimension(10, 10), null);
		for (Alignment alignment : Alignment.values()) {
			GroupLayout layout = newLayout();
			layout.setHorizontalGroup(layout.createParallelGroup(alignment).addComponent(a).addComponent(b));
			layout.setVerticalGroup(layout.createSequentialGroup().addComponent(a).addComponent(b));
			// The preferred width is the widest child, 40; the height is the sequential 10 + 10.
			assertEquals("40x20", text(layout.preferredLayoutSize(host)));

			layOut(layout, 100, 20);
			int x = switch (alignment) {
				case LEADING -> 0;
				case TRAILING -> 60;
				case CENTER -> 30;
			};
			assertEquals(x + ",0,40,10", at(a), alignment.name());
			assertEquals("0,10,100,10", at(b), alignment.name());
		}
	}

	@Test
	void missingSizesFallBackAndGivenSizesWin() {
		Box none = box(null, null, null);
		Box minOnly = box(new Dimension(30, 10), null, null);
		Box prefOnly = box(null, new Dimension(40, 10), null);
		Box fixed = box(null, new Dimension(50, 10), null);
		Box given = box(null, null, null);
		GroupLayout layout = newLayout();
		layout.setHorizontalGroup(layout.createSequentialGroup().addComponent(none).addComponent(minOnly)
				.addComponent(prefOnly)
				.addComponent(fixed, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.addComponent(given, 5, 15, 25));
		layout.setVerticalGroup(layout.createParallelGroup(Alignment.LEADING).addComponent(none)
				.addComponent(minOnly).addComponent(prefOnly).addComponent(fixed).addComponent(given));

		// The minimum sums 0 for none, 30, 40, 50 for fixed (pinned to its preferred size) and 5.
		// The preferred sum swaps given's 5 for 15.
		assertEquals("125x10", text(layout.minimumLayoutSize(host)));
		assertEquals("135x10", text(layout.preferredLayoutSize(host)));
		assertEquals(Integer.MAX_VALUE + "x" + Integer.MAX_VALUE, text(layout.maximumLayoutSize(host)));

		// At 125 the shortfall of 10 can come only from given, the one child above its minimum.
		layOut(layout, 125, 10);
		assertEquals("0,0,0,10", at(none));
		assertEquals("0,0,30,10", at(minOnly));
		assertEquals("30,0,40,10", at(prefOnly));
		assertEquals("70,0,50,10", at(fixed));
		assertEquals("120,0,5,10", at(given));

		// 100 more than preferred: the fixed one keeps 50, the given one stops at 25.
		layOut(layout, 235, 10);
		// In the first round each of the four growable children is offered 25, but given takes
		// only 10. The remaining 15 then goes 5 each to the other three.
		assertEquals("0,0,30,10", at(none));
		assertEquals("30,0,60,10", at(minOnly));
		assertEquals("90,0,70,10", at(prefOnly));
		assertEquals("160,0,50,10", at(fixed));
		assertEquals("210,0,25,10", at(given));
	}

	@Test
	void gapsComeFromTheLayoutStyleWithinTheInsets() {
		Dimension size = new Dimension(20, 20);
		Box a = box(null, size, size);
		Box b = box(null, size, size);
		Box c = box(null, size, size);
		insets = new Insets(5, 10, 5, 10);
		GroupLayout layout = newLayout();
		layout.setHorizontalGroup(layout.createSequentialGroup().addContainerGap().addComponent(a)
				.addPreferredGap(ComponentPlacement.RELATED).addComponent(b)
				.addPreferredGap(ComponentPlacement.UNRELATED).addComponent(c).addGap(3).addContainerGap());
		layout.setVerticalGroup(layout.createParallelGroup(Alignment.LEADING).addComponent(a).addComponent(b)
				.addComponent(c));

		// 10 + 6 + 20 + 6 + 20 + 12 + 20 + 3 + 6 + 10
		assertEquals("113x30", text(layout.preferredLayoutSize(host)));
		layOut(layout, 113, 30);
		// a sits at the inset 10 plus a container gap of 6. b sits at 42, after a's 20 and a
		// related gap of 6. c sits at 74, after b's 20 and an unrelated gap of 12. y is the top
		// inset, 5.
		assertEquals("16,5,20,20", at(a));
		assertEquals("42,5,20,20", at(b));
		assertEquals("74,5,20,20", at(c));
	}

	@Test
	void autoGapsGoBetweenNeighboursAndAroundTheGroups() {
		Dimension size = new Dimension(20, 20);
		Box a = box(null, size, size);
		Box b = box(null, size, size);
		Box c = box(null, size, size);
		GroupLayout layout = newLayout();
		layout.setAutoCreateGaps(true);
		layout.setAutoCreateContainerGaps(true);
		layout.setHorizontalGroup(layout.createSequentialGroup().addComponent(a).addComponent(b).addGap(10)
				.addComponent(c));
		layout.setVerticalGroup(layout.createParallelGroup(Alignment.LEADING).addComponent(a).addComponent(b)
				.addComponent(c));

		// 6 + 20 + 6 + 20 + 10 (no automatic gap beside a given one) + 20 + 6
		assertEquals("88x32", text(layout.preferredLayoutSize(host)));
		// a starts after the automatic container gap of 6. b is at 32, after a's 20 and an
		// automatic related gap of 6, and c is at 62, after b's 20 and the given 10.
		layOut(layout, 88, 32);
		assertEquals("6,6,20,20", at(a));
		assertEquals("32,6,20,20", at(b));
		assertEquals("62,6,20,20", at(c));
	}

	@Test
	void componentsJoinTheHostOnceAndLeaveTheLayout() {
		Box child = box(null, null, null);
		Box other = box(null, null, null);
		host.add(child);
		GroupLayout layout = newLayout();
		layout.setHorizontalGroup(layout.createSequentialGroup().addComponent(other).addComponent(child));
		layout.setVerticalGroup(layout.createSequentialGroup().addComponent(other).addComponent(child));
		// addComponent appends other, but does not add child again because it already belongs to
		// the host; the vertical group adds neither.
		assertEquals(List.of(child, other), host.getChildren().toList());

		// This drops other from both groups but leaves it a child of the host.
		layout.removeLayoutComponent(other);
		layOut(layout, 10, 10);
		// child has no sizes, so its preferred size is 0 and its maximum unbounded, and it grows
		// to the full 10 by 10.
		assertEquals("0,0,10,10", at(child));
		assertFalse(bounds.containsKey(other));
	}
}
