/*
 * Defines the APK download-and-install operations and lazily creates one shared FSApkImpl on the
 * first getInstance call. That implementation expects init to run before download.
 */
package com.obrilor.video.apk;

import android.content.Context;

public abstract class FSApk {
	private static FSApk instance = null;

	public static FSApk getInstance() {
		if (instance == null) {
			instance = new FSApkImpl();
		}
		return instance;
	}

	public abstract void init(Context context, String defaultDir);

	public abstract void download(String remoteApk, String title, boolean allowedMeteredNetwork);

	public abstract void download(String remoteApk, String title, String localDir,boolean allowedMeteredNetwork);

	public abstract void destroy();

}
