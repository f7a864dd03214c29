package com.vaadin.featurepack.shared;

import java.io.Serializable;

/**
 * Mouse details handed along with a click fired on the server.
 */
public class MouseEventDetails implements Serializable {
}
