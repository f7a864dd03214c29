/*
 * A div holding native minimize, maximize and close buttons, placed in a Window header. Minimize
 * and maximize each toggle. Each one first undoes the other state, so only one of them is active
 * at a time. Before a change, the bar saves what a restore needs: for minimize, the overlay's
 * inline height read from the browser; for maximize, the window's draggable and resizable flags,
 * its width and height, and the overlay bounds. Browser reads complete later in a then callback,
 * while the state flags are set at once. The setters hide or show the matching buttons.
 */
package com.vaadin.featurepack.desktop;

import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.HasComponents;
import com.vaadin.flow.component.Tag;
import com.vaadin.flow.component.dependency.StyleSheet;
import com.vaadin.flow.component.html.NativeButton;

import tools.jackson.databind.JsonNode;

@Tag("div")
@StyleSheet("context://vfp-window-buttons-bar.css")
public class WindowButtonsBar extends Component implements HasComponents {

    /**
     * Owning window; every button action is applied to it.
     */
    private Window window;

    private NativeButton minimize;
    private NativeButton maximize;
    private NativeButton close;

    /**
     * Mirror the visibility of the three buttons; all start out true, and all buttons are shown.
     */
    private boolean minimizable = true;
    private boolean maximizable = true;
    private boolean closable = true;

    private boolean maximized = false;
    private boolean minimized = false;

    /**
     * Window size strings captured by maximizeDialog and put back by restoreMaximized.
     */
    private String prevWidth = null;
    private String prevHeight = null;
    private boolean draggable;
    private boolean resizable;
    /**
     * Overlay bounds as returned by getBounds in the browser, reapplied on restore from maximize.
     */
    private JsonNode bounds;
    /**
     * A JSON object of the form { height: ... } that restoreMinimized merges back into the overlay
     * style.
     */
    private JsonNode height;

    public WindowButtonsBar(final Window window) {
        this.window = window;
        getElement().setAttribute("vfp-window-buttons-bar", "");
        initButtons();
    }

    private void initButtons() {
        minimize = new NativeButton();
        minimize.getElement().setAttribute("vfp-window-buttons-bar-minimize",
                "");
        // When the window is maximized, it is restored first, so the saved size and bounds are not
        // lost before minimizing.
        minimize.addClickListener(e -> {
            if (minimized) {
                restoreMinimized();
            }
            else {
                if (maximized) {
                    restoreMaximized();
                }
                minimizeDialog();
            }
        });

        maximize = new NativeButton();
        maximize.getElement().setAttribute("vfp-window-buttons-bar-maximize",
                "");
        // Mirrors the minimize handler: a minimized window is restored before it is maximized.
        maximize.addClickListener(e -> {
            if (maximized) {
                restoreMaximized();
            }
            else {
                if (minimized) {
                    restoreMinimized();
                }
                maximizeDialog();
            }
        });

        close = new NativeButton();
        close.getElement().setAttribute("vfp-window-buttons-bar-close", "");
        close.addClickListener(e -> {
            // Goes through Window.setVisible, which closes the dialog.
            window.setVisible(false);
        });

        add(minimize, maximize, close);
    }

    public boolean isClosable() {
        return closable;
    }

    public void setClosable(final boolean closable) {
        this.closable = closable;
        close.setVisible(closable);
    }

    public boolean isMinimizable() {
        return minimizable;
    }

    public void setMinimizable(final boolean minimizable) {
        this.minimizable = minimizable;
        minimize.setVisible(minimizable);
    }

    public boolean isMaximizable() {
        return maximizable;
    }

    public void setMaximizable(final boolean maximizable) {
        this.maximizable = maximizable;
        maximize.setVisible(maximizable);
    }

    private void minimizeDialog() {
        // Reads the inline height, using '' when none is set. The callback then hides the content
        // and sets the height to auto, so the overlay shrinks to its header.
        window.getElement()
                .executeJs("return { height: this.$.overlay.$.overlay.style.height || '' }")
                .then(jsonValue -> {
                    window.getRootContainer().setVisible(false);
                    height = jsonValue;
                    window.getElement().executeJs(
                            "this.$.overlay.$.overlay.style.height = 'auto'");
                });
        // Set right away, before the browser callback has run.
        minimized = true;
    }

    private void restoreMinimized() {
        window.getRootContainer().setVisible(true);
        // Merging the saved object puts back the old inline height. A saved '' clears the inline
        // height, so CSS sizing applies again.
        window.getElement().executeJs(
                "Object.assign(this.$.overlay.$.overlay.style, $0)", height);
        minimized = false;
    }

    private void maximizeDialog() {
        // Saves the drag and resize flags and the size before they are overwritten below.
        draggable = window.isDraggable();
        resizable = window.isResizable();
        prevWidth = window.getWidth();
        prevHeight = window.getHeight();
        window.getElement()
                .executeJs("return this.$.overlay.getBounds()")
                .then(jsonValue -> {
                    bounds = jsonValue;
                    // The window is resized to fill the viewport only after the bounds have
                    // arrived. The bounds are then cleared and the overlay is pinned with top and
                    // bottom set to 0.
                    window.setWidth("100vw");
                    window.setHeight("100vh");
                    window.getElement()
                            .executeJs(
                                    "this.$.overlay.setBounds({ top: null, left: null });"
                                            + "Object.assign(this.$.overlay.style, { top: 0, bottom: 0 })");
                });
        // Dragging and resizing are switched off so a maximized window cannot be moved or resized.
        window.setDraggable(false);
        window.setResizable(false);
        maximized = true;
    }

    private void restoreMaximized() {
        window.setDraggable(draggable);
        window.setResizable(resizable);
        window.setWidth(prevWidth);
        window.setHeight(prevHeight);
        // Restores the saved bounds and clears the top and bottom pins set by maximizeDialog.
        window.getElement()
                .executeJs(
                        "this.$.overlay.setBounds($0);"
                                + "Object.assign(this.$.overlay.style, { top: null, bottom: null });",
                        bounds);
        maximized = false;
    }
}
