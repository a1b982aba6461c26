/*
 * Hands out one FSHttpClient, made on first use and shared by all callers, or a new client of its
 * own on request.
 */
package com.obrilor.http;

public class FSHttp {
	private static FSHttpClient defaultClient = null;

	/**
	 * The client shared by the SDK.
	 */
	public static synchronized FSHttpClient defaultHttpClient() {
		if (defaultClient == null) {
			defaultClient = newHttpClient();
		}
		return defaultClient;
	}

	public static FSHttpClient newHttpClient() {
		return new FSHttpClient();
	}
}
