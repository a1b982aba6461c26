/*
 * Tests the local database. A fresh install gets the seven tables at version 11. A version 10
 * obrilor.db with usersubscribe, plus an old download.db, is upgraded by FSLocal.init: favorites
 * and downloads move into the new tables, the old download table is dropped and
 * PREF_UPGRADE_DATABASE is set. If download.db cannot be opened, the favorites are still moved.
 */
package com.obrilor.video.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obrilor.video.SdkTestSupport;
import com.obrilor.video.config.FSPreference;
import com.obrilor.video.fudid.FSAppType;
import com.obrilor.video.local.FSLocal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** P17: the database of a fresh install, and the upgrade of a version 10 one. */
@RunWith(RobolectricTestRunner.class)
public class FSDbTest {
	/**
	 * In name order, matching the "order by name" of tables().
	 */
	private static final List<String> TABLES = Arrays.asList("fs_appdownload", "fs_cookie",
			"fs_download", "fs_favorite", "fs_history", "fs_local_video", "fs_push_history");

	/**
	 * Lists the user tables by name, leaving out android_metadata and sqlite_sequence, which
	 * Android and SQLite create themselves.
	 */
	private static List<String> tables(SQLiteDatabase db) {
		List<String> tables = new ArrayList<String>();
		try (Cursor c = db.rawQuery("select name from sqlite_master where type='table'"
				+ " and name not in ('android_metadata','sqlite_sequence') order by name", null)) {
			while (c.moveToNext()) {
				tables.add(c.getString(0));
			}
		}
		return tables;
	}

	@Test
	public void aFreshInstallCreatesTheTables() throws Exception {
		Context context = SdkTestSupport.initSettings(FSAppType.APHONE);
		FSLocal.getInstance().init(context);
		// A read is made before the file is opened directly.
		FSLocal.getInstance().getFavorites();
		try (SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("obrilor.db").getPath(), null, 0)) {
			assertEquals(TABLES, tables(db));
			assertEquals(11, db.getVersion());
		}
	}

	/** A version 10 obrilor.db holding the given favorites (mid, mediatype, medianame, latestepisode). */
	private static Context version10(String favorites) throws Exception {
		// Builds the old schema with version 10. Only the four named favorite columns get values.
		Context context = SdkTestSupport.initSettings(FSAppType.APHONE);
		try (SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("obrilor.db"), null)) {
			old.execSQL("create table usersubscribe(mid text, mediatype text, medianame text, latestepisode text,"
					+ " updatetime text, lastchecktime integer, isshowupdateicon text,"
					+ " lastupdatesuccesstime integer, haveupdatedflag text)");
			old.execSQL("insert into usersubscribe(mid, mediatype, medianame, latestepisode) values " + favorites);
			old.execSQL("create table playhistoryinfos(id integer)");
			old.setVersion(10);
		}
		return context;
	}

	@Test
	public void version10IsUpgradedOnce() throws Exception {
		Context context = version10("('301', 'tv', 'River', '12'), ('501', 'clip', 'Clip', null)");
		// The old download.db, with rows of three media types.
		try (SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("download.db"), null)) {
			old.execSQL("create table download(media_mid text, media_name text, media_clarity text, hashId text,"
					+ " media_taskname text, file_length integer, position integer, media_type text, path text,"
					+ " language text)");
			old.execSQL("insert into download values ('302', 'Night', 'high-dvd', 'h1', 'Night', 7, 0, 'movie', '', ''),"
					+ " ('303', 'Show', 'dvd', 'h2', '20140501 guest', 5, 0, 'variety', '', ''),"
					+ " ('301', 'River', 'blu', 'h3', 'River 4', 6, 4, 'tv', '', '')");
		}

		FSLocal.getInstance().init(context);
		List<String> downloads = new ArrayList<String>();
		for (FSDbDownloadEntity d : FSLocal.getInstance().getMediaDownloads()) {
			downloads.add(d.getMediaID() + "/" + d.getEpisodeNum() + "/" + d.getDefinitionCode() + "/"
					+ d.getDefinitionName() + "/" + d.getFileSize());
		}
		java.util.Collections.sort(downloads);
		// In the expected list, the movie gets episode 1, the variety row takes the leading date
		// of its task name, and the tv row gets 4, which its position and task name both hold.
		// file_length becomes the file size.
		assertEquals(Arrays.asList("301/4/tv/流畅/6", "302/1/hd/高清/7", "303/20140501/dvd/标清/5"), downloads);
		List<String> favorites = new ArrayList<String>();
		for (FSDbFavoriteEntity f : FSLocal.getInstance().getFavorites()) {
			favorites.add(f.getMediaID() + "/" + f.getType() + "/" + f.getUpdate());
		}
		java.util.Collections.sort(favorites);
		// tv maps to type "media" and clip to "video". A null latestepisode becomes an empty
		// update.
		assertEquals(Arrays.asList("301/media/12", "501/video/"), favorites);
		assertTrue(FSPreference.getInstance().getBoolean(FSPreference.PrefID.PREF_UPGRADE_DATABASE));
		try (SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("obrilor.db").getPath(), null, 0)) {
			assertEquals(TABLES, tables(db));
		}
		try (SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("download.db").getPath(), null, 0)) {
			// The old download table has been dropped after its rows moved.
			assertFalse(tables(db).contains("download"));
		}
	}

	@Test
	public void favoritesAreMovedWhenTheOldDownloadDbCannotBeOpened() throws Exception {
		Context context = version10("('301', 'tv', 'River', null)");
		// A directory at the download.db path means it cannot be opened as a database.
		assertTrue(context.getDatabasePath("download.db").mkdirs());

		FSLocal.getInstance().init(context);
		assertEquals(1, FSLocal.getInstance().getFavorites().size());
		assertTrue(FSPreference.getInstance().getBoolean(FSPreference.PrefID.PREF_UPGRADE_DATABASE));
	}
}
