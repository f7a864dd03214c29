/*
 * Checks how the desktop-style containers (Window, Panel, Box, ScrollContainer) turn their layout
 * managers into DOM attributes and CSS custom properties on their elements. It also checks when a
 * layout's style sheet is queued for the browser. Each test builds components, changes constraints
 * or layouts, and then reads back element attributes, inline style values or the ui's pending
 * dependency list. The tests share only the ui field from UiTestBase. The last test relies on the
 * order attach, then change layout, to see each style sheet queued.
 */
package com.vaadin.featurepack.desktop;

import com.vaadin.featurepack.UiTestBase;
import com.vaadin.featurepack.desktop.layouts.BorderLayout;
import com.vaadin.featurepack.desktop.layouts.BoxLayout;
import com.vaadin.featurepack.desktop.layouts.CardLayout;
import com.vaadin.featurepack.desktop.layouts.FlowLayout;
import com.vaadin.flow.component.html.Div;
import com.vaadin.flow.component.html.Span;
import com.vaadin.flow.dom.Element;
import com.vaadin.flow.shared.ui.Dependency;

import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class DesktopContainersTest extends UiTestBase {

	/**
	 * Collects the URLs of stylesheet dependencies that the ui has queued but not yet sent, so a
	 * test can tell whether a layout's CSS was registered. Script and other dependency types are
	 * filtered out.
	 */
	private List<String> pendingStyleSheets() {
		return ui.getInternals().getDependencyList().getPendingSendToClient().stream()
				.filter(d -> d.getType() == Dependency.Type.STYLESHEET).map(Dependency::getUrl).toList();
	}

	/**
	 * A Window's default layout is a BorderLayout. Children go into its content container, and an
	 * unconstrained child lands in the center region. setConstraints maps the region constants to
	 * lowercase hyphenated attribute values such as page-start and line-end.
	 */
	@Test
	void windowPlacesComponentsInBorderLayoutRegions() {
		Window window = new Window("Title");
		Span center = new Span("center");
		Span top = new Span("top");
		Span side = new Span("side");
		window.add(center, top, side);
		BorderLayout layout = (BorderLayout) window.getLayout();
		layout.setConstraints(top, BorderLayout.PAGE_START);
		layout.setConstraints(side, BorderLayout.LINE_END);

		Element content = window.getContentContainer().getElement();
		assertTrue(content.hasAttribute("vfp-border-layout"));
		assertTrue(content.hasAttribute("has-layout"));
		// The child's parent element is the content container's element, not the window's own
		// element, so components added to a window end up one level down.
		assertEquals(content, center.getElement().getParent());
		assertEquals("center", center.getElement().getAttribute("vfp-border-layout-region"));
		assertEquals("page-start", top.getElement().getAttribute("vfp-border-layout-region"));
		assertEquals("line-end", side.getElement().getAttribute("vfp-border-layout-region"));
		// getRoot walks up from a nested child and is expected to return the enclosing Window
		// itself, not the content container.
		assertSame(window, FeaturePackUtil.getRoot(side));
	}

	/**
	 * The root container keeps the menu bar as its first child and the content second, whatever
	 * the setting order. Here the content is set before the menu, yet the menu still comes first.
	 */
	@Test
	void rootContainerKeepsMenuBarAboveContent() {
		Window window = new Window();
		Div menu = new Div();
		Panel content = new Panel();
		window.setContentContainer(content);
		window.setMenuBar(menu);
		Element root = window.getRootContainer().getElement();
		assertEquals(List.of(menu.getElement(), content.getElement()), root.getChildren().toList());
		assertTrue(menu.getElement().hasAttribute("vfp-root-container-menu-bar"));
		assertTrue(content.getElement().hasAttribute("vfp-root-container-content"));

		// Replacing the content container puts the new one in the same position after the menu and
		// strips the marker attribute from the old one. Null content is rejected with
		// NullPointerException rather than leaving the root without content.
		Panel other = new Panel();
		window.setContentContainer(other);
		assertEquals(List.of(menu.getElement(), other.getElement()), root.getChildren().toList());
		assertFalse(content.getElement().hasAttribute("vfp-root-container-content"));
		assertThrows(NullPointerException.class, () -> window.setContentContainer(null));
	}

	/**
	 * A Panel built without a layout uses a flow layout whose defaults, written as CSS custom
	 * properties on the panel, are flex-start justification and 5 px gaps in both directions.
	 */
	@Test
	void panelFlowsChildrenWithDefaultAlignmentAndGaps() {
		Panel panel = new Panel();
		panel.add(new Span("a"), new Span("b"));
		assertTrue(panel.getElement().hasAttribute("vfp-flow-layout"));
		assertEquals("flex-start", panel.getStyle().get("--vfp-justify-content"));
		assertEquals("5px", panel.getStyle().get("--vfp-horizontal-gap"));
		assertEquals("5px", panel.getStyle().get("--vfp-vertical-gap"));
		assertEquals(2, panel.getComponentCount());
	}

	/**
	 * Struts and glue are real child elements placed between the components, so child indexes
	 * count them: index 1 is the 10 px strut and index 3 is the glue. A horizontal box writes row
	 * as its direction and a vertical box writes column.
	 */
	@Test
	void boxHoldsComponentsWithStrutsAndGlue() {
		Box box = Box.createHorizontalBox();
		Span a = new Span("a");
		box.add(a, Box.createHorizontalStrut(10), new Span("b"), Box.createGlue());
		assertEquals("row", box.getStyle().get("--vfp-direction"));
		assertTrue(box.getElement().hasAttribute("vfp-box-layout"));
		Element strut = box.getElement().getChild(1);
		assertTrue(strut.hasAttribute("vfp-box-layout-horizontal-strut"));
		assertEquals("10px", strut.getStyle().get("--vfp-strut-size"));
		assertTrue(box.getElement().getChild(3).hasAttribute("vfp-box-layout-glue"));

		Box column = Box.createVerticalBox();
		assertEquals("column", column.getStyle().get("--vfp-direction"));
		// createVerticalStrut is cast to Div to read its style; the size 24 is written as "24px".
		assertEquals("24px", ((Div) Box.createVerticalStrut(24)).getStyle().get("--vfp-strut-size"));
	}

	/**
	 * A Box refuses any layout that is not a BoxLayout, null included, and BoxLayout rejects an
	 * axis value of 2. For a vertical box, alignment X is written to --vfp-align-items and
	 * alignment Y to --vfp-justify-content; FLEX_CENTER is written as plain "center". An unknown
	 * alignment string such as "middle" throws.
	 */
	@Test
	void boxAcceptsOnlyABoxLayoutAndAlignsAlongItsAxis() {
		Box box = new Box(BoxLayout.VERTICAL);
		assertThrows(IllegalArgumentException.class, () -> box.setLayout(new FlowLayout()));
		assertThrows(IllegalArgumentException.class, () -> box.setLayout(null));
		assertThrows(IllegalArgumentException.class, () -> new BoxLayout(2));

		box.getLayout().setAlignmentX(BoxLayout.FLEX_END);
		box.getLayout().setAlignmentY(BoxLayout.FLEX_CENTER);
		assertEquals("flex-end", box.getStyle().get("--vfp-align-items"));
		assertEquals("center", box.getStyle().get("--vfp-justify-content"));
		assertThrows(IllegalArgumentException.class, () -> box.getLayout().setAlignmentX("middle"));
	}

	/**
	 * The scrollbar mode constants map to CSS overflow values: VERTICAL_SCROLLBAR_HIDDEN gives
	 * hidden, HORIZONTAL_SCROLLBAR_VISIBLE gives scroll, and the no-argument constructor gives
	 * auto. A mode of 0 is rejected.
	 */
	@Test
	void scrollContainerShowsOneViewWithItsScrollbarModes() {
		Span view = new Span("view");
		ScrollContainer scroll = new ScrollContainer(view, ScrollContainer.VERTICAL_SCROLLBAR_HIDDEN,
				ScrollContainer.HORIZONTAL_SCROLLBAR_VISIBLE);
		assertEquals("hidden", scroll.getStyle().get("--vfp-overflow-y"));
		assertEquals("scroll", scroll.getStyle().get("--vfp-overflow-x"));
		assertTrue(scroll.getElement().hasAttribute("vfp-scroll-container"));
		assertSame(scroll, view.getParent().get());

		// setViewportView replaces the view rather than adding to it: the old view is detached,
		// and exactly one child remains.
		Span other = new Span("other");
		scroll.setViewportView(other);
		assertFalse(view.getParent().isPresent());
		assertEquals(1, scroll.getComponentCount());
		assertSame(other, scroll.getComponent(0));

		assertEquals("auto", new ScrollContainer().getStyle().get("--vfp-overflow-x"));
		assertThrows(IllegalArgumentException.class, () -> scroll.setVerticalScrollbarMode(0));
	}

	/**
	 * A layout's stylesheet is queued only once its container is attached. Constructing a Panel
	 * with a BorderLayout queues nothing, adding it to the ui queues vfp-border-layout.css, and
	 * while attached a layout switch queues the new layout's sheet at once.
	 */
	@Test
	void layoutStyleSheetIsAddedOnAttachAndForAnAttachedContainer() {
		Panel panel = new Panel(new BorderLayout());
		assertFalse(pendingStyleSheets().contains("vfp-border-layout.css"));
		ui.add(panel);
		assertTrue(pendingStyleSheets().contains("vfp-border-layout.css"));

		panel.setLayout(new CardLayout());
		assertTrue(pendingStyleSheets().contains("vfp-card-layout.css"));
		// Switching layouts removes the previous layout's marker attribute. Setting null also
		// removes has-layout, leaving the panel with no layout marker at all.
		assertFalse(panel.getElement().hasAttribute("vfp-border-layout"));

		panel.setLayout(null);
		assertFalse(panel.getElement().hasAttribute("has-layout"));
		assertFalse(panel.getElement().hasAttribute("vfp-card-layout"));
	}
}
