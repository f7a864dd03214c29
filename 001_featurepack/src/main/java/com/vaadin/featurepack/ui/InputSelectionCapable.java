/*
 * Default methods give a component cursor and selection calls, each handed to the
 * InputSelectionController the implementer returns.
 */
package com.vaadin.featurepack.ui;

import java.io.Serializable;

public interface InputSelectionCapable<V> extends Serializable {

    InputSelectionController<V> getInputSelectionController();

    /**
     * The controller places the cursor by selecting an empty range at pos.
     */
    default void setCursorPosition(int pos) {
        getInputSelectionController().setCursorPosition(pos);
    }

    default int getCursorPosition() {
        return getInputSelectionController().getCursorPosition();
    }

    default void selectAll() {
        getInputSelectionController().selectAll();
    }

    /**
     * The length counts characters from pos, so the controller selects from pos up to pos plus
     * length.
     */
    default void setSelectionRange(int pos, int length) {
        getInputSelectionController().setSelectionRange(pos, length);
    }
}
