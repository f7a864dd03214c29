/*
 * Div container that accepts only a BoxLayout, plus factories for boxes and spacer Divs. Struts
 * carry a marker attribute and a --vfp-strut-size custom property: createHorizontalStrut(10), for
 * example, sets it to 10px. Glue carries only its marker.
 */
package com.vaadin.featurepack.desktop;

import com.vaadin.featurepack.desktop.layouts.AbstractLayout;
import com.vaadin.featurepack.desktop.layouts.BoxLayout;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.Tag;
import com.vaadin.flow.component.html.Div;

/**
 * Convenience for creating horizontal and vertical boxes
 */

@Tag(Tag.DIV)
public class Box extends AbstractContainer {

    public Box(int axis) {
        setLayout(new BoxLayout(axis));
    }

    public Box(BoxLayout layout) {
        setLayout(layout);
    }

    @Override
    public BoxLayout getLayout() {
        // The cast holds because the setLayout override below stores nothing but a BoxLayout.
        return (BoxLayout) super.getLayout();
    }

    public static Component createHorizontalStrut(int width) {
        Div strut = new Div();
        strut.getElement().setAttribute("vfp-box-layout-horizontal-strut", "");
        strut.getStyle().set("--vfp-strut-size", width + "px");
        return strut;
    }

    public static Component createVerticalStrut(int height) {
        Div strut = new Div();
        strut.getElement().setAttribute("vfp-box-layout-vertical-strut", "");
        strut.getStyle().set("--vfp-strut-size", height + "px");
        return strut;
    }

    public static Component createGlue() {
        Div glue = new Div();
        glue.getElement().setAttribute("vfp-box-layout-glue", "");
        return glue;
    }

    @Override
    public void setLayout(AbstractLayout layout) {
        // Null fails this test too, so setLayout(null) throws and a Box keeps its layout and its
        // has-layout attribute.
        if (layout instanceof BoxLayout) {
            super.setLayout(layout);
        } else {
            throw new IllegalArgumentException("Box can only use a BoxLayout");
        }
    }

    public static Box createHorizontalBox() {
        BoxLayout layout = new BoxLayout(BoxLayout.HORIZONTAL);
        return new Box(layout);
    }

    public static Box createVerticalBox() {
        BoxLayout layout = new BoxLayout(BoxLayout.VERTICAL);
        return new Box(layout);
    }
}
