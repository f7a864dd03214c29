package com.vaadin.featurepack.event;

import java.io.Serializable;

/**
 * A keyboard shortcut of a component: a key code and modifier codes as mapped by
 * {@link ShortcutAction}, and the action to run.
 */
public abstract class ShortcutListener implements Serializable {

	private final int keyCode;

	private final int[] modifiers;

	/**
	 * A shortcut that has no key code; registering it fails at {@link ShortcutAction#toKey(int)}.
	 */
	public ShortcutListener(String shorthandCaption) {
		this(shorthandCaption, 0);
	}

	/**
	 * A null modifier array counts as no modifiers.
	 */
	public ShortcutListener(String caption, int keyCode, int... modifierKeys) {
		this.keyCode = keyCode;
		this.modifiers = modifierKeys == null ? new int[0] : modifierKeys.clone();
	}

	public int getKeyCode() {
		return keyCode;
	}

	public int[] getModifiers() {
		return modifiers.clone();
	}

	public abstract void handleAction(Object sender, Object target);
}
