/*
 * Returns the display width or height in pixels, read from the given context's resource display
 * metrics.
 */
package com.obrilor.video.util;

import android.content.Context;

public class FSScreen {

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}
}
