/*
 * Provides a component API as default methods over a wrapped Flow component, keeping nearly all of
 * its state as ComponentUtil data on that component under string or class keys rather than in
 * fields. Setters store data and usually call markAsDirty. beforeClientResponse then rebuilds the
 * element's class attribute from the primary, internal and custom styles, refreshes the tooltip
 * and error indicator, and may open a required-error tooltip. setCaption builds a label from the
 * caption, icon and error indicator and hands it to setLabelComponent. Shortcut and context-click
 * listeners keep their Registrations in per-component maps so they can be removed later.
 */
package com.vaadin.featurepack.ui;

import com.vaadin.featurepack.data.ui.Field;
import com.vaadin.featurepack.event.ContextClickEvent;
import com.vaadin.featurepack.event.ShortcutAction;
import com.vaadin.featurepack.event.ShortcutListener;
import com.vaadin.featurepack.server.ErrorMessage;
import com.vaadin.featurepack.server.FAbstractClientConnector;
import com.vaadin.featurepack.server.FSizeable;
import com.vaadin.featurepack.server.Helpers;
import com.vaadin.featurepack.server.IconResource;
import com.vaadin.featurepack.server.Resource;
import com.vaadin.featurepack.shared.ui.ContentMode;
import com.vaadin.featurepack.util.TooltipUtils;
import com.vaadin.flow.component.AbstractField;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.ComponentUtil;
import com.vaadin.flow.component.HasEnabled;
import com.vaadin.flow.component.Html;
import com.vaadin.flow.component.KeyModifier;
import com.vaadin.flow.component.Shortcuts;
import com.vaadin.flow.component.dependency.CssImport;
import com.vaadin.flow.component.html.Span;
import com.vaadin.flow.component.icon.Icon;
import com.vaadin.flow.component.icon.IconFactory;
import com.vaadin.flow.component.popover.Popover;
import com.vaadin.flow.dom.Style;
import com.vaadin.flow.shared.Registration;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.StringTokenizer;

import org.slf4j.LoggerFactory;

/**
 * Component API on top of a Flow component.
 *
 * While implementing this the Flow Component state data is used extensively in place of fields.
 */
@CssImport.Container({@CssImport("./tooltip.css"), @CssImport("./errors.css")})
public interface FAbstractComponent extends FAbstractClientConnector, FSizeable, HasEnabled, Serializable {
    default String getFId() {
        // Returns null rather than an empty value when the Flow component has no id.
        return getFlowComponent().getId().orElse(null);
    }

    @Override
    default HasComponents getFParent() {
        // Null both when there is no parent and when the parent does not implement HasComponents.
        return (HasComponents) getFlowComponent().getParent()
                .filter(HasComponents.class::isInstance)
                .orElse(null);
    }

    @Override
    default void beforeClientResponse(boolean initial) {
        FAbstractClientConnector.super.beforeClientResponse(initial);

        // The whole class attribute is overwritten on every response, so any class added straight
        // to the element outside this API is lost at the next round trip.
        String styleName = createClassName(this);
        getFlowComponent().getElement().setAttribute("class", styleName);

        // Runs before showRequiredErrorTooltip so that the tooltip content is already set when it
        // may be opened.
        updateForTooltipAndErrorMessage();
        showRequiredErrorTooltip();
    }

    /**
     * Opens the tooltip of a required field that is empty and has a required error.
     */
    private void showRequiredErrorTooltip() {
        if (getFlowComponent() instanceof Field<?> theField) {
            // All three conditions must hold; a required, empty field with a null required error
            // leaves the tooltip closed.
            if (theField.isRequired() && theField.isEmpty() && theField.getRequiredError() != null) {
                Popover tooltip = TooltipUtils.getPopover(getFlowComponent());
                // getPopover can return null when no tooltip has been set up, so opening is
                // skipped.
                if (tooltip != null) {
                    tooltip.setOpened(true);
                }
            }
        }
    }

    private void updateForTooltipAndErrorMessage() {
        // getFErrorMessage falls back to the field's own error when no component error is stored.
        ErrorMessage error = getFErrorMessage();
        if (error != null) {
            // The level's enum name is lower-cased with a fixed locale, so a level named WARNING
            // would give the class v-errormessage-warning whatever the default locale is.
            String className = "v-errormessage-" + error.getErrorLevel().name().toLowerCase(Locale.ENGLISH);
            if (getDescription() != null) {
                // The error block comes first, then the description formatted in its own content
                // mode; the combined markup is always set as HTML.
                TooltipUtils.setTooltip(getFlowComponent(),
                        "<div>" +
                                "<div class=\"v-errormessage " + className + "\">" + error.getFormattedHtmlMessage() + "</div>" +
                                "<div class=\"v-tooltip-text\">" + TooltipUtils.getFormattedMessage(getDescription(), TooltipUtils.getDescriptionContentMode(getFlowComponent())) + "</div>" +
                                "</div>", ContentMode.HTML);
            } else {
                TooltipUtils.setTooltip(getFlowComponent(), "<div>" +
                        "<div class=\"v-errormessage " + className + "\">" + error.getFormattedHtmlMessage() + "</div>" +
                        "</div>", ContentMode.HTML);
            }
        } else {
            if (getDescription() != null) {
                TooltipUtils.setTooltip(getFlowComponent(), getDescription(), TooltipUtils.getDescriptionContentMode(getFlowComponent()));
            } else {
                // With neither error nor description, the tooltip is cleared by passing nulls.
                TooltipUtils.setTooltip(getFlowComponent(), null, null);
            }
        }
        // Runs on every branch, so the indicator and any enclosing form row caption follow the
        // same error used for the tooltip.
        updateErrorIndicator();
    }

    // Example: primary "v-button", internal [small] and custom [big] give "v-button small
    // v-button-big big"; each custom style is added once plain and once prefixed with the primary
    // name.
    private static String createClassName(FAbstractComponent abstractComponent) {
        StringBuilder builder = new StringBuilder();
        String primaryStyleName = abstractComponent.getPrimaryStyleName();
        if (primaryStyleName != null) {
            builder.append(primaryStyleName);
        }

        // builtin style classes
        List<String> internalStyles = getInternalStyles(abstractComponent.getFlowComponent());
        if (internalStyles != null && !internalStyles.isEmpty()) {
            builder.append(" ").append(String.join(" ", internalStyles));
        }


        // custom style classes
        List<String> customStyles = getCustomStyles(abstractComponent.getFlowComponent());

        if (customStyles != null) {
            customStyles.forEach(style -> {
                // if primary style has been defined
                if (primaryStyleName != null) {
                    builder.append(" ").append(primaryStyleName).append("-").append(style);
                }
                // always add the plain style class
                builder.append(" ").append(style);
            });

        }

        return builder.toString();
    }

    default Registration addListener(Listener listener) {
        // Registers for the Event type on the Flow component; the returned Registration is the
        // only way to remove it.
        return ComponentUtil.addListener(getFlowComponent(), Event.class, listener);
    }

    // Wraps arbitrary user data so it can be stored under the DataKey class key; a null value is
    // still stored inside a non-null wrapper.
    class DataKey implements Serializable {
        private final Object value;

        public DataKey(Object value) {
            this.value = value;
        }

        public Object getValue() {
            return value;
        }
    }

    default void setData(Object data) {
        ComponentUtil.setData(getFlowComponent(), DataKey.class, new DataKey(data));
    }

    default Object getData() {
        // Null is returned both when no data was ever set and when null was set.
        DataKey data = (DataKey) ComponentUtil.getData(getFlowComponent(), DataKey.class);
        if (data != null) {
            return data.getValue();
        } else {
            return null;
        }
    }

    default void setLocale(Locale locale) {
        // The locale is stored only as component data under its own key, then the component is
        // marked dirty.
        ComponentUtil.setData(getFlowComponent(), "component-locale", locale);
        markAsDirty();
    }

    // The label is rebuilt on every call. In HTML mode a null caption becomes an empty span; in
    // text mode the caption is read back from the data just stored. The icon, if present, goes
    // before the caption text and the cached error indicator always goes after it, then the result
    // goes to setLabelComponent, which does nothing by default.
    default void setCaption(String caption) {
        ComponentUtil.setData(getFlowComponent(), "component-caption", caption);
        Component labelComponent;
        if (isCaptionAsHtml()) {
            labelComponent = new Html("<span>" + (caption == null ? "" : caption) + "</span>");
        } else {
            labelComponent = new Span(getCaption());
        }

        if (getIcon() != null) {
            labelComponent = new Span(getIcon(), labelComponent, getFErrorIndicator());
        } else {
            labelComponent = new Span(labelComponent, getFErrorIndicator());
        }
        labelComponent.addClassName("v-caption");
        setLabelComponent(labelComponent);
    }

    /**
     * FComponent needs to define this based on Flow component interface
     */
    default void setLabelComponent(Component labelComponent) {
    }

    default String getCaption() {
        return (String) ComponentUtil.getData(getFlowComponent(), "component-caption");
    }

    default void setCaptionAsHtml(boolean captionAsHtml) {
        ComponentUtil.setData(getFlowComponent(), "component-caption-as-html", captionAsHtml);
        // Re-applies the stored caption so the label is rebuilt in the new mode.
        setCaption(getCaption());
    }

    default boolean isCaptionAsHtml() {
        // Unset means false.
        return Optional.ofNullable(ComponentUtil.getData(getFlowComponent(), "component-caption-as-html"))
                .map(Boolean.class::cast)
                .orElse(false);
    }

    default String getDescription() {
        return TooltipUtils.getDescription(getFlowComponent());
    }

    default void setDescription(String description) {
        TooltipUtils.setDescription(getFlowComponent(), description);
        markAsDirty();
    }

    default void setDescription(String description, ContentMode contentMode) {
        TooltipUtils.setDescription(getFlowComponent(), description, contentMode);
        markAsDirty();
    }

    default Component getIcon() {
        // Casts the stored resource to Component, so it works only when the stored IconResource is
        // itself a Component.
        return (Component) getIconResource();
    }

    default Resource getIconResource() {
        // setIconResource accepts any Resource, but reading it back casts to IconResource, so only
        // IconResource values can be read back.
        return (IconResource) ComponentUtil.getData(getFlowComponent(), "component-icon");
    }

    default void setIcon(Icon icon) {
        IconResource iconResource = null;
        // A null icon stores null and so removes the icon from the caption.
        if (icon != null) {
            iconResource = new IconResource(icon);
        }
        setIconResource(iconResource);
    }

    default void setIcon(IconFactory icon) {
        // Creates a new Icon from the factory on each call; a null factory is not accepted.
        setIcon(icon.create());
    }

    default void setIconResource(Resource icon) {
        ComponentUtil.setData(getFlowComponent(), "component-icon", icon);
        // Rebuilds the caption label so the icon change shows up.
        setCaption(getCaption());
    }

    @SuppressWarnings("unchecked")
    static List<String> getCustomStyles(Component component) {
        // The stored list is returned by reference; the style methods below change it in place.
        return (List<String>) ComponentUtil.getData(component, "component-customStyles");
    }

    private static void setCustomStyles(Component component, List<String> customStyles) {
        ComponentUtil.setData(component, "component-customStyles", customStyles);
    }

    @SuppressWarnings("unchecked")
    static List<String> getInternalStyles(Component component) {
        return (List<String>) ComponentUtil.getData(component, "component-internalStyles");
    }

    static void setInternalStyles(Component component, List<String> internalStyles) {
        ComponentUtil.setData(component, "component-internalStyles", internalStyles);
    }

    default String getStyleName() {
        // Space-joined custom styles, or "" when none have been set.
        return getCustomStyles(getFlowComponent()) == null ? "" : String.join(" ", getCustomStyles(getFlowComponent()));
    }

    // Replaces all custom styles. A null or empty argument clears them and marks dirty without
    // notifying the parent. Otherwise the existing list is reused after clearing and filled with
    // space-separated tokens; repeated spaces yield no empty tokens, but duplicates are kept, so
    // "a a" gives [a, a].
    default void setStyleName(String style) {
        List<String> customStyles = getCustomStyles(getFlowComponent());

        if (style == null || style.isEmpty()) {
            setCustomStyles(getFlowComponent(), null);
        } else {
            if (customStyles == null) {
                customStyles = new ArrayList<>();
            } else {
                customStyles.clear();
            }
            StringTokenizer tokenizer = new StringTokenizer(style, " ");
            while (tokenizer.hasMoreTokens()) {
                customStyles.add(tokenizer.nextToken());
            }
            setCustomStyles(getFlowComponent(), customStyles);
            markAsDirty();
            notifyParentAboutStyleChanges();
            // Returns early so markAsDirty is not called a second time.
            return;

        }

        markAsDirty();
    }

    default void setStyleName(String style, boolean add) {
        if (add) {
            addStyleName(style);
        } else {
            removeStyleName(style);
        }
    }

    // Null or empty is ignored, and the whole argument is first checked as one name against the
    // list. A name with spaces is split and each token is added through a recursive call, so each
    // token is checked on its own: adding "a b" to [a] adds only b.
    default void addStyleName(String style) {
        if (style == null || style.isEmpty()) {
            return;
        }
        List<String> customStyles = getCustomStyles(getFlowComponent());

        if (customStyles != null && customStyles.contains(style)) {
            return;
        }
        if (style.contains(" ")) {
            StringTokenizer tokenizer = new StringTokenizer(style, " ");
            while (tokenizer.hasMoreTokens()) {
                addStyleName(tokenizer.nextToken());
            }
        } else {
            if (customStyles == null) {
                customStyles = new ArrayList<>();
            }
            customStyles.add(style);
            setCustomStyles(getFlowComponent(), customStyles);
            markAsDirty();
            notifyParentAboutStyleChanges();
        }
    }

    default void addStyleNames(String... styles) {
        for (String style : styles) {
            addStyleName(style);
        }
    }

    // Does nothing when no custom styles exist; otherwise the argument is split on spaces, so it
    // must not be null.
    default void removeStyleName(String style) {
        if (getCustomStyles(getFlowComponent()) == null) {
            return;
        }
        StringTokenizer tokenizer = new StringTokenizer(style, " ");
        List<String> customStyles = getCustomStyles(getFlowComponent());
        while (tokenizer.hasMoreTokens()) {
            // List.remove drops only the first match, so a name that was stored twice keeps one
            // copy.
            customStyles.remove(tokenizer.nextToken());
        }
        setCustomStyles(getFlowComponent(), customStyles);
        markAsDirty();
        notifyParentAboutStyleChanges();
    }

    default void removeStyleNames(String... styles) {
        for (String style : styles) {
            removeStyleName(style);
        }
    }

    default String getPrimaryStyleName() {
        return (String) ComponentUtil.getData(getFlowComponent(), "component-primaryStyleName");
    }

    default void setPrimaryStyleName(String style) {
        // Marks dirty only when the primary style actually changes.
        if (!Objects.equals(style, getPrimaryStyleName())) {
            ComponentUtil.setData(getFlowComponent(), "component-primaryStyleName", style);
            markAsDirty();
        }
    }

    /**
     * Marks the parent dirty when it is an AbstractOrderedLayout, so that it
     * refreshes the styles it derives from its children.
     */
    default void notifyParentAboutStyleChanges() {
        // Only the direct parent is checked, and only when it is an AbstractOrderedLayout.
        getFlowComponent().getParent().ifPresent(parent -> {
            if (parent instanceof AbstractOrderedLayout) {
                ((AbstractOrderedLayout) parent).markAsDirty();
            }
        });
    }

    default void setImmediate(boolean immediate) {
        // The value is stored even when it is false; false only logs a warning, and isImmediate
        // still reports it.
        ComponentUtil.setData(getFlowComponent(), "explicitImmediateValue", immediate);
        if (!immediate) {
            LoggerFactory.getLogger(FAbstractComponent.class).warn("setImmediate(false) is not supported in feature-pack. Client-side acts as if it was set to true.");
        }
    }

    default boolean isImmediate() {
        // An explicit value wins. With Vaadin 7 defaults the component counts as immediate only
        // while it has a value change listener; otherwise it is true.
        if (ComponentUtil.getData(getFlowComponent(), "explicitImmediateValue") != null) {
            return (Boolean) ComponentUtil.getData(getFlowComponent(), "explicitImmediateValue");
        } else if (Helpers.isVaadin7Defaults()) {
            return ComponentUtil.hasEventListener(getFlowComponent(), AbstractField.ComponentValueChangeEvent.class);
        } else {
            return true;
        }
    }

    default ErrorMessage getFErrorMessage() {
        // A stored component error takes precedence over the field's own error message.
        ErrorMessage error = (ErrorMessage) ComponentUtil.getData(getFlowComponent(), "component-componentError");
        // Fields errors are handled in AbstractField
        if (error == null && this instanceof Field) {
            return ((Field<?>) this).getFAbstractField().getErrorMessage();
        }
        return error;
    }

    default ErrorMessage getComponentError() {
        return (ErrorMessage) ComponentUtil.getData(getFlowComponent(), "component-componentError");
    }

    default void setComponentError(ErrorMessage componentError) {
        ComponentUtil.setData(getFlowComponent(), "component-componentError", componentError);
        markAsDirty();
    }

    default Component getFErrorIndicator() {
        // Created once and cached, so the same Span is reused in every rebuilt caption; its
        // classes and display style are reset on each call.
        Component indicator = (Component) ComponentUtil.getData(getFlowComponent(), "component-errorIndicator");
        if (indicator == null) {
            indicator = new Span();
            ComponentUtil.setData(getFlowComponent(), "component-errorIndicator", indicator);
        }

        ErrorMessage error = getFErrorMessage();
        // Shown inline with level classes only when there is an error and the indicator is not
        // suppressed; otherwise hidden with no classes.
        if (error != null && showErrorIndicator()) {
            indicator.getClassNames().clear();
            indicator.addClassNames("v-errorindicator", "v-errorindicator-" + error.getErrorLevel().name().toLowerCase(Locale.ENGLISH));
            indicator.getStyle().setDisplay(Style.Display.INLINE);
        } else {
            indicator.getClassNames().clear();
            indicator.getStyle().setDisplay(Style.Display.NONE);
        }

        return indicator;
    }

    private void updateErrorIndicator() {
        getFErrorIndicator();

        // When the component sits in a TableDataCell inside a FormLayout.FormRow, the row caption
        // is refreshed so it shows the current error.
        if (getFParent() instanceof TableDataCell) {
            // Refresh the caption of the enclosing form row so that it shows the current error.
            TableDataCell cell = (TableDataCell) getFParent();
            if (cell.getFParent() instanceof FormLayout.FormRow) {
                FormLayout.FormRow row = (FormLayout.FormRow) cell.getFParent();
                row.updateCaption();
            }
        }
    }

    private boolean showErrorIndicator() {
        // Non-field components always show the indicator; a field shows it unless its
        // AbstractField hides errors.
        if (!(getFlowComponent() instanceof Field)) {
            return true;
        }
        return getFlowComponent() instanceof Field<?> field && !field.getFAbstractField().shouldHideErrors();
    }

    default Registration addShortcutListener(ShortcutListener listener) {
        // Listeners are keyed in a map stored on the component; adding the same listener again
        // replaces its stored Registration, so a later remove undoes only the newest shortcut.
        Map<ShortcutListener, Registration> listeners = (Map<ShortcutListener, Registration>) ComponentUtil.getData(getFlowComponent(), "component-shortcutListeners");
        if (listeners == null) {
            listeners = new HashMap<>();
            ComponentUtil.setData(getFlowComponent(), "component-shortcutListeners", listeners);
        }
        // The Flow component is passed as both handleAction arguments; the key code and modifiers
        // are converted to Flow key types.
        listeners.put(listener, Shortcuts.addShortcutListener(getFlowComponent(),
                () -> listener.handleAction(getFlowComponent(), getFlowComponent()),
                ShortcutAction.toKey(listener.getKeyCode()),
                Arrays.stream(listener.getModifiers()).mapToObj(ShortcutAction::toKeyModifier).toArray(KeyModifier[]::new)
        ));
        return listeners.get(listener);
    }

    default void removeShortcutListener(ShortcutListener listener) {
        Map<ShortcutListener, Registration> listeners = (Map<ShortcutListener, Registration>) ComponentUtil.getData(getFlowComponent(), "component-shortcutListeners");
        if (listeners != null && listeners.containsKey(listener)) {
            // Drops the map entry and unregisters the shortcut in one step.
            listeners.remove(listener).remove();
        }
    }

    default Registration addContextClickListener(ContextClickEvent.ContextClickListener listener) {
        Map<ContextClickEvent.ContextClickListener, Registration> listeners = (Map<ContextClickEvent.ContextClickListener, Registration>) ComponentUtil.getData(getFlowComponent(), "component-contextClickListeners");
        if (listeners == null) {
            listeners = new HashMap<>();
            ComponentUtil.setData(getFlowComponent(), "component-contextClickListeners", listeners);
        }
        // The listener's contextClick method is registered for ContextClickEvent; re-adding the
        // same listener replaces the stored Registration as with shortcuts.
        listeners.put(listener, ComponentUtil.addListener(getFlowComponent(), ContextClickEvent.class, listener::contextClick));
        return listeners.get(listener);
    }

    default void removeContextClickListener(ContextClickEvent.ContextClickListener listener) {
        Map<ContextClickEvent.ContextClickListener, Registration> listeners = (Map<ContextClickEvent.ContextClickListener, Registration>) ComponentUtil.getData(getFlowComponent(), "component-contextClickListeners");
        if (listeners != null && listeners.containsKey(listener)) {
            listeners.remove(listener).remove();
        }
    }

    default void setResponsive(boolean responsive) {
        // The flag is only stored; nothing in these methods reads it except isResponsive, which
        // defaults to false.
        ComponentUtil.setData(getFlowComponent(), "component-responsive", responsive);
    }

    default boolean isResponsive() {
        return Optional.ofNullable(ComponentUtil.getData(getFlowComponent(), "component-responsive"))
                .map(Boolean.class::cast)
                .orElse(false);
    }
}
