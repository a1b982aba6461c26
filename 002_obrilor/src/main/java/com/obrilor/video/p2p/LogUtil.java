package com.obrilor.video.p2p;

import android.util.Log;

/**
 * Log wrapper over android.util.Log. A null message is logged as "null" and an empty tag falls back
 * to the default one.
 */
public class LogUtil {
	private static final String TAG = "obrilor_p2p";

	public static void i(String msg) {
		i(TAG, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag(tag), String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag(tag), String.valueOf(msg));
	}

	private static String tag(String tag) {
		return (tag == null || tag.length() == 0) ? TAG : tag;
	}
}
