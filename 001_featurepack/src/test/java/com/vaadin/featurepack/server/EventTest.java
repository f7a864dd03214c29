/*
 * Checks how ShortcutAction maps numeric key codes to Flow Key and KeyModifier values. It also
 * checks that a ClickShortcut built with only a key code registers with no modifiers.
 */
package com.vaadin.featurepack.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vaadin.featurepack.event.ShortcutAction;
import com.vaadin.featurepack.ui.FButton;
import com.vaadin.flow.component.Key;
import com.vaadin.flow.component.KeyModifier;
import com.vaadin.flow.component.ShortcutRegistration;

import org.junit.jupiter.api.Test;

class EventTest {

	@Test
	void keyCodesMapToFlowKeys() {
		assertEquals(Key.DIGIT_0, ShortcutAction.toKey(48));
		assertEquals(Key.DIGIT_9, ShortcutAction.toKey(57));
		assertEquals(Key.KEY_A, ShortcutAction.toKey(65));
		assertEquals(Key.KEY_Z, ShortcutAction.toKey(90));
		assertEquals(Key.F1, ShortcutAction.toKey(112));
		assertEquals(Key.F12, ShortcutAction.toKey(123));
		assertEquals(Key.ESCAPE, ShortcutAction.toKey(27));
		assertEquals(Key.ARROW_DOWN, ShortcutAction.toKey(40));
		// 0 and the codes just outside each mapped block must throw: 47 and 58 around the digits
		// 48 to 57, 91 after Z at 90, and 124 after F12 at 123.
		for (int unknown : new int[] { 0, 47, 58, 91, 124 }) {
			assertThrows(IllegalArgumentException.class, () -> ShortcutAction.toKey(unknown));
		}
	}

	@Test
	void modifierCodesMapToFlowModifiers() {
		assertEquals(KeyModifier.SHIFT, ShortcutAction.toKeyModifier(16));
		assertEquals(KeyModifier.CONTROL, ShortcutAction.toKeyModifier(17));
		assertEquals(KeyModifier.ALT, ShortcutAction.toKeyModifier(18));
		// 91 maps to META as a modifier, while toKey rejects 91.
		assertEquals(KeyModifier.META, ShortcutAction.toKeyModifier(91));
		assertThrows(IllegalArgumentException.class, () -> ShortcutAction.toKeyModifier(13));
	}

	@Test
	void shortcutWithoutModifierArrayRegisters() {
		FButton button = new FButton();
		// No modifier array is passed, and the registration must come out with an empty modifier
		// set.
		ShortcutRegistration shortcut = (ShortcutRegistration) button
				.addShortcutListener(new FButton.ClickShortcut(button, 13));
		assertEquals(Key.ENTER.getKeys(), shortcut.getKey().getKeys());
		assertTrue(shortcut.getModifiers().isEmpty());
	}
}
