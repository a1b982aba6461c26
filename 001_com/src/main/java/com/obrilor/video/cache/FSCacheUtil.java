/*
 * Builds a cache file name from a URL's SHA-1 plus ".cache", returning null when the digest is
 * null.
 */
package com.obrilor.video.cache;

import com.obrilor.video.util.FSDigest;

public class FSCacheUtil {
    public static String getFileName(String url) {
        String urlSha1 = FSDigest.sha1(url);
        if (urlSha1 == null) {
            return null;
        }
        String fileName = urlSha1 + ".cache";
        return fileName;
    }
}
