/*
 * Static helpers for checking free space on external storage and for stripping colons from a
 * string.
 */
package com.obrilor.video.mobile.p2p;

import android.os.Environment;
import android.os.StatFs;

public class P2PUtils {

	public static final String LOCAL_IPADDRESS = "127.0.0.1";

	public static boolean isSpaceAvailable(String mPath, long spacesize) {
		boolean isSdAvailable = false;
		String path = mPath;
		// Cache folder paths end in ".../obrilor/...", so the free space
		// is measured on the part before "/obrilor".
		int pos = path.indexOf("/obrilor");
		if (-1 != pos) {
			path = path.substring(0, pos);
		}
		// When external storage is not mounted this is 0, so the check fails for any non-negative
		// spacesize; equal space also fails because the test is strictly greater.
		double free = getSdcardStorage(path);
		if (free > spacesize) {
			isSdAvailable = true;
		}
		return isSdAvailable;
	}
	
	public static double getSdcardStorage(String path) {
		double availStorage = 0;
		if (isSDcardExist()) {
			StatFs sf = new StatFs(path);
			long blockSize = sf.getBlockSize();
			long availCount = sf.getAvailableBlocks();
			// Both factors are long, so the product is computed as a long before it is widened to
			// double.
			availStorage = availCount * blockSize;
		}
		return availStorage;
	}
	
	public static boolean isSDcardExist() {
		boolean isExist = false;
		try {
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				isExist = true;
			}			
		} catch (Exception e) {
		}
		return isExist;
	}
	
	public static String toHexString(String s) {
		String mac = "";
		if (s != null) {
			// Only colons are removed, e.g. "AA:BB:CC" becomes "AABBCC"; a null argument yields an
			// empty string.
			mac = s.replaceAll("\\:", "");
		}
        return mac;
    }
}
