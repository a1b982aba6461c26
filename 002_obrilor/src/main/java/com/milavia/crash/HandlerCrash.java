/*
 * Installs itself as the default uncaught exception handler, keeping the one it replaced. On a
 * crash it writes the thread name and stack trace to a crash_<millis>.log file in the crash
 * folder, then passes the crash to the previous handler. init must run first, or mCrashDir is
 * null.
 */
package com.milavia.crash;

import android.content.Context;

import com.obrilor.video.p2p.FileUtil;
import com.obrilor.video.p2p.LogUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.Thread.UncaughtExceptionHandler;

/**
 * Writes an uncaught exception to a file in the crash folder, then hands it on to the handler that
 * was installed before.
 */
public class HandlerCrash implements UncaughtExceptionHandler {
	private static final String TAG = "HandlerCrash";
	private static HandlerCrash mInstance = null;
	/**
	 * The handler init replaced; null when none was set.
	 */
	private UncaughtExceptionHandler mDefaultHandler;
	private String mCrashDir;

	public static synchronized HandlerCrash getInstance() {
		if (mInstance == null) {
			mInstance = new HandlerCrash();
		}
		return mInstance;
	}

	public void init(Context context) {
		mCrashDir = FileUtil.getCrashFileDirectory(context);
		// Skipping when already installed stops a second init from storing this handler as its own
		// predecessor, which would make uncaughtException call itself endlessly.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		File file = new File(mCrashDir, "crash_" + System.currentTimeMillis() + ".log");
		try (PrintWriter writer = new PrintWriter(new FileWriter(file))) {
			writer.println("thread=" + thread.getName());
			ex.printStackTrace(writer);
		} catch (IOException e) {
			// A write failure is only logged, so the previous handler still runs.
			LogUtil.e(TAG, "can't write " + file + ": " + e);
		}
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
