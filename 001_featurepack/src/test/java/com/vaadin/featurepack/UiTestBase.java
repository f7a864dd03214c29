package com.vaadin.featurepack;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.vaadin.featurepack.data.Property;
import com.vaadin.featurepack.data.util.IndexedContainer;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.UI;
import com.vaadin.flow.internal.nodefeature.ElementPropertyMap;
import com.vaadin.flow.server.VaadinSession;

import java.io.Serializable;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

/**
 * A current UI with a mocked session holding the lock, reset after each test.
 */
public abstract class UiTestBase {

	protected UI ui;

	@BeforeEach
	void setUpUi() {
		ui = new UI();
		VaadinSession session = mock(VaadinSession.class);
		when(session.hasLock()).thenReturn(true);
		ui.getInternals().setSession(session);
		UI.setCurrent(ui);
	}

	@AfterEach
	void tearDownUi() {
		UI.setCurrent(null);
	}

	/**
	 * Runs the work scheduled for the next response to the browser.
	 */
	protected void respond() {
		ui.getInternals().getStateTree().runExecutionsBeforeClientResponse();
	}

	/**
	 * A container cell holding the given value.
	 */
	@SuppressWarnings("unchecked")
	protected static <T> Property<T> property(Class<T> type, T value) {
		IndexedContainer container = new IndexedContainer();
		container.addContainerProperty("p", type, value);
		container.addItem("item");
		return container.getContainerProperty("item", "p");
	}

	/**
	 * A property change as the browser sends it.
	 */
	protected static void fromClient(Component component, String property, Serializable value) throws Exception {
		component.getElement().getNode().getFeature(ElementPropertyMap.class)
				.deferredUpdateFromClient(property, value).run();
	}
}
