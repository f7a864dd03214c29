/*
 * Callbacks for key down, press and up, fed by EventUtil.addKeyListener from Flow keyboard events.
 */
package com.vaadin.featurepack.desktop.events;

import com.vaadin.flow.component.internal.KeyboardEvent;

import java.io.Serializable;

public interface KeyListener extends Serializable {
    public void keyPress(KeyboardEvent keyboardEvent);

    public void keyDown(KeyboardEvent keyboardEvent);

    public void keyUp(KeyboardEvent keyboardEvent);
}
