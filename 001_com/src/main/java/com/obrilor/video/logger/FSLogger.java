package com.obrilor.video.logger;

import com.obrilor.video.config.FSDirMgmt;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Appends time-stamped lines, by type and result, to a file of the day in the work dir's log
 * folder (FSDirMgmt cleans it after 7 days). Lines logged before init, or while there is no work
 * dir, go to logcat only. Never throws.
 */
public class FSLogger {
	private static final String TAG = "FSLogger";

	public enum LT {
		NORMAL, CONFIG_UPDATE, REPORT, AD_LOAD_STRATEGY, AD_LOAD_MATERIAL, AD_LOAD_PRELOAD
	}

	private static FSLogger instance = null;

	private String logDir = null;

	public static synchronized FSLogger getInstance() {
		if (instance == null) {
			instance = new FSLogger();
		}
		return instance;
	}

	public synchronized void init() {
		String dir = FSDirMgmt.getInstance().getPath(FSDirMgmt.WorkDir.LOG);
		logDir = dir.length() > 0 ? dir : null;
	}

	public void logs(LT type, String msg) {
		log(type, "success", msg);
	}

	public void logf(LT type, String msg) {
		log(type, "failure", msg);
	}

	public void loge(LT type, String msg) {
		log(type, "error", msg);
	}

	public void logi(LT type, String msg) {
		log(type, "info", msg);
	}

	public void logd(LT type, String msg) {
		log(type, "debug", msg);
	}

	private synchronized void log(LT type, String result, String msg) {
		Date now = new Date();
		String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(now)
				+ " " + type + " " + result + " " + msg;
		FSLogcat.d(TAG, line);
		if (logDir == null) {
			return;
		}
		File file = new File(logDir, new SimpleDateFormat("yyyyMMdd", Locale.US).format(now)
				+ ".log");
		try (FileWriter writer = new FileWriter(file, true)) {
			writer.write(line + "\n");
		} catch (IOException e) {
			FSLogcat.e(TAG, "write " + file + " failed: " + e.getMessage());
		}
	}
}
