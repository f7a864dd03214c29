/*
 * Adapts a Flow Checkbox to the Field<Boolean> contract, with a property data source, focus and
 * blur events and sizing. Values pass through a NullValueController built with Boolean.FALSE.
 * setValue and user edits go through processSetValue, and getValue goes through processGetValue.
 * isEmpty counts both null and false as empty.
 */
package com.vaadin.featurepack.ui;

import com.vaadin.featurepack.data.Property;
import com.vaadin.featurepack.data.ui.Field;
import com.vaadin.featurepack.event.FieldEvents;
import com.vaadin.featurepack.server.HasSizeable;
import com.vaadin.flow.component.ComponentEvent;

public class FCheckBox extends com.vaadin.flow.component.checkbox.Checkbox
        implements FAbstractComponent,  Field<Boolean>,  FieldEvents.FocusNotifier, FieldEvents.BlurNotifier, HasSizeable {

    /**
     * Created on first use, because the overridden setValue and getValue can run from the
     * superclass constructor before this class's fields are initialized; with no field
     * initializer, a controller created then is kept.
     */
    private NullValueController<Boolean> nullValueController;

    {
        // User edits pass through the controller too, as in the text fields.
        super.addValueChangeListener(e -> getNullValueController().processSetValue(e.getValue()));
    }

    public FCheckBox() {
        super();
    }

    public FCheckBox(String caption) {
        super(caption);
        setCaption(caption);
    }

    public FCheckBox(String caption, boolean initialState) {
        super(caption, initialState);
        setCaption(caption);
    }

    public FCheckBox(String caption, Property<?> dataSource) {
        super(caption);
        setCaption(caption);
        // The data source is bound after the caption is set.
        setPropertyDataSource(dataSource);
    }

    @Override
    protected void onAttach(com.vaadin.flow.component.AttachEvent attachEvent) {
        super.onAttach(attachEvent);

        doConnectorOnAttach(attachEvent);
    }

    @Override
    protected void onDetach(com.vaadin.flow.component.DetachEvent detachEvent) {
        super.onDetach(detachEvent);

        doConnectorOnDetach(detachEvent);
    }

    @Override
    public Class<Boolean> getType() {
        return Boolean.class;
    }

    @Override
    public void validate() {
        super.validate();
    }

    @Override
    public boolean isEmpty() {
        // Reads through the controller; an unchecked box (false) counts as empty, just like null.
        return getValue() == null || getValue().equals(Boolean.FALSE);
    }

    @Override
    public void setValue(Boolean value) {
        // The controller may replace the value before the checkbox stores it.
        super.setValue(getNullValueController().processSetValue(value));
    }

    @Override
    public Boolean getValue() {
        return getNullValueController().processGetValue(super.getValue());
    }

    private NullValueController<Boolean> getNullValueController() {
        if (nullValueController == null) {
            nullValueController = new NullValueController<Boolean>(this, Boolean.FALSE);
        }

        return nullValueController;
    }

    @Override
    protected void fireEvent(ComponentEvent<?> componentEvent) {
        // Routes events through FAbstractComponent with this checkbox's event bus, as FButton
        // does.
        FAbstractComponent.super.fireEvent(componentEvent, getEventBus());
    }

}
