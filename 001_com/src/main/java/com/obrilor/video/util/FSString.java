package com.obrilor.video.util;

import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FSString {

	/**
	 * Never null: a null text gives "".
	 */
	public static String wrap(String text) {
		return text == null ? "" : text;
	}

	/**
	 * 12 random hex digits, not all zero.
	 */
	public static String randomMacAddress() {
		Random random = new Random();
		StringBuilder mac = new StringBuilder();
		for (int i = 0; i < 6; i++) {
			mac.append(String.format("%02x", random.nextInt(256)));
		}
		return mac.toString().equals("000000000000") ? randomMacAddress() : mac.toString();
	}

	/**
	 * Group 1 of the regex when it matches the whole text, else null.
	 */
	public static String group(String text, String regex) {
		if (text == null) {
			return null;
		}
		Matcher matcher = Pattern.compile(regex).matcher(text);
		return matcher.matches() && matcher.groupCount() >= 1 ? matcher.group(1) : null;
	}
}
