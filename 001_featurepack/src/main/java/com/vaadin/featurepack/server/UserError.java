/*
 * A user-facing error message. The three-argument constructors default a null content mode to TEXT
 * and a null level to ERROR, and differ only in which ErrorLevel type they take.
 */
package com.vaadin.featurepack.server;

public class UserError extends AbstractErrorMessage {

    /**
     * @deprecated Use {@link ContentMode#TEXT} instead
     */
    @Deprecated
    public static final ContentMode CONTENT_TEXT = ContentMode.TEXT;
    /**
     * @deprecated Use {@link ContentMode#PREFORMATTED} instead
     */
    @Deprecated
    public static final ContentMode CONTENT_PREFORMATTED = ContentMode.PREFORMATTED;
    /**
     * @deprecated Use {@link ContentMode#HTML} instead
     */
    @Deprecated
    public static final ContentMode CONTENT_XHTML = ContentMode.HTML;

    /**
     * Constructor with error message detailing the error condition.
     *
     * @param textErrorMessage the error message
     */
    public UserError(final String textErrorMessage) {
        // Sets neither mode nor level, leaving whatever AbstractErrorMessage sets.
        super(textErrorMessage);
    }

    /**
     * A literal null level matches both three-argument overloads, so the call does not compile
     * without a cast to one ErrorLevel type.
     */
    public UserError(final String message, final ContentMode contentMode, final ErrorMessage.ErrorLevel errorLevel) {
        super(message);
        ContentMode mode = contentMode;
        ErrorMessage.ErrorLevel level = errorLevel;
        // Defaults are filled in before the setters so that setMode and setErrorLevel never
        // receive null.
        if (mode == null) {
            mode = ContentMode.TEXT;
        }
        if (level == null) {
            level = ErrorMessage.ErrorLevel.ERROR;
        }
        setMode(mode);
        setErrorLevel(level);
    }

    public UserError(final String message, final ContentMode contentMode, final com.vaadin.featurepack.shared.ui.ErrorLevel errorLevel) {
        super(message);
        ContentMode mode = contentMode;
        com.vaadin.featurepack.shared.ui.ErrorLevel level = errorLevel;
        if (mode == null) {
            mode = ContentMode.TEXT;
        }
        if (level == null) {
            level = com.vaadin.featurepack.shared.ui.ErrorLevel.ERROR;
        }
        setMode(mode);
        setErrorLevel(level);
    }
}
