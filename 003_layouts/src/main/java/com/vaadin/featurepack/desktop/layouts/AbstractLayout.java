package com.vaadin.featurepack.desktop.layouts;

import com.vaadin.flow.component.AttachEvent;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.DetachEvent;
import com.vaadin.flow.shared.Registration;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

/**
 * An abstract layout strategy, extend it to implement layout change based on
 * events
 *
 */
public abstract class AbstractLayout implements Serializable {

    private Component container;
    /**
     * Holds the listener registrations for the current container only. It is cleared on every
     * container change.
     */
    private final List<Registration> registrations = new ArrayList<>();

    /**
     * Sets the current container for the {@link AbstractLayout}
     *
     * @param container
     *            the new container
     */
    public void setContainer(Component container) {
        // Listeners on the previous container are removed first, so it no longer triggers this
        // layout's hooks. Passing the same container again re-registers its listeners instead of
        // adding duplicates.
        registrations.forEach(Registration::remove);
        registrations.clear();
        this.container = container;
        // Null is accepted and leaves the layout detached, with no listeners registered.
        if (container != null) {
            registrations
                    .add(container.addAttachListener(this::onContainerAttach));
            registrations
                    .add(container.addDetachListener(this::onContainerDetach));
            // An already attached container gets the attach hook now, not only at its next attach.
            if (container.isAttached()) {
                onContainerAttach(new AttachEvent(container, false));
            }
        }
    }

    /**
     * Runs whenever the current container is attached. Subclasses override it to react.
     */
    protected void onContainerAttach(AttachEvent event) {
        // nothing by default
    }

    protected void onContainerDetach(DetachEvent event) {
        // nothing by default
    }

    /**
     * Informs the {@link AbstractLayout} that a component has been dropped in
     * its container.
     *
     * @param component
     *            the component that was dropped
     */
    public void addComponent(Component component) {
        // nothing by default
    }

    /**
     * Informs the {@link AbstractLayout} that a component has been removed from
     * its container.
     *
     * @param component
     *            the removed component
     */
    public void removeComponent(Component component) {
        // nothing by default
    }

    /**
     * Gets the current container
     *
     * @return the current container
     */
    public Component getContainer() {
        return container;
    }

    /**
     * Gets the components associated with this {@link AbstractLayout}
     *
     * @return this {@link AbstractLayout} components
     */
    public Stream<Component> getComponents() {
        // A container must be set first, because calling this with a null container throws a
        // NullPointerException.
        return container.getChildren();
    }

    /**
     * Sets constraints for the specified component. The format of the
     * constraints depends on the {@link AbstractLayout} implementation strategy
     *
     * @param component
     *            component for which you want to set the constraints
     * @param constraints
     *            constraints for the component
     */
    public abstract void setConstraints(Component component,
            Object constraints);

    /**
     * Gets the constraints for the specified component. The format of the
     * constraints depends on the {@link AbstractLayout} implementation strategy
     *
     * @param component
     *            component for which you want to retrieve the constraints
     * @return the constraints for the specified component
     */
    public abstract Object getConstraints(Component component);
}
