/*
 * Single-line counterpart of the text area: a Vaadin TextField whose values pass through a
 * null-value controller on both set and get. Label, selection and column behaviour are delegated
 * to controllers owned by each instance. Read-only and required state are held by the interface's
 * shared field logic instead of the TextField itself. Attach, detach and event firing are
 * forwarded to that logic as well.
 */
package com.vaadin.featurepack.ui;

import com.vaadin.featurepack.data.Property;
import com.vaadin.flow.component.AttachEvent;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.ComponentEvent;
import com.vaadin.flow.component.DetachEvent;
import com.vaadin.flow.component.textfield.TextField;

public class FTextField extends TextField implements FAbstractTextField {
    private final NullValueController<String> nullValueController = new NullValueController(this, "null");
    private final InputSelectionController<String> inputSelectionController = new InputSelectionController(this, s -> s);
    private final InputColumnController inputColumnController = new InputColumnController(this);
    private final LabelSlotController labelSlotController = new LabelSlotController(this, "label");

    public FTextField(){
        // Every value change, typed or set in code, is also passed to the null-value controller.
        super.addValueChangeListener(e -> getNullValueController().processSetValue(e.getValue()));
    }

    public FTextField(String caption) {
        this();
        setCaption(caption);
    }

    public FTextField(String caption, String value) {
        this();
        setCaption(caption);
        // Runs after the caption and goes through the null-value controller like any later
        // setValue call.
        setValue(value);
    }

    public FTextField(Property dataSource) {
        this();
        setPropertyDataSource(dataSource);
    }

    public FTextField(String caption, Property dataSource) {
        // The data source is bound first, then the caption is applied.
        this(dataSource);
        setCaption(caption);
    }

    @Override
    public void validate() {
        super.validate();
    }

    @Override
    public void setValue(String value) {
        super.setValue(getNullValueController().processSetValue(value));
    }

    @Override
    public String getValue() {
        return getNullValueController().processGetValue(super.getValue());
    }

    @Override
    public boolean isEmpty() {
        // Empty either when the TextField holds no text or when the controller maps its text to
        // null.
        return super.isEmpty() || getValue() == null;
    }

    @Override
    public void setLabel(String label) {
        labelSlotController.setLabel(label);
    }

    @Override
    public void setLabelComponent(Component labelComponent) {
        labelSlotController.setLabelComponent(labelComponent);
    }

    @Override
    public NullValueController<String> getNullValueController() {
        return nullValueController;
    }

    @Override
    public InputSelectionController<String> getInputSelectionController() {
        return inputSelectionController;
    }

    @Override
    public InputColumnController getInputColumnController() {
        return inputColumnController;
    }

    @Override
    public Class<? extends String> getType() {
        return String.class;
    }

    @Override
    public void clear() {
        super.clear();
    }

    @Override
    public boolean isReadOnly() {
        // Reads the property read-only flag of the field logic, not the TextField's own read-only
        // state; setReadOnly writes that same flag, so the two stay paired.
        return getFAbstractField().isPropertyReadOnly();
    }

    @Override
    public void setReadOnly(boolean readOnly) {
        getFAbstractField().setPropertyReadOnly(readOnly);
    }

    @Override
    public void setRequired(boolean required) {
        // The required flag lives in the shared field logic, and isRequired reads it from there.
        FAbstractTextField.super.setRequired(required);
    }

    @Override
    public boolean isRequired() {
        return FAbstractTextField.super.isRequired();
    }

    @Override
    protected void onAttach(AttachEvent attachEvent) {
        super.onAttach(attachEvent);
        // Connector attach runs only after the TextField finishes its own attach work.
        doConnectorOnAttach(attachEvent);
    }

    @Override
    protected void onDetach(DetachEvent detachEvent) {
        super.onDetach(detachEvent);
        doConnectorOnDetach(detachEvent);
    }

    protected void fireEvent(ComponentEvent<?> componentEvent) {
        // Events go through the interface's dispatch, using this field's event bus.
        FAbstractTextField.super.fireEvent(componentEvent, getEventBus());
    }
}
