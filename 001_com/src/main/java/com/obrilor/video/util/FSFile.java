package com.obrilor.video.util;

import java.io.File;

public class FSFile {

	/**
	 * Renames src to dest, replacing dest; true when done.
	 */
	public static boolean forceRename(String src, String dest) {
		File destFile = new File(dest);
		if (destFile.exists()) {
			destFile.delete();
		}
		return new File(src).renameTo(destFile);
	}
}
