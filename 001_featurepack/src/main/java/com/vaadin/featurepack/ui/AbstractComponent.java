package com.vaadin.featurepack.ui;

import com.vaadin.flow.component.AttachEvent;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.ComponentUtil;
import com.vaadin.flow.component.DetachEvent;
import com.vaadin.flow.component.HasLabel;
import com.vaadin.flow.component.HasSize;
import com.vaadin.flow.component.HasStyle;
import com.vaadin.flow.component.Unit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

/**
 * Flow component base of the classic components. It keeps its own size state, which the FSizeable
 * defaults read and write through the methods declared here, and ties itself to the response cycle
 * on attach and detach. HasLabel gives the setLabel that Label extends, HasStyle the getStyle that
 * Table uses.
 */
public abstract class AbstractComponent extends Component implements FAbstractComponent, HasLabel, HasStyle {

    // -1 is an undefined size.
    private float width = -1;
    private float height = -1;
    private Unit widthUnit = Unit.PIXELS;
    private Unit heightUnit = Unit.PIXELS;

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    @Override
    public Unit getWidthUnits() {
        return widthUnit;
    }

    @Override
    public Unit getHeightUnits() {
        return heightUnit;
    }

    // A negative size removes the style width. The component is marked dirty, because its response
    // may depend on the size (for example the undefined-width class of a label).
    @Override
    public void setWidth(float width, Unit unit) {
        this.width = width;
        this.widthUnit = unit;
        getElement().getStyle().setWidth(HasSize.getCssSize(width, unit));
        markAsDirty();
    }

    @Override
    public void setHeight(float height, Unit unit) {
        this.height = height;
        this.heightUnit = unit;
        getElement().getStyle().setHeight(HasSize.getCssSize(height, unit));
        markAsDirty();
    }

    // The locale set through setLocale, or Flow's locale when none was set.
    @Override
    public Locale getLocale() {
        Locale locale = (Locale) ComponentUtil.getData(this, "component-locale");
        return locale != null ? locale : super.getLocale();
    }

    // Never null. The custom styles are the ones set with setStyleName and addStyleName.
    protected Collection<String> getCustomStyles() {
        List<String> styles = FAbstractComponent.getCustomStyles(this);
        return styles != null ? styles : List.of();
    }

    // Never null. The internal styles are written to the class attribute after the primary style.
    protected Collection<String> getInternalStyles() {
        List<String> styles = FAbstractComponent.getInternalStyles(this);
        return styles != null ? styles : List.of();
    }

    protected void addInternalStyles(String... styles) {
        List<String> internalStyles = new ArrayList<>(getInternalStyles());
        for (String style : styles) {
            if (!internalStyles.contains(style)) {
                internalStyles.add(style);
            }
        }
        FAbstractComponent.setInternalStyles(this, internalStyles);
        markAsDirty();
    }

    protected void removeInternalStyles(String... styles) {
        List<String> internalStyles = new ArrayList<>(getInternalStyles());
        internalStyles.removeAll(Arrays.asList(styles));
        FAbstractComponent.setInternalStyles(this, internalStyles);
        markAsDirty();
    }

    @Override
    protected void onAttach(AttachEvent attachEvent) {
        super.onAttach(attachEvent);
        doConnectorOnAttach(attachEvent);
    }

    @Override
    protected void onDetach(DetachEvent detachEvent) {
        super.onDetach(detachEvent);
        doConnectorOnDetach(detachEvent);
    }
}
