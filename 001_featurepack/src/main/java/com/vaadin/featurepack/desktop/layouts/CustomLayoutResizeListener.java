/*
 * Records which LayoutManager belongs to each registered container. On a browser resize, a Window
 * resize or a splitter drag end, it walks the component tree below a root and collects the
 * registered containers in pre-order. It then lays them out one at a time: each is measured in the
 * browser, given that size, and passed to layoutContainer before the next starts. While walking,
 * it also hooks each SplitLayout it meets, once per split, so a drag end relays out that split's
 * subtree.
 */
package com.vaadin.featurepack.desktop.layouts;

import com.vaadin.featurepack.desktop.AbstractContainer;
import com.vaadin.featurepack.desktop.ComponentGeometryUtil;
import com.vaadin.featurepack.desktop.geometry.Dimension;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.ComponentEventListener;
import com.vaadin.flow.component.UI;
import com.vaadin.flow.component.dialog.Dialog;
import com.vaadin.flow.component.page.BrowserWindowResizeEvent;
import com.vaadin.flow.component.page.BrowserWindowResizeListener;
import com.vaadin.flow.component.splitlayout.SplitLayout;
import com.vaadin.flow.shared.Registration;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

class CustomLayoutResizeListener implements BrowserWindowResizeListener,
		ComponentEventListener<Dialog.DialogResizeEvent> {

	/**
	 * Keyed by container, so registering the same container again replaces its manager.
	 */
	private Map<AbstractContainer, LayoutManager> registrations = new HashMap<>();
	private Map<SplitLayout, Registration> splitLayouts = new HashMap<>();

	public CustomLayoutResizeListener() {
	}

	/**
	 * The container is laid out once right away, measured as on a resize.
	 */
	public void register(AbstractContainer container, LayoutManager layout) {
		registrations.put(container, layout);
		resizeAll(new LinkedList<>(List.of(container)), true);
	}

	private LinkedList<AbstractContainer> findToCalculate() {
		return findToCalculate(UI.getCurrent());
	}

	/**
	 * Pre-order puts each parent before its children, so outer containers are laid out before
	 * inner ones; the root itself is never included.
	 */
	private LinkedList<AbstractContainer> findToCalculate(Component root) {

		LinkedList<AbstractContainer> result = new LinkedList<>();

		for (Component child : root.getChildren().toList()) {
			fill(result, child);
			findToCalculate(result, child);
		}

		return result;
	}

	private void findToCalculate(List<AbstractContainer> result, Component root) {

		for (Component child : root.getChildren().toList()) {
			fill(result, child);
			findToCalculate(result, child);
		}

	}

	private void fill(List<AbstractContainer> result, Component child) {

		if (child instanceof AbstractContainer && registrations.containsKey(child)) {
			result.add((AbstractContainer) child);
		}

		// Add anyway every Split encountered in layout
		if (child instanceof SplitLayout childSplit && !splitLayouts.containsKey(childSplit)) {
			// A drag end relays out only the containers below this split, not the whole UI.
			Registration reg = childSplit.addSplitterDragEndListener(event -> {
				LinkedList<AbstractContainer> toResize = findToCalculate(childSplit);
				resizeAll(toResize, true);
			});
			splitLayouts.put(childSplit, reg);
			// On detach, the drag listener and map entry are dropped and this detach listener
			// removes itself, so a re-attached split is hooked again on the next walk.
			childSplit.addDetachListener(event -> {
				reg.remove();
				splitLayouts.remove(childSplit);
				event.unregisterListener();
			});
		}
	}

	@Override
	public void browserWindowResized(BrowserWindowResizeEvent event) {
		System.out.println(
				"Window (BrowserWindow) resized " + event + " " + event.getWidth() + " " + event.getHeight());
		// A browser resize walks from the UI root, covering every registered container.
		LinkedList<AbstractContainer> toResize = findToCalculate();
		System.out.println("Containers to resize " + toResize);
		resizeAll(toResize, true);
	}

	/**
	 * Consumes the list from its head and recurses only inside the JS callback, so each container
	 * is measured after the previous one has been laid out.
	 */
	private void resizeAll(LinkedList<AbstractContainer> toResize, boolean first) {
		if (toResize.isEmpty()) {
			return;
		}
		// Measured in the next animation frame, once a just-opened Window has drawn its content.
		toResize.getFirst().getElement().executeJs("return new Promise(r => requestAnimationFrame(() => r([$0.clientWidth,$0.clientHeight])))", toResize.getFirst().getElement())
				.then(value -> {
					try {
						// The result is the array [width, height], and fractions are truncated:
						// [640.5, 480] gives 640x480.
						int width = (int) value.get(0).asDouble();
						int height = (int) value.get(1).asDouble();
						ComponentGeometryUtil.setSize(toResize.getFirst(), new Dimension(width, height));
						// The manager registered for this container computes the child layout from
						// the size just set.
						registrations.get(toResize.getFirst()).layoutContainer(toResize.getFirst());
						// Only the first container of a pass, or one whose direct parent is a
						// SplitLayout, is set back to full size after layout.
						if (first || toResize.getFirst().getParent().get() instanceof SplitLayout) {
							toResize.getFirst().setSizeFull();
						}
						toResize.removeFirst();
						if (!toResize.isEmpty()) {
							resizeAll(toResize, false);
						}

					} catch (Exception e) {
						// A failure ends this pass, because the recursion is inside the try, and
						// the remaining containers are left as they are.
						e.printStackTrace();
					}
				});
	}

	@Override
	public void onComponentEvent(Dialog.DialogResizeEvent event) {
		System.out.println(
				 "Window (BrowserWindow) resized " + event + " " + event.getWidth() + " " + event.getHeight());
				 // The walk starts at the resized dialog, so only containers inside it are relaid
				 // out.
				 LinkedList<AbstractContainer> toResize = findToCalculate(event.getSource());
				 System.out.println("Containers to resize " + toResize);
				 resizeAll(toResize, true);
	}
}
