/*
 * Renders a grid cell as a clickable text span and reports clicks to registered listeners.
 * getRenderer lazily builds a GridRendererAdapter around an identity value provider and a
 * ComponentRenderer. For each item, that renderer reads the column property, converts it when the
 * adapter has a converter, and shows it as text. A Flow click listener on the span fills in the
 * item id and column on the RendererClickEvent, then passes the event to each listener in the
 * shared clickListeners set.
 */
package com.vaadin.featurepack.ui.renderers;

import com.vaadin.featurepack.data.Item;
import com.vaadin.featurepack.event.MouseEvents;
import com.vaadin.featurepack.shared.MouseEventDetails;
import com.vaadin.featurepack.ui.FGrid;
import com.vaadin.featurepack.util.GridRendererAdapter;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.ComponentEventListener;
import com.vaadin.flow.component.ComponentUtil;
import com.vaadin.flow.component.DomEvent;
import com.vaadin.flow.component.EventData;
import com.vaadin.flow.component.html.Span;
import com.vaadin.flow.data.binder.Binder;
import com.vaadin.flow.data.binder.ValueContext;
import com.vaadin.flow.data.renderer.ComponentRenderer;
import com.vaadin.flow.dom.Element;
import com.vaadin.flow.dom.ElementFactory;
import com.vaadin.flow.function.SerializableFunction;
import com.vaadin.flow.function.ValueProvider;

import java.util.HashSet;
import java.util.Set;

public class ClickableRenderer<T> extends FGrid.AbstractRenderer<T> {

    /**
     * Created on the first getRenderer call and reused afterwards; the cell lambdas read its
     * converter only when a cell renders, after this field has been assigned.
     */
    protected GridRendererAdapter renderer;

    @DomEvent("click")
    public static class RendererClickEvent extends MouseEvents.AbstractClickEvent {

        /**
         * Null for events Flow builds from a browser click until the cell's listener sets it.
         */
        protected Object itemId;
        protected FGrid.Column column;

        /**
         * Flow fills each argument from the DOM click; relativeX is clientX minus the element's
         * left edge, e.g. clientX 150 on a span at x 100 gives 50.
         */
        public RendererClickEvent(Component source, boolean fromClient,
                                  @EventData("event.clientX") int clientX, @EventData("event.clientY") int clientY,
                                  @EventData("event.detail") int clickCount, @EventData("event.button") int button,
                                  @EventData("event.ctrlKey") boolean ctrlKey,
                                  @EventData("event.shiftKey") boolean shiftKey, @EventData("event.altKey") boolean altKey,
                                  @EventData("event.metaKey") boolean metaKey,
                                  @EventData("event.clientX - element.getBoundingClientRect().x") int relativeX,
                                  @EventData("event.clientY - element.getBoundingClientRect().y") int relativeY) {
            super(source, fromClient, clientX, clientY, clickCount, button, ctrlKey, shiftKey,
                    altKey, metaKey, relativeX, relativeY);
        }

        protected RendererClickEvent(FGrid source, Object itemId, FGrid.Column column,
                                     MouseEventDetails mouseEventDetails) {
            super(source, mouseEventDetails);
            this.itemId = itemId;
            this.column = column;
        }

        public Object getItemId() {
            return itemId;
        }

        public FGrid.Column getColumn() {
            return column;
        }

        /**
         * Needs column to be set, which the cell listener does before it notifies listeners.
         */
        public Object getPropertyId() {
            return column.getPropertyId();
        }
    }

    @FunctionalInterface
    public interface RendererClickListener extends ComponentEventListener<RendererClickEvent> {

        /**
         * Passes the event to click, so a lambda for click can serve as a Flow listener.
         */
        @Override
        default void onComponentEvent(RendererClickEvent event) {
            click(event);
        }

        void click(RendererClickEvent event);
    }

    /**
     * Being a set, adding one listener twice registers it once, and the notification order is not
     * defined.
     */
    protected final Set<RendererClickListener> clickListeners = new HashSet<>();

    protected ClickableRenderer(Class<T> presentationType) {
        this(presentationType, null);
    }

    protected ClickableRenderer(Class<T> presentationType, String nullRepresentation) {
        super(presentationType, nullRepresentation);
    }

    public void addClickListener(RendererClickListener listener) {
        clickListeners.add(listener);
    }

    public void removeClickListener(RendererClickListener listener) {
        clickListeners.remove(listener);
    }

    @Override
    public com.vaadin.flow.data.renderer.Renderer<T> getRenderer() {
        // The wrapper renderer is built before the assignment, but its lambda runs only at render
        // time, when this field is no longer null.
        if (this.renderer == null) {
            this.renderer = new GridRendererAdapter(((ValueProvider<T, T>) (item -> item)),
                    createClickableWrapperComponentRenderer(), null) {
                @Override
                protected boolean isValueProviderConverted() {
                    return false;
                }
            };
        }
        return this.renderer;
    }

    protected ComponentRenderer<Component, Item> createClickableWrapperComponentRenderer() {
        return new ComponentRenderer<>(((SerializableFunction<Item, Component>) (item -> {
            // The property id is looked up for every rendered item, not captured when the renderer
            // is built.
            Object value = item.getItemProperty(getPropertyId()).getValue();
            if (this.renderer.getConverter() != null) {
                value = this.renderer.getConverter().convertToPresentation(value, new ValueContext((Binder) null));
            }
            // A null value shows the null representation; any other value shows its String.valueOf
            // text.
            Element element = ElementFactory.createSpan(value == null ? getNullRepresentation() : String.valueOf(value));
            Span span = ComponentUtil.componentFromElement(element, Span.class, true);
            // The RendererClickEvent listener is attached to every rendered span; it stores the
            // clicked item and column before each registered listener sees the event.
            ComponentUtil.addListener(span, RendererClickEvent.class, (ComponentEventListener<RendererClickEvent>) clickEvent -> {
                clickEvent.itemId = getItemId(item);
                clickEvent.column = getColumn((String) getPropertyId());
                clickListeners.forEach(listener -> listener.click(clickEvent));
            });
            return span;
        })));
    }
}
