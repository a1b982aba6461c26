/*
 * Static wrappers over android.util.Log at the debug, info, warn and error levels. Only d has a
 * form without a tag, and that form uses the shared tag below.
 */
package com.obrilor.video.logger;

import android.util.Log;

/**
 * Logcat wrapper; a null message is logged as "null".
 */
public class FSLogcat {
	/**
	 * Used only by the one-argument d; every other method takes its tag from the caller.
	 */
	private static final String TAG = "obrilor";

	public static void d(String msg) {
		d(TAG, msg);
	}

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void d(String tag, String msg, Throwable tr) {
		Log.d(tag, String.valueOf(msg), tr);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg, Throwable tr) {
		Log.i(tag, String.valueOf(msg), tr);
	}

	public static void w(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg, Throwable tr) {
		Log.w(tag, String.valueOf(msg), tr);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg, Throwable tr) {
		Log.e(tag, String.valueOf(msg), tr);
	}
}
