package com.vaadin.featurepack.ui;

import com.vaadin.flow.component.Focusable;
import com.vaadin.flow.component.HasValueAndElement;

import java.io.Serializable;

/**
 * Tracks the client-side cursor position of an input component and sends selection calls to its
 * inner input element.
 */
public class InputSelectionController<V> implements Serializable {

    private final HasValueAndElement<?, V> inputComponent;

    private final ValueToDisplayedTextConverter<V> valueToDisplayedText;

    // The latest known cursor position of the input component client-side. It is kept in sync through
    // value changes, server-side selection calls and client-side cursor events (which report selectionEnd).
    private int lastKnownCursorPosition;


    public InputSelectionController(HasValueAndElement<?, V> inputComponent,
                                    ValueToDisplayedTextConverter<V> valueToDisplayedText) {
        this.inputComponent = inputComponent;
        this.valueToDisplayedText = valueToDisplayedText;
        // Starts with the cursor at the end of the currently displayed text.
        lastKnownCursorPosition = getValueLength();
        // After a value change the cursor is assumed to be at the end of the text.
        inputComponent.addValueChangeListener(event -> lastKnownCursorPosition = getValueLength());
        initClientSideCursorEventListeners(inputComponent);
    }

    void setCursorPosition(int pos) {
        setSelectionRange(pos, 0);
        lastKnownCursorPosition = pos;
    }

    int getCursorPosition() {
        return lastKnownCursorPosition;
    }

    void selectAll() {
        setSelectionRange(0, getValueLength());
    }

    void setSelectionRange(int pos, int length) {
        // Focuses first when the component supports it, so the selection applies to the focused
        // input.
        if (inputComponent instanceof Focusable) {
            ((Focusable<?>)inputComponent).focus();
        }
        // The browser API takes start and end offsets, so length becomes an end offset. For
        // example, pos 2 and length 3 select 2..5.
        inputComponent.getElement().executeJs("this.inputElement.setSelectionRange($0, $1)", pos, pos + length);
        lastKnownCursorPosition = pos + length;
    }

    /**
     * Measures the displayed text, because cursor offsets refer to what the input shows and not to
     * the raw value.
     */
    private int getValueLength() {
        String text = valueToDisplayedText.apply(inputComponent.getValue());
        // A null displayed text counts as length 0.
        return text == null ? 0 : text.length();
    }

    private void initClientSideCursorEventListeners(HasValueAndElement<?, V> inputComponent) {
        // This makes synchronizing the current cursor position easy, since we don't need to worry of getting
        // the last known value of the cursor property server-side for the cursor position, before previous/next actions.
        inputComponent.getElement().addEventListener("cursor-position-changed",
                        e ->
                                lastKnownCursorPosition = e.getEventData().get("event.detail.position").asInt())
                .addEventData("event.detail.position")
                .debounce(200); // Additional debouncing, in case the cursor is moved very fast.

        // Hooks click, keyup, input, focus and blur on the inner input and reports selectionEnd
        // through the event listened to above.
        inputComponent.getElement().executeJs(
                "const input = this.inputElement;\n" +
                        "const dispatchCursorPosition = () => {\n" +
                        "  this.dispatchEvent(new CustomEvent('cursor-position-changed', {\n" +
                        "    detail: { position: input.selectionEnd }\n" +
                        "  }));\n" +
                        "};\n" +
                        "['click', 'keyup', 'input', 'focus', 'blur'].forEach((eventType) =>\n" +
                        "  input.addEventListener(eventType, dispatchCursorPosition));");
    }

}
