/*
 * Turns a folder name into an absolute path under the app's files directory, creating the folder
 * when absent. The returned path is the same whether or not mkdirs succeeds; a failure is only
 * logged.
 */
package com.obrilor.video.p2p;

import android.content.Context;

import java.io.File;

/**
 * Folders of the proxy under the app's files directory; each call creates its folder.
 */
public class FileUtil {
	private static final String CRASH_DIR = "crash";
	private static final String PROXY_ROOT_DIR = "proxy";

	public static String getCrashFileDirectory(Context context) {
		return createDirectory(context, CRASH_DIR);
	}

	public static String createProxyRootDirectory(Context context) {
		return createDirectory(context, PROXY_ROOT_DIR);
	}

	private static String createDirectory(Context context, String name) {
		File dir = new File(context.getFilesDir(), name);
		// exists is checked first because mkdirs returns false for a folder that is already there.
		if (!dir.exists() && !dir.mkdirs()) {
			LogUtil.e("FileUtil", "can't create " + dir);
		}
		return dir.getAbsolutePath();
	}
}
