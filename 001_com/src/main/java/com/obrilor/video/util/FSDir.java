package com.obrilor.video.util;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class FSDir {

	/**
	 * True when the folder exists afterwards.
	 */
	public static boolean createDirs(String dir) {
		File file = new File(dir);
		return file.isDirectory() || file.mkdirs();
	}

	public static boolean exist(String dir) {
		return new File(dir).isDirectory();
	}

	/**
	 * Deletes the files under dir (a null filter takes all) last modified more than maxAgeMs ago;
	 * folders stay.
	 */
	public static void clear(String dir, FileFilter filter, long maxAgeMs) {
		File[] files = new File(dir).listFiles();
		if (files == null) {
			return;
		}
		long oldest = System.currentTimeMillis() - maxAgeMs;
		for (File file : files) {
			if (file.isDirectory()) {
				clear(file.getPath(), filter, maxAgeMs);
			} else if ((filter == null || filter.accept(file)) && file.lastModified() < oldest) {
				file.delete();
			}
		}
	}

	/**
	 * Copies src, a file or a folder with all it holds, into destDir as destDir/src's name.
	 * Existing files are replaced only when overwrite is set.
	 */
	public static void copy(File src, File destDir, boolean overwrite) throws IOException {
		if (!src.exists()) {
			throw new IOException("no such file: " + src);
		}
		if (!createDirs(destDir.getPath())) {
			throw new IOException("can't create " + destDir);
		}
		File dest = new File(destDir, src.getName());
		if (src.isDirectory()) {
			File[] children = src.listFiles();
			if (children == null) {
				throw new IOException("can't list " + src);
			}
			for (File child : children) {
				copy(child, dest, overwrite);
			}
		} else if (overwrite) {
			Files.copy(src.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} else if (!dest.exists()) {
			Files.copy(src.toPath(), dest.toPath());
		}
	}
}
