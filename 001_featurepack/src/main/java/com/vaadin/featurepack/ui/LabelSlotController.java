/*
 * Binds a label-capable component to one named slot: a component label fills or empties that slot,
 * while a text label is stored as the component's caption.
 */
package com.vaadin.featurepack.ui;

import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.HasLabel;
import com.vaadin.flow.component.shared.SlotUtils;

import java.io.Serializable;

public class LabelSlotController implements Serializable {

    private final HasLabel hasLabel;

    private final String slotName;

    public LabelSlotController(HasLabel hasLabel, String slotName) {
        this.hasLabel = hasLabel;
        this.slotName = slotName;
    }

    public void setLabelComponent(Component labelComponent) {
        // A null component clears the slot, so passing null removes any label component set
        // before.
        if (labelComponent == null) {
            SlotUtils.clearSlot(hasLabel, slotName);
        } else {
            SlotUtils.setSlot(hasLabel, slotName, labelComponent);
        }
    }


    /**
     * Text labels go through the caption, so hasLabel must be an FAbstractComponent, or the cast
     * throws ClassCastException.
     */
    public void setLabel(String label) {
        ((FAbstractComponent) hasLabel).setCaption(label);
    }
}
