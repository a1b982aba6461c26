/*
 * Starts a view intent for an apk given by path, as a file URI with the package-archive MIME type;
 * the new-task flag lets a non-activity context start it.
 */
package com.obrilor.video.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class FSSystem {

	/**
	 * Opens the system installer on the apk.
	 */
	public static void install(Context context, String apkPath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(apkPath)),
				"application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
