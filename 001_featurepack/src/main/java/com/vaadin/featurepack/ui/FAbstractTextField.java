/*
 * Joins the interfaces it extends into one String-valued text-field API and adds getters and
 * setters for the maximum input length plus a clear operation.
 */
package com.vaadin.featurepack.ui;

import com.vaadin.featurepack.data.ui.Field;
import com.vaadin.featurepack.event.FieldEvents;
import com.vaadin.featurepack.server.HasSizeable;
import com.vaadin.flow.component.HasPlaceholder;
import com.vaadin.flow.data.value.HasValueChangeMode;

/**
 * Encapsulates the AbstractTextField API.
 */
public interface FAbstractTextField extends NullValueCapable<String>, InputSelectionCapable<String>, HasInputColumns, FAbstractComponent, Field<String>,
        FieldEvents.FocusNotifier, FieldEvents.BlurNotifier, HasPlaceholder, HasValueChangeMode, HasSizeable {

    int getMaxLength();

    void setMaxLength(int maxLength);

    void clear();
}
