/*
 * Static helpers that adapt a desktop-style listener API to Vaadin Flow. addKeyListener registers
 * three Flow key listeners, each forwarding to the matching KeyListener method.
 * addComponentEventListener forwards click events. The component must implement KeyNotifier or
 * ClickNotifier respectively, otherwise the cast throws ClassCastException. invokeLater queues
 * work through the current UI.
 */
package com.vaadin.featurepack.desktop.events;

import com.vaadin.flow.component.ClickNotifier;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.ComponentEventListener;
import com.vaadin.flow.component.KeyNotifier;
import com.vaadin.flow.component.UI;
import com.vaadin.flow.server.Command;

import java.lang.reflect.InvocationTargetException;

public class EventUtil {
    public static void addKeyListener(final Component component,
            final KeyListener keyListener) {
        ((KeyNotifier) component)
                .addKeyDownListener(e -> {
                    keyListener.keyDown(e);
                });
        ((KeyNotifier) component)
                .addKeyPressListener(e -> {
                    keyListener.keyPress(e);
                });
        ((KeyNotifier) component)
                .addKeyUpListener(e -> {
                    keyListener.keyUp(e);
                });
    }

    /**
     * Only click events reach the given listener.
     */
    public static void addComponentEventListener(final Component component,
            final ComponentEventListener componentListener) {
        ((ClickNotifier) component)
                .addClickListener(e -> {
                    componentListener.onComponentEvent(e);
                });
    }

    public static void invokeLater(final Runnable runnable) {
        // Needs a UI bound to the calling thread. access runs the command while the session is
        // locked, possibly after this method returns.
        UI.getCurrent().access(new Command() {
            @Override
            public void execute() {
                runnable.run();
            }
        });
    }

    public static void invokeAndWait(final Runnable runnable)
            throws InvocationTargetException, InterruptedException {
        // Runs the task directly on the calling thread.
        runnable.run();
    }
}
