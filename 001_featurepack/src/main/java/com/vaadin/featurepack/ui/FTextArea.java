/*
 * Multi-line text input that puts a feature-pack field API on top of the Vaadin TextArea. Values
 * pass through a null-value controller both when they are set and when they are read. Row count
 * and a defined height together decide the maximum rows shown: any defined height lifts the row
 * limit, and otherwise the row count, never below two, caps growth. Word wrapping is sent to the
 * browser's input element by script. Label, selection and column handling go to controllers owned
 * by each instance, and attach, detach and event firing are forwarded to the shared interface
 * logic.
 */
package com.vaadin.featurepack.ui;

import com.vaadin.featurepack.data.Property;
import com.vaadin.flow.component.AttachEvent;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.ComponentEvent;
import com.vaadin.flow.component.DetachEvent;
import com.vaadin.flow.component.Unit;
import com.vaadin.flow.component.dependency.CssImport;
import com.vaadin.flow.component.textfield.TextArea;

@CssImport("@vaadin/vaadin-lumo-styles/lumo.css")
public class FTextArea extends TextArea implements FAbstractTextField {
    /**
     * Created with this component and the string "null"; the same instance serves setValue,
     * getValue and the value change listener.
     */
    private final NullValueController<String> nullValueController = new NullValueController(this, "null");
    private final InputSelectionController<String> inputSelectionController = new InputSelectionController(this, s -> s);
    private final InputColumnController inputColumnController = new InputColumnController(this);
    private final LabelSlotController labelSlotController = new LabelSlotController(this, "label");

    /**
     * Set by either setHeight overload; while true, setRows drops the max-rows limit so the
     * explicit height decides the size.
     */
    private boolean hasDefinedHeight = false;

    private int rows = 5;
    private boolean wordwrap = true;

    public FTextArea(){
        // Feeds each value change, including text typed in the browser, through the null-value
        // controller.
        super.addValueChangeListener(e -> getNullValueController().processSetValue(e.getValue()));
        // Applies the default of 5, so a new area starts with max rows 5.
        setRows(rows);
    }

    public FTextArea(String caption) {
        this();
        setCaption(caption);
    }

    public FTextArea(String caption, String value) {
        this();
        setCaption(caption);
        setValue(value);
    }

    public FTextArea(Property dataSource) {
        this();
        setPropertyDataSource(dataSource);
    }

    public FTextArea(String caption, Property dataSource) {
        this(dataSource);
        setCaption(caption);
    }

    @Override
    public void validate() {
        super.validate();
    }

    @Override
    public void setHeight(String height) {
        FAbstractTextField.super.setHeight(height);

        // Only null counts as undefined here, so an empty string still lifts the row limit;
        // setRows is re-run to apply the change.
        hasDefinedHeight = height != null;
        setRows(rows);
    }

    @Override
    public void setHeight(float height, Unit unit) {
        FAbstractTextField.super.setHeight(height, unit);

        // A zero or negative height counts as undefined and restores the row-based maximum; a
        // defined height clears it.
        hasDefinedHeight = height > 0;
        setRows(rows);
    }

    public void setRows(int rows) {
        // Negative counts are stored as 0, but max rows uses the raw argument clamped to at least
        // 2: setRows(-3) stores 0 and sets max rows 2, and setRows(1) stores 1 and sets max rows
        // 2.
        this.rows = Math.max(rows, 0);
        if (hasDefinedHeight)
            setMaxRows(null);
        else
            setMaxRows(Math.max(rows, 2));
    }

    public int getRows() {
        return rows;
    }

    public void setWordwrap(boolean wordwrap) {
        this.wordwrap = wordwrap;
        // The browser's wrap attribute takes soft or off; the boolean is also kept on the server
        // because the script's effect is never read back.
        getElement().executeJs("this.inputElement.wrap = $0",wordwrap ? "soft" : "off");
    }

    public boolean isWordwrap() {
        return wordwrap;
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
        // Also empty when the null-value controller turns the stored text into null.
        return super.isEmpty() || getValue() == null;
    }

    @Override
    public void setRequired(boolean required) {
        // The field logic holds the required flag, as in FTextField.
        FAbstractTextField.super.setRequired(required);
    }

    @Override
    public boolean isRequired() {
        return FAbstractTextField.super.isRequired();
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
    protected void onAttach(AttachEvent attachEvent) {
        super.onAttach(attachEvent);
        // Connector setup runs after the TextArea's own attach handling; detach follows the same
        // order.
        doConnectorOnAttach(attachEvent);
    }

    @Override
    protected void onDetach(DetachEvent detachEvent) {
        super.onDetach(detachEvent);
        doConnectorOnDetach(detachEvent);
    }

    protected void fireEvent(ComponentEvent<?> componentEvent) {
        // Routes events through the interface's handling, using this component's own event bus.
        FAbstractTextField.super.fireEvent(componentEvent, getEventBus());
    }
}
