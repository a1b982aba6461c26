package com.obrilor.video.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class FSDigest {

	/**
	 * Lowercase hex SHA-1 of the UTF-8 bytes; null for a null text.
	 */
	public static String sha1(String text) {
		if (text == null) {
			return null;
		}
		try {
			byte[] digest = MessageDigest.getInstance("SHA-1").digest(
					text.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			return null;
		}
	}
}
