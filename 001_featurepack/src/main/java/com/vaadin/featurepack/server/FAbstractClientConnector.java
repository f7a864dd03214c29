package com.vaadin.featurepack.server;

import com.vaadin.flow.component.AttachEvent;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.ComponentEvent;
import com.vaadin.flow.component.ComponentEventBus;
import com.vaadin.flow.component.ComponentUtil;
import com.vaadin.flow.component.DetachEvent;
import com.vaadin.flow.component.HasComponents;
import com.vaadin.flow.component.UI;
import com.vaadin.flow.internal.StateTree;

import java.util.Collection;

/**
 * Ties a Flow component to the response cycle. A component marked dirty gets one call of
 * {@link #beforeClientResponse(boolean)} before the next response; the implementor must be a Flow
 * Component and hand its attach and detach to {@link #doConnectorOnAttach(AttachEvent)} and
 * {@link #doConnectorOnDetach(DetachEvent)}.
 */
public interface FAbstractClientConnector extends ClientConnector {

	default Component getFlowComponent() {
		return (Component) this;
	}

	/**
	 * Runs once before the response that follows {@link #markAsDirty()} or an attach.
	 *
	 * @param initial
	 *            true when the client side of the component is not initialized yet
	 */
	default void beforeClientResponse(boolean initial) {
	}

	/**
	 * Schedules {@link #beforeClientResponse(boolean)} for the next response. Without a UI there
	 * is nothing to schedule: the attach schedules it.
	 */
	default void markAsDirty() {
		getFlowComponent().getUI().ifPresent(this::scheduleBeforeClientResponse);
	}

	default void doConnectorOnAttach(AttachEvent attachEvent) {
		scheduleBeforeClientResponse(attachEvent.getUI());
	}

	default void doConnectorOnDetach(DetachEvent detachEvent) {
		StateTree.ExecutionRegistration pending = (StateTree.ExecutionRegistration) ComponentUtil
				.getData(getFlowComponent(), "connector-beforeClientResponse");
		if (pending != null) {
			pending.remove();
			ComponentUtil.setData(getFlowComponent(), "connector-beforeClientResponse", null);
		}
	}

	/**
	 * At most one call is pending per component. Marks made while it runs are covered by it.
	 */
	private void scheduleBeforeClientResponse(UI ui) {
		Component component = getFlowComponent();
		if (ComponentUtil.getData(component, "connector-beforeClientResponse") == null) {
			ComponentUtil.setData(component, "connector-beforeClientResponse",
					ui.beforeClientResponse(component, context -> {
						try {
							beforeClientResponse(!context.isClientSideInitialized());
						} finally {
							ComponentUtil.setData(component, "connector-beforeClientResponse", null);
						}
					}));
		}
	}

	/**
	 * The parent when it holds components, otherwise null.
	 */
	default HasComponents getFParent() {
		return (HasComponents) getFlowComponent().getParent()
				.filter(HasComponents.class::isInstance)
				.orElse(null);
	}

	default void fireEvent(ComponentEvent<?> event, ComponentEventBus bus) {
		bus.fireEvent(event);
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	default Collection<?> getFListeners(Class<? extends ComponentEvent> eventType) {
		return ComponentUtil.getListeners(getFlowComponent(), (Class) eventType);
	}
}
