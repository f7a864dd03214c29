/*
 * Turns a Flow Icon, or one freshly created by a factory, into a Resource by copying its icon
 * name, id and class names. getMIMEType always throws.
 */
package com.vaadin.featurepack.server;

import com.vaadin.flow.component.icon.Icon;
import com.vaadin.flow.component.icon.IconFactory;

public class IconResource extends Icon implements Resource {

    public IconResource(Icon icon) {
        setIcon(icon.getIcon());
        icon.getId().ifPresent(this::setId);
        icon.getClassNames().forEach(this::addClassName);
    }

    public IconResource(IconFactory icon) {
        this(icon.create());
    }

    public String getMIMEType() {
        throw new UnsupportedOperationException(IconResource.class.getSimpleName()+" should not be used where a MIME type is needed.");
    }

}
