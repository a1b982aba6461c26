/*
 * Keeps response bodies on disk, one file per URL, in the folder FSDirMgmt gives for the das
 * cache. put overwrites the file for a URL, and get reads it back or gives null; both find the
 * file the same way, so a body is found again only under the exact URL it was stored with.
 */
package com.obrilor.video.cache;

import android.content.Context;

import com.obrilor.video.config.FSDirMgmt;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Response bodies kept by URL in the work dir's das cache folder.
 */
public class FSCache {
    private static FSCache instance = null;

    public static synchronized FSCache getInstance() {
        if (instance == null) {
            instance = new FSCache();
        }
        return instance;
    }

    public void init(Context context) {
        // Only resolves the cache folder's path; context is not used.
        FSDirMgmt.getInstance().getPath(FSDirMgmt.WorkDir.CACHE_DAS);
    }

    public void put(String url, String body) throws IOException {
        // Files.write replaces any earlier body for the same URL.
        Files.write(file(url).toPath(), body.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The body kept for url, or null.
     */
    public String get(String url) {
        try {
            return new String(Files.readAllBytes(file(url).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // A missing or unreadable file counts as not cached.
            return null;
        }
    }

    private File file(String url) {
        // The file name comes from FSCacheUtil.getFileName, so put and get agree only when they
        // pass the same URL string.
        return new File(FSDirMgmt.getInstance().getPath(FSDirMgmt.WorkDir.CACHE_DAS),
                FSCacheUtil.getFileName(url));
    }
}
