/*
 * Keeps tooltip state for any component as component data under three string keys: a description,
 * its content mode and a hover-opened Popover. setDescription and the value/mode setters only
 * record values and show nothing. setTooltip and setupPopover create the component's Popover on
 * first use, refill it on later calls, and remove it when both description and mode are null.
 * hasTooltip reports whether a Popover is stored. getFormattedMessage turns a message into an HTML
 * string according to a content mode.
 */
package com.vaadin.featurepack.util;

import com.vaadin.featurepack.server.AbstractErrorMessage;
import com.vaadin.featurepack.shared.ui.ContentMode;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.ComponentUtil;
import com.vaadin.flow.component.Html;
import com.vaadin.flow.component.Text;
import com.vaadin.flow.component.popover.Popover;
import com.vaadin.flow.component.shared.HasTooltip;
import com.vaadin.flow.component.shared.Tooltip;
import com.vaadin.flow.dom.Element;

import java.lang.reflect.Field;

public class TooltipUtils {

    /**
     * True only once a Popover is stored under the key, as setupPopover or setPopover do; a
     * description recorded by setDescription alone does not count.
     */
    public static boolean hasTooltip(Component component) {
        return ComponentUtil.getData(component, "tooltip-popover") != null;
    }

    public static void setDescription(Component component, String description) {
        // The content mode defaults to PREFORMATTED.
        setDescription(component, description, ContentMode.PREFORMATTED);
    }

    /**
     * Only records the description and mode as component data; no Popover is created or updated,
     * so call setTooltip to show them.
     */
    public static void setDescription(Component component, String description, ContentMode mode) {
        if(component == null) {
            return;
        }
        setDescriptionValue(component, description);
        setDescriptionContentMode(component, mode);
    }

    /**
     * Delegates to setupPopover, so passing null for both description and mode removes an existing
     * tooltip.
     */
    public static void setTooltip(Component component, String description, ContentMode mode) {
        setupPopover(component, description, mode);
    }

    private static void setupTooltip(Component component, String description, ContentMode mode) {
        // Uses the component's built-in Tooltip instead of a Popover; components without
        // HasTooltip are left as they are.
        if (!(component instanceof HasTooltip)) {
            return;
        }
        HasTooltip hasTooltip = (HasTooltip)component;
        Tooltip tooltip = null;
        switch(mode) {
            case HTML:
                // HTML mode inserts the description as given; PREFORMATTED escapes it first and
                // wraps it in pre so line breaks and spacing are kept.
                tooltip = hasTooltip.setTooltipText("<span>" + description + "</span>");
                break;
            case PREFORMATTED:
                tooltip = hasTooltip.setTooltipText("<pre>" + AbstractErrorMessage.safeEscapeForHtml(description) + "</pre>");
                break;
            default:
                hasTooltip.setTooltipText(description);
                break;
        }
        // Only the HTML and PREFORMATTED branches assign tooltip, so the client-side renderer swap
        // below runs for those two modes only.
        if(tooltip != null) {
            try {
                // replace the tooltip's renderer so that its text is rendered as HTML
                Field tooltipElementField = tooltip.getClass().getDeclaredField("tooltipElement");
                tooltipElementField.setAccessible(true);
                Element tooltipElement = (Element) tooltipElementField.get(tooltip);
                // The replacement renderer writes the tooltip's text property as innerHTML and
                // clears the content when the text is undefined.
                tooltipElement.executeJs(
                    """
                    function htmlTooltipRenderer(root) {
                          var contentInHTML = this.text;
                          if (contentInHTML !== undefined) {
                              root.innerHTML = contentInHTML;
                          } else {
                              root.textContent = "";
                          }
                      };
                    this._renderer = htmlTooltipRenderer.bind(this);
                    """);
            }catch (Exception e) {
                // Any reflective failure, such as the field being absent or inaccessible, reaches
                // the caller as an unchecked exception.
                throw new RuntimeException(e);
            }
        }
    }

    public static void setupPopover(Component component, String description, ContentMode mode) {
        Popover popover = getPopover(component);
        // Both null means removal: the popover is detached from its target and parent, and the
        // stored reference is cleared so hasTooltip returns false afterwards.
        if(mode == null && description == null) {
            if(popover != null) { popover.setTarget(null); popover.removeFromParent(); }
            setPopover(component, null);
            return;
        }
        // The first call creates a Popover that opens on hover but not on click. Later calls reuse
        // it and remove the old content so only the new content remains.
        if(popover == null) {
            popover = new Popover();
            popover.setOpenOnClick(false);
            popover.setOpenOnHover(true);
            popover.setTarget(component);
            setPopover(component, popover);
        }else {
            popover.removeAll();
        }
        switch(mode) {
            case HTML:
                // The span wrapper gives the Html component a single root element; the description
                // itself is inserted unescaped.
                popover.add(new Html("<span>" + description + "</span>"));
                break;
            case PREFORMATTED:
                popover.add(new Html("<pre>" + AbstractErrorMessage.safeEscapeForHtml(description) + "</pre>"));
                break;
            default:
                // TEXT mode uses a Text node, so any markup in the description is displayed
                // literally.
                popover.add(new Text(description));
                break;
        }
    }

    /**
     * Returns whatever setDescriptionValue stored, or null for a null component or when nothing
     * was stored.
     */
    public static String getDescription(Component component) {
        if(component != null) {
            return (String)ComponentUtil.getData(component, "tooltip-description");
        }
        return null;
    }

    public static void setDescriptionValue(Component component, String description) {
        if(component != null) {
            ComponentUtil.setData(component, "tooltip-description", description);
        }
    }

    public static ContentMode getDescriptionContentMode(Component component) {
        if(component != null) {
            return (ContentMode)ComponentUtil.getData(component, "tooltip-descriptionContentMode");
        }
        return null;
    }

    public static void setDescriptionContentMode(Component component, ContentMode descriptionContentMode) {
        if(component != null) {
            ComponentUtil.setData(component, "tooltip-descriptionContentMode", descriptionContentMode);
        }
    }

    public static Popover getPopover(Component component) {
        if(component != null) {
            return (Popover)ComponentUtil.getData(component, "tooltip-popover");
        }
        return null;
    }

    public static void setPopover(Component component, Popover popover) {
        if(component != null) {
            ComponentUtil.setData(component, "tooltip-popover", popover);
        }
    }

    /**
     * HTML returns the message unchanged, TEXT returns its escaped form, and PREFORMATTED returns
     * the escaped form inside pre tags.
     */
    public static String getFormattedMessage(String message, ContentMode mode) {
        return switch(mode) {
            case HTML -> message;
            case PREFORMATTED -> "<pre>" + AbstractErrorMessage.safeEscapeForHtml(message) +"</pre>";
            case TEXT -> AbstractErrorMessage.safeEscapeForHtml(message);
        };
    }

}
