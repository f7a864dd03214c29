package com.vaadin.featurepack.ui;

import com.vaadin.flow.component.Component;

import java.io.Serializable;

/**
 * Interface that is implemented by all classes that can generate a
 * description for an item inside another component.
 */
@FunctionalInterface
public interface ItemDescriptionGenerator extends Serializable {

    /**
     * Called for each item that is displayed in a component in order to
     * generate a description to be shown when the mouse hovers over the item.
     *
     * The description can include some html formatting.
     *
     * @param component
     *            The component inside which item the description is generated
     *            for
     * @param itemId
     *            The id of the item for which the description is generated
     * @param propertyId
     *            The id of the property for which the description is generated,
     *            can be <code>null</code> if the description is for a full row
     * @return The description for the given item or <code>null</code> if no
     *         description
     */
    public String generateDescription(Component component, Object itemId,
            Object propertyId);
}
