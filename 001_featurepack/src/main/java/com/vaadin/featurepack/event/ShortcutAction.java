/*
 * Maps numeric DOM key codes to Flow keys and modifiers for shortcuts. Digits, letters and
 * function keys occupy contiguous code ranges, so each range is one bounds check plus an index
 * into an array. Any other code goes through a switch, and every unmapped code throws
 * IllegalArgumentException.
 */
package com.vaadin.featurepack.event;

import com.vaadin.flow.component.Key;
import com.vaadin.flow.component.KeyModifier;

/**
 * Maps the browser's numeric key codes (DOM {@code keyCode}) of shortcuts to Flow keys.
 */
public final class ShortcutAction {

	/**
	 * The order must follow codes 48 to 57, because the index is keyCode minus 48.
	 */
	private static final Key[] DIGITS = { Key.DIGIT_0, Key.DIGIT_1, Key.DIGIT_2, Key.DIGIT_3, Key.DIGIT_4,
			Key.DIGIT_5, Key.DIGIT_6, Key.DIGIT_7, Key.DIGIT_8, Key.DIGIT_9 };

	private static final Key[] LETTERS = { Key.KEY_A, Key.KEY_B, Key.KEY_C, Key.KEY_D, Key.KEY_E, Key.KEY_F,
			Key.KEY_G, Key.KEY_H, Key.KEY_I, Key.KEY_J, Key.KEY_K, Key.KEY_L, Key.KEY_M, Key.KEY_N, Key.KEY_O,
			Key.KEY_P, Key.KEY_Q, Key.KEY_R, Key.KEY_S, Key.KEY_T, Key.KEY_U, Key.KEY_V, Key.KEY_W, Key.KEY_X,
			Key.KEY_Y, Key.KEY_Z };

	private static final Key[] FUNCTION_KEYS = { Key.F1, Key.F2, Key.F3, Key.F4, Key.F5, Key.F6, Key.F7, Key.F8,
			Key.F9, Key.F10, Key.F11, Key.F12 };

	private ShortcutAction() {
	}

	/**
	 * @throws IllegalArgumentException
	 *             for a code with no key here
	 */
	public static Key toKey(int keyCode) {
		if (keyCode >= 48 && keyCode <= 57) {
			// For example, code 53 gives index 5, which is Key.DIGIT_5.
			return DIGITS[keyCode - 48];
		}
		if (keyCode >= 65 && keyCode <= 90) {
			// For example, code 67 gives index 2, which is Key.KEY_C.
			return LETTERS[keyCode - 65];
		}
		if (keyCode >= 112 && keyCode <= 123) {
			// Twelve codes from 112 to 123 match the twelve entries, so code 115 gives F4.
			return FUNCTION_KEYS[keyCode - 112];
		}
		// Code 0 reaches the default branch and throws. ShortcutListener's caption-only
		// constructor stores that code.
		return switch (keyCode) {
			case 8 -> Key.BACKSPACE;
			case 9 -> Key.TAB;
			case 13 -> Key.ENTER;
			case 27 -> Key.ESCAPE;
			case 32 -> Key.SPACE;
			case 33 -> Key.PAGE_UP;
			case 34 -> Key.PAGE_DOWN;
			case 35 -> Key.END;
			case 36 -> Key.HOME;
			case 37 -> Key.ARROW_LEFT;
			case 38 -> Key.ARROW_UP;
			case 39 -> Key.ARROW_RIGHT;
			case 40 -> Key.ARROW_DOWN;
			case 45 -> Key.INSERT;
			case 46 -> Key.DELETE;
			default -> throw new IllegalArgumentException("Unsupported key code: " + keyCode);
		};
	}

	/**
	 * @throws IllegalArgumentException
	 *             for a code that is not SHIFT (16), CONTROL (17), ALT (18) or META (91)
	 */
	public static KeyModifier toKeyModifier(int modifierCode) {
		return switch (modifierCode) {
			case 16 -> KeyModifier.SHIFT;
			case 17 -> KeyModifier.CONTROL;
			case 18 -> KeyModifier.ALT;
			case 91 -> KeyModifier.META;
			default -> throw new IllegalArgumentException("Unsupported modifier key code: " + modifierCode);
		};
	}
}
