/*
 * No-op versions of all three KeyListener methods, so subclasses override only the key phases they
 * need.
 */
package com.vaadin.featurepack.desktop.events;

import com.vaadin.flow.component.internal.KeyboardEvent;

public abstract class KeyAdapter implements KeyListener {
    private static final long serialVersionUID = 1L;

    @Override
    public void keyPress(KeyboardEvent e) {
    }

    @Override
    public void keyDown(KeyboardEvent e) {
    }

    @Override
    public void keyUp(KeyboardEvent e) {
    }
}
