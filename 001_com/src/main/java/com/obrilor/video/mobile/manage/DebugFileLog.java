/*
 * Appends time-stamped lines to a file in the folder given to init. Until init has run, and after
 * any failed write, lines are dropped.
 */
package com.obrilor.video.mobile.manage;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The transfer's debug lines, appended to transfer_debug.log in a folder.
 */
public class DebugFileLog {
	private static File file = null;

	public static synchronized void init(String dir) {
		new File(dir).mkdirs();
		file = new File(dir, "transfer_debug.log");
	}

	public static synchronized void b(String line) {
		if (file == null) {
			return;
		}
		try (FileWriter writer = new FileWriter(file, true)) {
			writer.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date())
					+ " " + line + "\n");
		} catch (IOException e) {
			// Forgetting the file makes every later line a no-op until init is called again with a
			// folder.
			file = null;
		}
	}
}
