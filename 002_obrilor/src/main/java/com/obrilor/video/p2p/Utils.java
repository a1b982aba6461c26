package com.obrilor.video.p2p;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Utils {
	/**
	 * Network type codes passed to the kernel's setNetType.
	 */
	private static final int NET_TYPE_NONE = -1;
	private static final int NET_TYPE_WIFI = 1;
	private static final int NET_TYPE_MOBILE = 2;

	/**
	 * 40 lowercase hex digits of the SHA-1 of the UTF-8 bytes.
	 */
	public static String getSHA1Str(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-1").digest(
					str.getBytes(StandardCharsets.UTF_8));
			StringBuilder builder = new StringBuilder();
			for (byte b : digest) {
				builder.append(String.format("%02x", b & 0xff));
			}
			return builder.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Strips the ':' of a MAC address; null gives "".
	 */
	public static String toHexString(String mac) {
		return mac == null ? "" : mac.replaceAll("\\:", "");
	}

	public static int reportNetType(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return NET_TYPE_NONE;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return NET_TYPE_WIFI;
		}
		return info.getType() == ConnectivityManager.TYPE_MOBILE ? NET_TYPE_MOBILE
				: NET_TYPE_NONE;
	}

	/**
	 * Dotted IPv4 to an int, first octet in the high byte.
	 */
	public static int ipToInt(String ip) {
		String[] parts = ip.split("\\.");
		int value = 0;
		for (String part : parts) {
			value = (value << 8) | (Integer.parseInt(part.trim()) & 0xff);
		}
		return value;
	}
}
