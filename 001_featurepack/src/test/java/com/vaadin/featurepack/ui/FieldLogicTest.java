/*
 * Binds text fields and check boxes to Property objects from the base class's property helper and
 * checks the classic field contract. Each test sets a value from the server or through fromClient
 * and then reads both the field and the property, to see whether the value went through.
 * Buffering, validators, the conversion to the property's type, the required state and read-only
 * flags decide whether it does. Every test starts with an English locale on ui.
 */
package com.vaadin.featurepack.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vaadin.featurepack.UiTestBase;
import com.vaadin.featurepack.data.Property;
import com.vaadin.featurepack.data.Validator;
import com.vaadin.featurepack.data.ui.Select;
import com.vaadin.featurepack.data.util.converter.ConversionException;
import com.vaadin.flow.component.html.Span;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Fields bound to container properties: values both ways, buffering, validation, required state,
 * null representation and user edits.
 */
class FieldLogicTest extends UiTestBase {

	@BeforeEach
	void englishLocale() {
		ui.setLocale(Locale.ENGLISH);
	}

	private static Validator minLength3() {
		return value -> {
			// Rejects a value whose string form is shorter than three characters, so "Al", with 2,
			// fails with "Too short".
			if (value.toString().length() < 3) {
				throw new Validator.InvalidValueException("Too short");
			}
		};
	}

	/** A caller's own select, and one that extends it. */
	static class Choice extends Span implements Select {
		/**
		 * Choice implements Select directly, and Pick gets it only through its superclass.
		 */
		public boolean isEmpty() {
			return true;
		}
	}

	static class Pick extends Choice {
	}

	@Test
	void valueTypeIsFoundThroughSuperclassesAndOtherInterfaces() {
		// getType, reached through the class and through its superclass, gives Object both times.
		assertEquals(Object.class, new Choice().getType());
		assertEquals(Object.class, new Pick().getType());
	}

	@Test
	void textFieldFollowsItsPropertyBothWays() {
		Property<String> name = property(String.class, "Ann");
		FTextField field = new FTextField("Name", name);

		assertEquals("Ann", field.getValue());
		assertEquals("Name", field.getCaption());
		name.setValue("Bob");
		assertEquals("Bob", field.getValue());
		// Without buffering, setValue writes to the property at once, so the field is not modified
		// afterwards.
		field.setValue("Cid");
		assertEquals("Cid", name.getValue());
		assertFalse(field.isModified());
	}

	@Test
	void bufferedFieldWritesOnCommitAndRereadsOnDiscard() {
		Property<String> name = property(String.class, "Ann");
		FTextField field = new FTextField(name);
		field.setBuffered(true);

		// Buffered, setValue stays in the field and marks it modified until commit writes it.
		field.setValue("Bob");
		assertEquals("Ann", name.getValue());
		assertTrue(field.isModified());
		field.commit();
		assertEquals("Bob", name.getValue());
		assertFalse(field.isModified());

		field.setValue("Cid");
		// discard rereads "Bob" from the property and clears the modified state.
		field.discard();
		assertEquals("Bob", field.getValue());
		assertFalse(field.isModified());
	}

	@Test
	void failingValidatorKeepsTheValueFromThePropertyAndGivesItsMessage() {
		Property<String> name = property(String.class, "Ann");
		FTextField field = new FTextField(name);
		field.addValidator(minLength3());

		// "Al" fails minLength3, so the property keeps "Ann" and the validator's message becomes
		// the field's error message.
		field.setValue("Al");
		assertEquals("Ann", name.getValue());
		assertFalse(field.isValid());
		assertEquals("Too short", field.getFAbstractField().getErrorMessage().getFormattedHtmlMessage());
		field.setBuffered(true);
		// Once buffered, committing the invalid value throws the validator's exception.
		assertThrows(Validator.InvalidValueException.class, field::commit);
	}

	@Test
	void requiredAndEmptyGivesTheRequiredErrorInPlaceOfTheIndicator() {
		FTextField field = new FTextField(property(String.class, "Ann"));
		field.setRequired(true);
		field.setRequiredError("Name needed");
		// Required with a non-empty value is valid.
		assertTrue(field.isValid());

		field.setValue("");
		assertFalse(field.isValid());
		assertEquals("Ann", ((Property<?>) field.getPropertyDataSource()).getValue());
		assertEquals("Name needed", field.getFAbstractField().getErrorMessage().getFormattedHtmlMessage());
		// Empty and required, the field is invalid, the property keeps "Ann", the message is the
		// required error, and shouldHideErrors is true.
		assertTrue(field.getFAbstractField().shouldHideErrors());
	}

	@Test
	void nullIsShownByItsRepresentationAndReadBackAsNull() {
		Property<String> name = property(String.class, null);
		FTextField field = new FTextField(name);

		assertNull(field.getValue());
		// A null property value shows as the text "null" on the element, while getValue stays null
		// and the field counts as empty.
		assertEquals("null", field.getElement().getProperty("value"));
		assertTrue(field.isEmpty());
		field.setValue("Ann");
		assertEquals("Ann", name.getValue());
		field.setValue(null);
		// Setting null from the server writes null to the property and shows "null" again.
		assertNull(name.getValue());
		assertEquals("null", field.getElement().getProperty("value"));
	}

	@Test
	void checkBoxFollowsItsBooleanProperty() throws Exception {
		Property<Boolean> agreed = property(Boolean.class, Boolean.TRUE);
		FCheckBox box = new FCheckBox("Agree", agreed);

		assertEquals(Boolean.TRUE, box.getValue());
		assertEquals("Agree", box.getCaption());
		fromClient(box, "checked", false);
		// Unchecking from the client writes FALSE to the property, and a later change on the
		// property reaches the box.
		assertEquals(Boolean.FALSE, agreed.getValue());
		agreed.setValue(true);
		assertEquals(Boolean.TRUE, box.getValue());
	}

	@Test
	void userEditReachesListenersAndProperty() throws Exception {
		Property<String> name = property(String.class, "Ann");
		FTextField field = new FTextField(name);
		List<Property.ValueChangeEvent> events = new ArrayList<>();
		Property.ValueChangeListener listener = events::add;
		field.addValueChangeListener(listener);

		fromClient(field, "value", "Bob");
		assertEquals("Bob", name.getValue());
		assertEquals(1, events.size());
		// One client edit gives exactly one event, and its property is the field itself, not the
		// bound property.
		assertSame(field, events.get(0).getProperty());
	}

	@Test
	void readOnlyFieldOrPropertyRejectsValues() {
		Property<String> name = property(String.class, "Ann");
		FTextField field = new FTextField(name);

		field.setReadOnly(true);
		// A read-only field throws ReadOnlyException, keeps "Ann" and sets the element's readonly
		// property.
		assertThrows(Property.ReadOnlyException.class, () -> field.setValue("Bob"));
		assertEquals("Ann", field.getValue());
		assertTrue(field.getElement().getProperty("readonly", false));

		field.setReadOnly(false);
		name.setPropertyReadOnly(true);
		// A read-only property makes the field report read-only too, and setValue throws the same
		// exception.
		assertTrue(field.isReadOnly());
		assertThrows(Property.ReadOnlyException.class, () -> field.setValue("Bob"));
	}

	@Test
	void unconvertibleTextIsInvalidAndThrowsWhenInvalidIsCommitted() {
		Property<Integer> age = property(Integer.class, 42);
		FTextField field = new FTextField(age);
		assertEquals("42", field.getValue());

		field.setValue("abc");
		// "abc" cannot become an Integer, so the property keeps 42 and the field is invalid.
		assertEquals(42, age.getValue());
		assertFalse(field.isValid());
		field.setInvalidCommitted(true);
		// With invalid values committed, an unconvertible "xyz" throws ConversionException, while
		// "7" converts and is written.
		assertThrows(ConversionException.class, () -> field.setValue("xyz"));
		field.setValue("7");
		assertEquals(7, age.getValue());
	}

	@Test
	void invalidValuesAreRejectedOrCommittedAsConfigured() {
		Property<String> name = property(String.class, "Ann");
		FTextField field = new FTextField(name);
		field.addValidator(minLength3());

		field.setInvalidAllowed(false);
		// With invalid values disallowed, setValue throws and the field keeps "Ann".
		assertThrows(Validator.InvalidValueException.class, () -> field.setValue("Al"));
		assertEquals("Ann", field.getValue());

		field.setInvalidAllowed(true);
		field.setInvalidCommitted(true);
		// Allowing and committing invalid values writes "Al" to the property despite the failing
		// validator.
		field.setValue("Al");
		assertEquals("Al", name.getValue());
	}
}
