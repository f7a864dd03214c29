/*
 * Exercises each layout manager (border, card, flow, grid, grid-bag and the resize path used by
 * group layouts) against a Panel. The tests check the CSS custom properties, attributes and
 * visibility that each layout writes onto the container and its children. Pixel gaps become "Npx"
 * strings, constants become lowercase names, and grid positions become "start / end" line pairs
 * counted from 1. Later tests call respond() to inspect queued JavaScript. They use Mockito to
 * fake a layout manager, and they treat the ui's session as a mock to store attributes and run
 * access commands.
 */
package com.vaadin.featurepack.desktop.layouts;

import com.vaadin.featurepack.UiTestBase;
import com.vaadin.featurepack.desktop.ComponentGeometryUtil;
import com.vaadin.featurepack.desktop.Panel;
import com.vaadin.featurepack.desktop.Window;
import com.vaadin.flow.component.ComponentUtil;
import com.vaadin.flow.component.dialog.Dialog;
import com.vaadin.featurepack.desktop.geometry.Dimension;
import com.vaadin.featurepack.desktop.geometry.Insets;
import com.vaadin.flow.component.html.Span;
import com.vaadin.flow.component.internal.PendingJavaScriptInvocation;
import com.vaadin.flow.component.page.BrowserWindowResizeEvent;
import com.vaadin.flow.internal.JacksonUtils;
import com.vaadin.flow.server.Command;
import com.vaadin.flow.server.VaadinSession;
import com.vaadin.flow.shared.ui.Dependency;

import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;

class DesktopLayoutsTest extends UiTestBase {

	/**
	 * Runs the scheduled work of a round trip and returns the scripts that would go to the browser.
	 */
	private List<PendingJavaScriptInvocation> pendingScripts() {
		// respond() runs first so that work deferred until before the response has had the chance
		// to queue its scripts.
		respond();
		return ui.getInternals().dumpPendingJavaScriptInvocations();
	}

	/**
	 * Returns null when the property was never set, which several grid-bag assertions rely on.
	 */
	private static String style(Span span, String property) {
		return span.getStyle().get(property);
	}

	/**
	 * BorderLayout(8, 4) takes the horizontal gap, then the vertical gap. A child that was never
	 * given a constraint reports "center".
	 */
	@Test
	void borderLayoutPlacesChildrenInRegionsWithGaps() {
		BorderLayout layout = new BorderLayout(8, 4);
		Panel panel = new Panel(layout);
		Span center = new Span();
		Span bottom = new Span();
		panel.add(center, bottom);
		layout.setConstraints(bottom, BorderLayout.PAGE_END);

		assertEquals("8px", panel.getStyle().get("--vfp-horizontal-gap"));
		assertEquals("4px", panel.getStyle().get("--vfp-vertical-gap"));
		assertEquals("center", layout.getConstraints(center));
		assertEquals("page-end", bottom.getElement().getAttribute("vfp-border-layout-region"));
	}

	/**
	 * The child is appended at element level, bypassing panel.add, yet getConstraints still
	 * reports CENTER. Setting null after LINE_START resets the region to center, and a non-string
	 * constraint such as 1 throws.
	 */
	@Test
	void borderLayoutRegionRules() {
		BorderLayout layout = new BorderLayout();
		Panel panel = new Panel(layout);
		Span child = new Span();
		panel.getElement().appendChild(child.getElement());
		assertEquals(BorderLayout.CENTER, layout.getConstraints(child));
		layout.setConstraints(child, BorderLayout.LINE_START);
		layout.setConstraints(child, null);
		assertEquals("center", child.getElement().getAttribute("vfp-border-layout-region"));
		assertThrows(IllegalArgumentException.class, () -> layout.setConstraints(child, 1));

		// Switching to another layout removes both the per-child region attribute and the panel's
		// border marker.
		panel.setLayout(new FlowLayout());
		assertNull(child.getElement().getAttribute("vfp-border-layout-region"));
		assertFalse(panel.getElement().hasAttribute("vfp-border-layout"));
	}

	/**
	 * Only the first added card is visible at first, and named cards can be reached through show.
	 * Navigation wraps: with b as the second card, show("third") gives index 2, next wraps to a at
	 * 0, and previous wraps back to c. Showing an unknown name changes nothing, and exactly one
	 * child stays visible.
	 */
	@Test
	void cardLayoutSwitchesCards() {
		CardLayout layout = new CardLayout(4, 6);
		Panel panel = new Panel(layout);
		Span a = new Span("a");
		Span b = new Span("b");
		Span c = new Span("c");
		panel.add(a, b, c);
		layout.setConstraints(b, "second");
		layout.setConstraints(c, "third");
		assertEquals("4px", panel.getStyle().get("--vfp-horizontal-gap"));
		assertTrue(a.isVisible());
		assertFalse(b.isVisible());

		layout.next();
		assertTrue(b.isVisible());
		assertFalse(a.isVisible());
		layout.show("third");
		assertEquals(2, layout.getCurrentCard());
		layout.next();
		assertTrue(a.isVisible());
		layout.previous();
		assertTrue(c.isVisible());
		layout.first();
		assertTrue(a.isVisible());
		layout.last();
		assertTrue(c.isVisible());
		layout.show("missing");
		assertTrue(c.isVisible());
		assertEquals(1, panel.getChildren().filter(component -> component.isVisible()).count());
	}

	/**
	 * After next, the current card is b at index 1. Removing a shifts b to index 0, and the
	 * current index follows it so the same card stays shown. Removing the current card b leaves c
	 * alone and visible. A CardLayout with no cards accepts every navigation call and keeps index
	 * 0. Card constraints must be strings, so the integer 2 throws.
	 */
	@Test
	void cardLayoutKeepsOneCurrentCardWhenCardsAreRemoved() {
		CardLayout layout = new CardLayout();
		Panel panel = new Panel(layout);
		Span a = new Span("a");
		Span b = new Span("b");
		Span c = new Span("c");
		panel.add(a, b, c);
		layout.next();

		panel.remove(a);
		assertEquals(0, layout.getCurrentCard());
		assertSame(b, layout.getCards().get(layout.getCurrentCard()));
		assertTrue(b.isVisible());

		panel.remove(b);
		assertEquals(List.of(c), layout.getCards());
		assertTrue(c.isVisible());

		CardLayout empty = new CardLayout();
		empty.next();
		empty.previous();
		empty.first();
		empty.last();
		empty.show("a");
		assertEquals(0, empty.getCurrentCard());
		assertThrows(IllegalArgumentException.class, () -> layout.setConstraints(c, 2));
	}

	/**
	 * FlowLayout(1, 10, 20) is alignment, horizontal gap, vertical gap; alignment 1 gives center
	 * and 4 gives flex-end. The setters rewrite the panel's properties at once, without the layout
	 * being set again.
	 */
	@Test
	void flowLayoutWritesAlignmentAndGaps() {
		FlowLayout layout = new FlowLayout(1, 10, 20);
		Panel panel = new Panel(layout);
		assertEquals("center", panel.getStyle().get("--vfp-justify-content"));
		assertEquals("10px", panel.getStyle().get("--vfp-horizontal-gap"));
		assertEquals("20px", panel.getStyle().get("--vfp-vertical-gap"));

		layout.setAlignment(4);
		layout.setVgap(3);
		assertEquals("flex-end", panel.getStyle().get("--vfp-justify-content"));
		assertEquals("3px", panel.getStyle().get("--vfp-vertical-gap"));
		assertEquals(4, layout.getAlignment());
	}

	/**
	 * Alignments 5 and -1 throw, and a failed setter leaves the previous alignment of 0 in place.
	 * Flow layouts take no per-child constraints, not even null. Giving the same layout instance
	 * to a second panel takes it away from the first, which loses its justification property and
	 * marker attribute.
	 */
	@Test
	void flowLayoutRejectsUnknownAlignmentsAndConstraints() {
		assertThrows(IllegalArgumentException.class, () -> new FlowLayout(5));
		FlowLayout layout = new FlowLayout();
		assertThrows(IllegalArgumentException.class, () -> layout.setAlignment(-1));
		assertEquals(0, layout.getAlignment());
		assertThrows(UnsupportedOperationException.class, () -> layout.setConstraints(new Span(), null));

		Panel panel = new Panel(layout);
		new Panel().setLayout(layout);
		assertNull(panel.getStyle().get("--vfp-justify-content"));
		assertFalse(panel.getElement().hasAttribute("vfp-flow-layout"));
	}

	/**
	 * With 2 rows and 0 columns, the column count comes from the child count: 3 children need
	 * ceil(3 / 2) = 2 columns, and 5 children need ceil(5 / 2) = 3. With 0 rows, the given 4
	 * columns are used as they are, and 0 for both throws. The arguments are rows, columns,
	 * horizontal gap and vertical gap, so 8 is the vertical gap.
	 */
	@Test
	void gridLayoutCountsColumnsFromRows() {
		GridLayout layout = new GridLayout(2, 0, 4, 8);
		Panel panel = new Panel(layout);
		panel.add(new Span(), new Span(), new Span());
		assertEquals("2", panel.getStyle().get("--vfp-column-count"));
		panel.add(new Span(), new Span());
		assertEquals("3", panel.getStyle().get("--vfp-column-count"));
		assertEquals("8px", panel.getStyle().get("--vfp-vertical-gap"));

		assertEquals("4", new Panel(new GridLayout(0, 4)).getStyle().get("--vfp-column-count"));
		assertThrows(IllegalArgumentException.class, () -> new GridLayout(0, 0));
	}

	@Test
	void gridBagLayoutPlacesAutomaticAndExplicitCells() {
		GridBagLayout layout = new GridBagLayout();
		Panel panel = new Panel(layout);
		Span a = new Span("a");
		Span b = new Span("b");
		Span c = new Span("c");
		panel.add(a, b);

		GridBagConstraints constraints = new GridBagConstraints();
		constraints.gridx = 0;
		constraints.gridy = 1;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.anchor = GridBagConstraints.LINE_START;
		constraints.insets = new Insets(1, 2, 3, 4);
		constraints.ipadx = 8;
		layout.setConstraints(c, constraints);
		panel.add(c);
		// Changing the caller's insets after setConstraints does not reach the stored constraints,
		// which still report a top inset of 1.
		constraints.insets.top = 99;

		assertEquals("1 / 2", style(a, "--vfp-grid-column"));
		assertEquals("2 / 3", style(b, "--vfp-grid-column"));
		assertEquals("1 / 2", style(b, "--vfp-grid-row"));
		assertEquals("1 / 3", style(c, "--vfp-grid-column"));
		assertEquals("2 / 3", style(c, "--vfp-grid-row"));
		assertEquals("horizontal", c.getElement().getAttribute("vfp-fill"));
		assertEquals("center", style(c, "--vfp-align-self"));
		assertEquals("start", style(c, "--vfp-justify-self"));
		assertEquals("1px", style(c, "--vfp-margin-top"));
		assertEquals("2px", style(c, "--vfp-margin-left"));
		assertEquals("4px", style(c, "--vfp-margin-right"));
		assertEquals("8px", style(c, "--vfp-padding-width"));
		assertNull(style(c, "--vfp-padding-height"));
		assertNull(style(a, "--vfp-margin-top"));
		assertEquals(1, ((GridBagConstraints) layout.getConstraints(c)).insets.top);
	}

	/**
	 * y and z are placed automatically on row 2 in columns 1 and 2, so the grid is two columns
	 * wide and the REMAINDER child spans 1 / 3. LAST_LINE_END gives end alignment vertically, and
	 * BOTH is written as the fill attribute "both".
	 */
	@Test
	void gridBagLayoutRemainderRowsAndRemoval() {
		GridBagLayout layout = new GridBagLayout();
		Panel panel = new Panel(layout);
		Span wide = new Span();
		Span y = new Span();
		Span z = new Span();
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		constraints.anchor = GridBagConstraints.LAST_LINE_END;
		constraints.fill = GridBagConstraints.BOTH;
		layout.setConstraints(wide, constraints);
		panel.add(wide, y, z);

		assertEquals("1 / 3", style(wide, "--vfp-grid-column"));
		assertEquals("1 / 2", style(wide, "--vfp-grid-row"));
		assertEquals("both", wide.getElement().getAttribute("vfp-fill"));
		assertEquals("end", style(wide, "--vfp-align-self"));
		assertEquals("2 / 3", style(y, "--vfp-grid-row"));
		assertEquals("2 / 3", style(z, "--vfp-grid-column"));

		// A removed child loses its grid placement style, while getConstraints still returns a
		// constraints object whose gridx is RELATIVE. Null and string constraints are rejected.
		panel.remove(z);
		assertNull(style(z, "--vfp-grid-column"));
		assertEquals(GridBagConstraints.RELATIVE, ((GridBagConstraints) layout.getConstraints(z)).gridx);
		assertThrows(IllegalArgumentException.class, () -> layout.setConstraints(y, null));
		assertThrows(IllegalArgumentException.class, () -> layout.setConstraints(y, "north"));
	}

	/**
	 * Setting a GridBagLayout on an attached panel queues both its stylesheet and its script.
	 * After the layout is set to null, a round trip shows both an init call and a destroy call
	 * queued, each with the panel's element as its $0 parameter.
	 */
	@Test
	void gridBagLayoutInitialisesAndDestroysItsContainerScript() {
		Panel panel = new Panel();
		ui.add(panel);
		panel.setLayout(new GridBagLayout());
		List<String> urls = ui.getInternals().getDependencyList().getPendingSendToClient().stream()
				.map(Dependency::getUrl).toList();
		assertTrue(urls.containsAll(List.of("vfp-grid-bag-layout.css", "vfp-grid-bag-layout.js")));

		panel.setLayout(null);
		List<PendingJavaScriptInvocation> scripts = pendingScripts();
		for (String call : List.of("gridBagLayout.init($0)", "gridBagLayout.destroy($0)")) {
			PendingJavaScriptInvocation script = scripts.stream()
					.filter(s -> s.getInvocation().getExpression().contains(call)).findFirst().orElseThrow();
			assertEquals(panel.getElement(), script.getInvocation().getParameters().get(0));
		}
	}

	/**
	 * The layout does not see the 800 x 600 size from the resize event. A queued script reads the
	 * container's client size, and its answer drives layoutContainer. The mock records the panel's
	 * size at each layoutContainer call, and every recorded size must be the measured one. The
	 * panel's width ends up as "100%".
	 */
	@Test
	void resizeLaysOutRegisteredContainerAtMeasuredSize() {
		Panel panel = new Panel();
		ui.add(panel);
		LayoutManager manager = mock(LayoutManager.class);
		List<Dimension> sizes = new ArrayList<>();
		doAnswer(invocation -> sizes.add(ComponentGeometryUtil.getSize(panel))).when(manager).layoutContainer(panel);
		CustomLayoutResizeListener listener = new CustomLayoutResizeListener();
		listener.register(panel, manager);
		listener.browserWindowResized(new BrowserWindowResizeEvent(ui.getPage(), 800, 600));

		for (PendingJavaScriptInvocation script : pendingScripts()) {
			if (script.getInvocation().getExpression().contains("clientWidth")) {
				// The completed array holds the width, then the height; 640.5 becomes 640, so the
				// fraction is dropped.
				script.complete(JacksonUtils.createArrayNode().add(640.5).add(480));
			}
		}
		assertFalse(sizes.isEmpty());
		for (Dimension size : sizes) {
			assertEquals(640, size.getWidth());
			assertEquals(480, size.getHeight());
		}
		assertEquals("100%", panel.getWidth());
	}

	/**
	 * The mocked session keeps attributes in a plain map and runs access commands at once, so
	 * per-session state behaves as in a live session. Both windows share the id "settings", yet
	 * each configureLayout call must add exactly one DialogResizeEvent listener to its own window.
	 */
	@Test
	void eachWindowGetsItsOwnResizeListenerThoughTheyShareAnId() {
		VaadinSession session = ui.getSession();
		Map<String, Object> attributes = new HashMap<>();
		doAnswer(invocation -> attributes.put(invocation.getArgument(0), invocation.getArgument(1))).when(session)
				.setAttribute(anyString(), any());
		doAnswer(invocation -> attributes.get(invocation.getArgument(0))).when(session).getAttribute(anyString());
		doAnswer(invocation -> {
			invocation.<Command>getArgument(0).execute();
			return null;
		}).when(session).access(any());

		for (int i = 0; i < 2; i++) {
			Window window = new Window();
			window.setId("settings");
			Panel panel = new Panel();
			window.add(panel);
			// Counting listeners before the call keeps any listeners the Window registered itself
			// out of the expected total.
			int listeners = ComponentUtil.getListeners(window, Dialog.DialogResizeEvent.class).size();
			GroupLayoutFactory.configureLayout(panel);
			assertEquals(listeners + 1, ComponentUtil.getListeners(window, Dialog.DialogResizeEvent.class).size());
		}
	}
}
