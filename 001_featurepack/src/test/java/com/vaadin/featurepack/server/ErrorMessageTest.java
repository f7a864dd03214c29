/*
 * Checks how error messages become HTML. Plain text is fully escaped, quotes and apostrophes
 * included; PREFORMATTED escapes and wraps the text in pre; HTML passes through unchanged; and
 * null becomes an empty string. SystemError puts its message in h2 and the exception's message, or
 * its class name when there is none, in an escaped div. A null level falls back to ERROR.
 */
package com.vaadin.featurepack.server;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.vaadin.featurepack.server.AbstractErrorMessage.ContentMode;
import com.vaadin.featurepack.shared.ui.ErrorLevel;

import org.junit.jupiter.api.Test;

class ErrorMessageTest {

	@Test
	void messageIsFormattedByContentMode() {
		assertEquals("a &lt;b&gt; &amp; &quot;c&quot; &#39;d&#39;",
				new UserError("a <b> & \"c\" 'd'").getFormattedHtmlMessage());
		assertEquals("<pre>x\n&lt;y&gt;</pre>",
				new UserError("x\n<y>", ContentMode.PREFORMATTED, ErrorMessage.ErrorLevel.ERROR).getFormattedHtmlMessage());
		assertEquals("<b>bold</b>", new UserError("<b>bold</b>", ContentMode.HTML, ErrorLevel.ERROR).getFormattedHtmlMessage());
		assertEquals("", AbstractErrorMessage.safeEscapeForHtml(null));
		assertEquals("", new UserError(null).getFormattedHtmlMessage());
	}

	@Test
	void systemErrorAddsTheExceptionAsEscapedCause() {
		SystemError error = new SystemError("Failed <now>", new IllegalStateException("state <bad>"));
		assertEquals(ErrorLevel.SYSTEM, error.getErrorLevel());
		assertEquals("<h2>Failed &lt;now&gt;</h2><div>state &lt;bad&gt;</div>", error.getFormattedHtmlMessage());

		assertEquals("<div>java.lang.IllegalStateException</div>",
				new SystemError(new IllegalStateException()).getFormattedHtmlMessage());
		assertEquals("<h2>Only</h2>", new SystemError("Only", null).getFormattedHtmlMessage());
		assertEquals(ErrorLevel.ERROR,
				new UserError("x", null, (ErrorMessage.ErrorLevel) null).getErrorLevel());
	}
}
