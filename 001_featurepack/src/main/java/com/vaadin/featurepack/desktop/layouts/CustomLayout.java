/*
 * Connects a LayoutManager to a container. setConstraints forwards to addLayoutComponent, and pack
 * runs layoutContainer on the container. setContainer stores the container and, inside UI access,
 * finds the enclosing Window, either the one passed to the constructor or one found by walking up
 * the parents. It then registers the container with a shared CustomLayoutResizeListener. With no
 * Window, that listener is kept as a session attribute per current view and attached to the page;
 * with a Window, it is kept as component data on that Window.
 */
package com.vaadin.featurepack.desktop.layouts;

import com.vaadin.featurepack.desktop.AbstractContainer;
import com.vaadin.featurepack.desktop.Window;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.ComponentUtil;
import com.vaadin.flow.component.UI;
import com.vaadin.flow.component.dialog.Dialog;
import com.vaadin.flow.component.page.Page;
import com.vaadin.flow.dom.Element;
import com.vaadin.flow.server.Command;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.UUID;

public class CustomLayout implements Serializable {

	private LayoutManager layoutManager;
	private Window window;
	private Component container;

	public CustomLayout(LayoutManager layoutManager, Window window) {
		this.layoutManager = layoutManager;
		this.window = window;
	}

	public CustomLayout(LayoutManager layoutManager) {
		this.layoutManager = layoutManager;
	}

	public void setConstraints(Component component, Object constraints) {
		this.layoutManager.addLayoutComponent(component, constraints);
	}

	/**
	 * Constraints are only forwarded to the manager and never read back, so this always returns
	 * null.
	 */
	public Object getConstraints(Component component) {
		return null;
	}

	public void pack() {
		// setContainer must be called first with an AbstractContainer; any other non-null
		// container makes this cast throw.
		this.layoutManager.layoutContainer((AbstractContainer) container);
	}

	/**
	 * Find the parent Window instance if it exists
	 * 
	 * @param container Initial component
	 * @return null if no Window parent is found. Otherwise, the instance of the Window
	 */
	private Window retrieveParentWindow(Component container) {
		// The walk goes up one parent at a time and returns null once the top of the tree, which
		// has no parent, is reached.
		if (container == null) {
			return null;
		}

		if (container instanceof Window
				|| (container != null && "com.vaadin.featurepack.Window"
						.equals(container.getClass().getName()))) {
			return (Window) container;
		} else {
			return retrieveParentWindow(container.getParent().orElse(null));
		}
	}

	private int findSizeHeader() {
		try {
			// Get DialogHeaderFooter class
			Class dialogHeaderFooter = Dialog.DialogHeader.class.getSuperclass();

			// Extract private "root" field
			Field rootField = dialogHeaderFooter.getDeclaredField("root");
			rootField.setAccessible(true);
			Element element = (Element) rootField.get(window.getHeader());
		} catch (IllegalArgumentException | IllegalAccessException | NoSuchFieldException | SecurityException e) {
			e.printStackTrace();
		}

		return 1;
	}

	private void navigate() {
		UI.getCurrent().getChildren().forEach(o -> navigate(o));
	}

	private void navigate(Component c) {
		c.getChildren().forEach(o -> navigate(o));
	}

	/**
	 * The container has to be explicitly registered for repainting on browser resize
	 * events, even though the layout is an UI member.
	 * 
	 * @param container the container laid out by this layout
	 */
	public void setContainer(Component container) {
		this.container = container;
		// The body runs inside UI.access, so UI.getCurrent() must be non-null on the calling
		// thread.
		UI.getCurrent().access(new Command() {

			@Override
			public void execute() {
				// A Window given to the constructor wins; otherwise the search starts from the
				// container.
				Window parentWindow = (window == null)
						? retrieveParentWindow(container)
						: window;

				if (parentWindow == null) {
					Page page = UI.getCurrent().getPage();
					UI.getCurrent().access(new Command() {
						@Override
						public void execute() {
							// The key joins a fixed prefix with the current view, so every layout
							// in the same view of this session shares one listener, added to the
							// page only once.
							String listenerKey = "BROWSER_RESIZE_LISTENER-"
									+ UI.getCurrent().getCurrentView();
							CustomLayoutResizeListener resizeListener = (CustomLayoutResizeListener) UI.getCurrent().getSession()
									.getAttribute(listenerKey);
							if (resizeListener == null) {
								resizeListener = new CustomLayoutResizeListener();
								page.addBrowserWindowResizeListener(resizeListener);
								UI.getCurrent().getSession().setAttribute(listenerKey, resizeListener);
							} else {
								System.out.println("BrowserResize Listener already added! " + resizeListener);
							}

							// A container that is not an AbstractContainer is only logged and
							// never registered, so it is never laid out on resize.
							if (container instanceof AbstractContainer) {
								resizeListener.register((AbstractContainer) container, layoutManager);
								System.out.println("Registered " + container + " [" + container.getId() + "]");
							} else {
								System.out.println("Expected an AbstractContainer but found " + container);
							}
						}
					});
				} else {
					UI.getCurrent().access(new Command() {
						@Override
						public void execute() {
							// The Window needs a non-empty id to build its key, so a random UUID
							// is assigned once when it has none.
							if (parentWindow.getId().isEmpty()) {
								parentWindow.setId(UUID.randomUUID().toString());
							}

							// One listener per Window is kept on that Window and reused by every
							// layout inside it. Another Window with the same id gets its own.
							String listenerKey = "BROWSER_RESIZE_LISTENER-" + parentWindow.getId();
							CustomLayoutResizeListener resizeListener = (CustomLayoutResizeListener) ComponentUtil
									.getData(parentWindow, listenerKey);
							if (resizeListener == null) {
								resizeListener = new CustomLayoutResizeListener();
								// The same listener object receives this Window's resize events;
								// the page listener path is not used here.
								parentWindow.addResizeListener(resizeListener);
								ComponentUtil.setData(parentWindow, listenerKey, resizeListener);
								System.out.println("Registered " + listenerKey + " (" + resizeListener + ")");
							} else {
								System.out.println("BrowserResize Listener already added! " + resizeListener);
							}
							if (container instanceof AbstractContainer) {
								resizeListener.register((AbstractContainer) container, layoutManager);
								System.out.println("Registered " + container + " [" + container.getId() + "] inside "
										+ listenerKey);

							} else {
								System.out.println("Expected an AbstractContainer but found " + container);
							}
						}
					});

				}
			}
		});
	}
}
