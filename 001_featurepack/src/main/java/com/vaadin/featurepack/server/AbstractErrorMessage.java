package com.vaadin.featurepack.server;

import java.util.ArrayList;
import java.util.List;

/**
 * An error message with a content mode, a level and nested causes. Defaults: mode TEXT, level
 * ERROR.
 */
public abstract class AbstractErrorMessage implements ErrorMessage {

	public enum ContentMode {
		/** Escaped plain text. */
		TEXT,
		/** Escaped text in a pre element. */
		PREFORMATTED,
		/** HTML inserted as is. */
		HTML
	}

	private String message;

	private ContentMode mode = ContentMode.TEXT;

	private com.vaadin.featurepack.shared.ui.ErrorLevel level = com.vaadin.featurepack.shared.ui.ErrorLevel.ERROR;

	private final List<ErrorMessage> causes = new ArrayList<>();

	protected AbstractErrorMessage(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setMode(ContentMode mode) {
		this.mode = mode;
	}

	@Override
	public com.vaadin.featurepack.shared.ui.ErrorLevel getErrorLevel() {
		return level;
	}

	public void setErrorLevel(com.vaadin.featurepack.shared.ui.ErrorLevel level) {
		this.level = level;
	}

	public void setErrorLevel(ErrorMessage.ErrorLevel level) {
		this.level = com.vaadin.featurepack.shared.ui.ErrorLevel.valueOf(level.name());
	}

	/**
	 * A null cause is ignored.
	 */
	public void addCause(ErrorMessage cause) {
		if (cause != null) {
			causes.add(cause);
		}
	}

	/**
	 * The message formatted by its mode, then each cause in a div.
	 */
	@Override
	public String getFormattedHtmlMessage() {
		StringBuilder html = new StringBuilder();
		if (message != null) {
			switch (mode) {
				case HTML -> html.append(message);
				case PREFORMATTED -> html.append("<pre>").append(safeEscapeForHtml(message)).append("</pre>");
				case TEXT -> html.append(safeEscapeForHtml(message));
			}
		}
		for (ErrorMessage cause : causes) {
			html.append("<div>").append(cause.getFormattedHtmlMessage()).append("</div>");
		}
		return html.toString();
	}

	/**
	 * A system-level text message for the throwable: its message, or its class name when it has
	 * none. Null for null.
	 */
	public static ErrorMessage getErrorMessageForException(Throwable t) {
		if (t == null) {
			return null;
		}
		AbstractErrorMessage error = new AbstractErrorMessage(
				t.getMessage() != null ? t.getMessage() : t.getClass().getName()) {
		};
		error.setErrorLevel(com.vaadin.featurepack.shared.ui.ErrorLevel.SYSTEM);
		return error;
	}

	/**
	 * Escapes {@code & < > " '}; null gives an empty string.
	 */
	public static String safeEscapeForHtml(String unsafe) {
		if (unsafe == null) {
			return "";
		}
		StringBuilder escaped = new StringBuilder(unsafe.length());
		for (char c : unsafe.toCharArray()) {
			switch (c) {
				case '&' -> escaped.append("&amp;");
				case '<' -> escaped.append("&lt;");
				case '>' -> escaped.append("&gt;");
				case '"' -> escaped.append("&quot;");
				case '\'' -> escaped.append("&#39;");
				default -> escaped.append(c);
			}
		}
		return escaped.toString();
	}
}
