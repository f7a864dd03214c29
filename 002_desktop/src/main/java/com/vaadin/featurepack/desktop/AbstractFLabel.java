package com.vaadin.featurepack.desktop;

import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.HasComponents;
import com.vaadin.flow.component.HasSize;
import com.vaadin.flow.component.Tag;
import com.vaadin.flow.component.Text;

/**
 * A label whose text sits in its own child, so components put before it (an icon) stay when the
 * text changes.
 */
@Tag(Tag.DIV)
public abstract class AbstractFLabel extends Component implements HasComponents, HasSize {

	private final Text text = new Text("");

	public AbstractFLabel() {
		add(text);
	}

	public AbstractFLabel(String text) {
		this();
		setText(text);
	}

	public void setText(String text) {
		this.text.setText(text);
	}
}
