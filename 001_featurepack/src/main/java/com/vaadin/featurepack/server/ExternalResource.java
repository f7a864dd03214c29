package com.vaadin.featurepack.server;

import java.net.URLConnection;

/**
 * A resource given by its URL.
 */
public class ExternalResource implements Resource {

	private final String url;

	public ExternalResource(String url) {
		this.url = url;
	}

	public String getURL() {
		return url;
	}

	/**
	 * Guessed from the file name in the URL; null when unknown.
	 */
	@Override
	public String getMIMEType() {
		return URLConnection.guessContentTypeFromName(url);
	}
}
