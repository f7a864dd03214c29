/*
 * Label that sizes itself from its text. The constructors start at 50 to 250 pixels wide and 30
 * high, and setText fixes every size to one width derived from the character count. setIcon keeps
 * a copied Image as the first child.
 */
package com.vaadin.featurepack.desktop;

import com.vaadin.featurepack.desktop.geometry.Dimension;
import com.vaadin.featurepack.desktop.graphics.Color;
import com.vaadin.flow.component.html.Image;

public class FLabel extends AbstractFLabel {

    /**
     * Holds the copy made in setIcon, not the Image the caller passed.
     */
    Image iconImage;

    public FLabel(String s) {
        super(s);
        ComponentGeometryUtil.setMinimumSize(this, new Dimension(50, 30));
        ComponentGeometryUtil.setPreferredSize(this, new Dimension(250, 30));
        ComponentGeometryUtil.setMaximumSize(this, new Dimension(250, 30));
    }

    public FLabel() {
        ComponentGeometryUtil.setMinimumSize(this, new Dimension(50, 30));
        ComponentGeometryUtil.setPreferredSize(this, new Dimension(250, 30));
        ComponentGeometryUtil.setMaximumSize(this, new Dimension(250, 30));
    }

    public void setIcon(Image icon) {

        if (iconImage != null) {
            try {
                // A failed removal is printed and ignored so the new icon can still be set.
                remove(iconImage);
            } catch (Exception e) {
                System.out.println("iconImage is not child: " + iconImage);

            }
        }
        if (icon == null) {
            iconImage = null;
            return;
        }

        iconImage = new Image(icon.getSrc(), icon.getAlt().orElse(null));
        // Inserted before the existing children so the icon comes first.
        addComponentAsFirst(iconImage);
    }

    public Image getIcon() {
        return iconImage;
    }

    public void setForeground(Color c) {
        getStyle().set("color", c.toHexString());
    }

    public void setBackground(Color c) {
        getStyle().set("background-color", c.toHexString());
    }

    @Override
    public void setText(String text) {
        super.setText(text);

        // The width is ten pixels per character plus 15: "Hello" gives 15 + 5 × 10 = 65, so the
        // label becomes 65 by 30. A null text throws NullPointerException here, after
        // super.setText has run.
        int size = 15 + text.toCharArray().length * 10;

        ComponentGeometryUtil.setMinimumSize(this, new Dimension(size, 30));
        ComponentGeometryUtil.setPreferredSize(this, new Dimension(size, 30));
        ComponentGeometryUtil.setMaximumSize(this, new Dimension(size, 30));
        ComponentGeometryUtil.setSize(this, new Dimension(size, 30));

    }
}
