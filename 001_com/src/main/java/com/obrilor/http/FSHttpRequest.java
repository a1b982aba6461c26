package com.obrilor.http;

/**
 * A request of FSHttpClient.
 */
public class FSHttpRequest {
	private final String url;

	FSHttpRequest(String url) {
		this.url = url;
	}

	/**
	 * The full URL, query included.
	 */
	public String getUrlString() {
		return url;
	}
}
