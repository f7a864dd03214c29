/*
 * A SYSTEM-level error shown as HTML. Construction swaps the raw message for an escaped h2
 * heading, and the cause constructors attach the exception's error message.
 */
package com.vaadin.featurepack.server;

public class SystemError extends AbstractErrorMessage {

    public SystemError(final String message) {
        super(message);
        setErrorLevel(com.vaadin.featurepack.shared.ui.ErrorLevel.SYSTEM);
        setMode(ContentMode.HTML);
        // This must follow super(message), since getHtmlMessage reads the raw message; a null
        // message becomes an empty string.
        setMessage(getHtmlMessage());
    }

    public SystemError(final String message, final Throwable cause) {
        this(message);
        addCause(AbstractErrorMessage.getErrorMessageForException(cause));
    }

    public SystemError(final Throwable cause) {
        this(null, cause);
    }

    protected String getHtmlMessage() {
        final StringBuilder msg = new StringBuilder();
        if (getMessage() != null) {
            msg.append("<h2>");
            msg.append(AbstractErrorMessage.safeEscapeForHtml(getMessage()));
            msg.append("</h2>");
        }
        return msg.toString();
    }
}
