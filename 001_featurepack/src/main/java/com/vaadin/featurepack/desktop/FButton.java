/*
 * Button pinned to 100 by 36 pixels, with its minimum, preferred and maximum size all set to that
 * one dimension.
 */
package com.vaadin.featurepack.desktop;

import com.vaadin.featurepack.desktop.geometry.Dimension;
import com.vaadin.flow.component.button.Button;

public class FButton extends Button {

    public FButton() {
        ComponentGeometryUtil.setMaximumSize(this, new Dimension(100, 36));
        ComponentGeometryUtil.setPreferredSize(this, new Dimension(100, 36));
        ComponentGeometryUtil.setMinimumSize(this, new Dimension(100, 36));
    }

}
