/*
 * Extends a Flow Button with a click event that carries mouse details, click listeners that can be
 * removed by the listener itself, one keyboard shortcut that presses the button, and a caption
 * label that is rebuilt with the icon. Click listeners are registered on the Flow component from
 * getFlowComponent through ComponentUtil, and each Registration is kept in component data keyed by
 * its listener. Shortcut presses go through click(), which fires only while the button is enabled.
 * All events go through FAbstractComponent's fireEvent with this button's event bus. Icon alt text
 * is written as ARIA attributes on the icon element.
 */
package com.vaadin.featurepack.ui;

import com.vaadin.featurepack.event.MouseEvents;
import com.vaadin.featurepack.event.ShortcutListener;
import com.vaadin.featurepack.server.HasSizeable;
import com.vaadin.featurepack.server.IconResource;
import com.vaadin.featurepack.server.Resource;
import com.vaadin.featurepack.shared.MouseEventDetails;
import com.vaadin.featurepack.util.ComponentDataUtil;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.ComponentEvent;
import com.vaadin.flow.component.ComponentEventListener;
import com.vaadin.flow.component.ComponentUtil;
import com.vaadin.flow.component.DomEvent;
import com.vaadin.flow.component.EventData;
import com.vaadin.flow.component.Html;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.html.Span;
import com.vaadin.flow.component.icon.IconFactory;
import com.vaadin.flow.shared.Registration;

import java.util.Objects;

public class FButton extends Button implements FAbstractComponent, HasSizeable {

    /**
     * Null until setIcon or setIconAlternateText runs; both store null as the empty string.
     */
    private String iconAltText;

    /**
     * The single registered shortcut, if any; setClickShortcut replaces it and removeClickShortcut
     * clears it.
     */
    protected ClickShortcut clickShortcut;

    public FButton() {
        super();
    }

    public FButton(String caption) {
        this();

        setCaption(caption);
        setSizeFull();
        setSizeUndefined();
    }

    public FButton(Resource icon) {
        this();

        setIconResource(icon);
    }

    public FButton(IconFactory iconFactory) {
        // A null factory yields a null Resource; the cast picks the Resource constructor, because
        // a bare null would be ambiguous between the single-argument constructors.
        this((iconFactory != null) ? new IconResource(iconFactory.create()) : (Resource) null);
    }

    public FButton(String caption, Resource icon) {
        this();
        setCaption(caption);
        setIconResource(icon);
    }

    public FButton(String caption, IconFactory iconFactory) {
        // As above, the cast makes a null icon pick the (String, Resource) constructor.
        this(caption, (iconFactory != null) ? new IconResource(iconFactory.create()) : (Resource) null);
    }


    public FButton(String caption, ClickListener listener) {
        this(caption);
        addClickListener(listener);
    }

    public FButton(Resource icon, ClickListener listener) {
        this(icon);
        addClickListener(listener);
    }

    @DomEvent("click")
    public static class ClickEvent extends MouseEvents.AbstractClickEvent {
      /**
       * relativeX and relativeY are offsets inside the button: clientX 150 on an element whose
       * bounding rectangle starts at x 100 gives relativeX 50.
       */
      public ClickEvent(Component source, boolean fromClient, @EventData("event.clientX") int clientX,
                    @EventData("event.clientY") int clientY, @EventData("event.detail") int clickCount, @EventData("event.button") int button, @EventData
                            ("event.ctrlKey") boolean ctrlKey, @EventData("event.shiftKey") boolean shiftKey, @EventData("event.altKey")
                            boolean altKey, @EventData("event.metaKey") boolean metaKey, @EventData("event.clientX - element.getBoundingClientRect().x")
                            int relativeX, @EventData("event.clientY - element.getBoundingClientRect().y") int relativeY) {
            super(source, fromClient, clientX, clientY, clickCount, button, ctrlKey, shiftKey, altKey, metaKey, relativeX, relativeY);
        }

        /**
         * Used for server-side clicks, which have no mouse details, so null details are passed.
         */
        public ClickEvent(Component source) {
            super(source, null);
        }

        public ClickEvent(Component source, MouseEventDetails details) {
            super(source, details);
        }

        public FButton getFButton() {
            return (FButton) getComponent();
        }
    }

    /**
     * The default onComponentEvent forwards to buttonClick, so a lambda only has to implement
     * buttonClick.
     */
    @FunctionalInterface
    public interface ClickListener
            extends ComponentEventListener<ClickEvent> {
        @Override
        default void onComponentEvent(ClickEvent event) {
            buttonClick(event);
        }
        void buttonClick(ClickEvent event);
    }

    public Registration addClickListener(ClickListener listener) {
        // A null listener throws here, before anything is registered.
        Objects.requireNonNull(listener);
        // The registration is stored under this listener so that removeClickListener can find it
        // later.
        return ComponentDataUtil.put("button-clickListeners", this, listener, ComponentUtil.addListener(getFlowComponent(), ClickEvent.class, (event) -> {
            listener.buttonClick(event);
        }));
    }

    public void removeClickListener(ClickListener listener) {
        // If the listener was never added or was already removed, the Optional is empty and
        // nothing happens.
        ComponentDataUtil.remove("button-clickListeners", this, listener).map(Registration.class::cast).ifPresent(Registration::remove);
    }

    /**
     * Disabled buttons ignore programmatic and shortcut clicks.
     */
    public void click() {
        if (isEnabled())
            fireClick();
    }

    /**
     * Unlike click(), this fires without checking isEnabled().
     */
    protected void fireClick() {
        fireEvent(
                new FButton.ClickEvent(this));
    }

    protected void fireClick(MouseEventDetails details) {
        fireEvent(
                new FButton.ClickEvent(this, details));
    }

    public void setClickShortcut(int keyCode, int... modifiers) {
        // The old shortcut is removed first, so at most one stays registered.
        if (clickShortcut != null)
            removeShortcutListener(clickShortcut);

        clickShortcut = new ClickShortcut(this, keyCode, modifiers);
        addShortcutListener(clickShortcut);
    }


    public void removeClickShortcut() {
        // Does nothing when no shortcut is set.
        if (clickShortcut != null) {
            removeShortcutListener(clickShortcut);
            clickShortcut = null;
        }
    }


    /**
     * Shortcut action that presses the bound button.
     */
    public static class ClickShortcut
            extends ShortcutListener {

        protected FButton button;

        public ClickShortcut(FButton button,
                             String shorthandCaption) {
            super(shorthandCaption);
            this.button = button;
        }

        public ClickShortcut(FButton button,
                             int keyCode, int... modifiers) {
            super(null, keyCode, modifiers);
            this.button = button;
        }

        public ClickShortcut(FButton button,
                             int keyCode) {
            // The cast passes a null modifiers array itself, rather than an empty varargs array.
            this(button, keyCode, (int[]) null);
        }


        @Override
        public void handleAction(Object sender, Object target) {
            // Goes through click(), so the enabled check applies.
            button.click();
        }
    }

    @Override
    public void setCaption(String caption) {

        ComponentUtil.setData(getFlowComponent(), "component-caption", caption);

        Component labelComponent;

        // In HTML mode the raw caption is parsed as markup inside a span, with null giving an
        // empty span; otherwise getCaption() is shown as plain text.
        if(isCaptionAsHtml()) {
            labelComponent = new Html("<span>" + (caption == null ? "" : caption) + "</span>");
        } else {
            labelComponent = new Span(getCaption());
        }

        // Child order is error indicator, then icon if present, then caption text.
        if (getIcon() != null) {
            labelComponent = new Span(getFErrorIndicator(),getIcon(), labelComponent);
        } else {
            labelComponent = new Span(getFErrorIndicator(), labelComponent);
        }

        labelComponent.addClassName("v-caption");

        // The label also becomes the button's prefix component (see setLabelComponent).
        setLabelComponent(labelComponent);
    }

    public void setIcon(IconFactory iconFactory, String iconAltText) {
        this.setIcon(new IconResource(iconFactory.create()), iconAltText);
    }

    public void setIcon(Resource icon, String iconAltText) {
        // Storing "" for null keeps a null value out of aria-label.
        this.iconAltText = (iconAltText == null) ? "" : iconAltText;
        this.setIconResource(icon);

        // Runs after the icon is set, so the attributes land on the new icon element.
        updateIconAltText();
    }

    public String getIconAlternateText() {
        return iconAltText;
    }

    public void setIconAlternateText(String iconAltText) {
        this.iconAltText = (iconAltText == null) ? "" : iconAltText;
        // Setting the current caption again rebuilds the label around the current icon.
        this.setCaption(this.getCaption());

        updateIconAltText();
    }

    /**
     * No-op without an icon; role img plus aria-label lets assistive technology announce the icon
     * by its alt text.
     */
    private void updateIconAltText() {
        if (this.getIcon() != null) {
            this.getIcon().getElement().setAttribute("role", "img");
            this.getIcon().getElement().setAttribute("aria-label", iconAltText);
        }
    }

    /**
     * Alias for the caption-as-HTML flag that setCaption checks.
     */
    public void setHtmlContentAllowed(boolean htmlContentAllowed) {
        this.setCaptionAsHtml(htmlContentAllowed);
    }

    public boolean isHtmlContentAllowed() {
        return isCaptionAsHtml();
    }

    @Override
    protected void onAttach(com.vaadin.flow.component.AttachEvent attachEvent) {
        // Flow's own attach handling runs before the connector logic.
        super.onAttach(attachEvent);

        doConnectorOnAttach(attachEvent);
    }

    @Override
    protected void onDetach(com.vaadin.flow.component.DetachEvent detachEvent) {
        super.onDetach(detachEvent);

        doConnectorOnDetach(detachEvent);
    }

    @Override
    public void setLabelComponent(Component labelComponent) {
        FAbstractComponent.super.setLabelComponent(labelComponent);

        // A null label skips the class but is still passed on as the prefix.
        if(labelComponent != null) {
            labelComponent.getElement().getClassList().add("v-caption");
        }
        this.setPrefixComponent(labelComponent);

    }

    /**
     * Uses FAbstractComponent's icon instead of Button's own, so setCaption and the alt-text code
     * work on the same icon.
     */
    @Override
    public Component getIcon() {
        return FAbstractComponent.super.getIcon();
    }

    @Override
    protected void fireEvent(ComponentEvent<?> componentEvent) {
        FAbstractComponent.super.fireEvent(componentEvent, getEventBus());
    }

}
