/*
 * Tests the FSLocal store, initialised in setUp for each test, across favorites, view history,
 * media downloads, push records, app downloads and local videos. Adding a favorite, history or
 * download starts a background fetch of media detail, so the tests wait for a filled field before
 * asserting. Re-running init performs the favorite update check, which flags favorites whose
 * server data changed since the stored check time.
 */
package com.obrilor.video.local;

import static com.obrilor.video.SdkTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;

import com.obrilor.video.SdkTestSupport;
import com.obrilor.video.config.FSPreference;
import com.obrilor.video.db.FSDbAppDownloadEntity;
import com.obrilor.video.db.FSDbDownloadEntity;
import com.obrilor.video.db.FSDbFavoriteEntity;
import com.obrilor.video.db.FSDbHistoryEntity;
import com.obrilor.video.db.FSDbLocalVideoEntity;
import com.obrilor.video.entity.FSBaseEntity;
import com.obrilor.video.fudid.FSAppType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** P13-P16: the local store of favorites, history, downloads, push, app and local video records. */
@RunWith(RobolectricTestRunner.class)
public class FSLocalTest {
	private FSLocal local;

	@Before
	public void setUp() throws Exception {
		SdkTestSupport.initSettings(FSAppType.APHONE);
		local = FSLocal.getInstance();
		local.init(RuntimeEnvironment.getApplication());
	}

	/**
	 * Linear search of the favorites list; gives null when the media is not there.
	 */
	private FSDbFavoriteEntity favorite(String mediaID) {
		for (FSDbFavoriteEntity entity : local.getFavorites()) {
			if (entity.getMediaID().equals(mediaID)) {
				return entity;
			}
		}
		return null;
	}

	@Test
	public void favoritesAreAddedOnceSyncedListedAndDeleted() throws Exception {
		// The second add of 301 is not stored again, so four adds leave three favorites. 301 takes
		// the server's name, while 999 keeps the one given.
		local.addMediaFavorite("301", "River");
		local.addMediaFavorite("301", "River again");
		local.addMediaFavorite("999", "Tom's show");
		local.addVideoFavorite("501", "clip");
		// The await ends when the detail fetch has filled fields in both the media and the video
		// favorite.
		await(() -> "Lin Qiao".equals(favorite("301").getDirector()) && "How it was made".equals(favorite("501").getAword()));
		assertEquals(3, local.getFavorites().size());
		assertEquals("River Town", favorite("301").getMediaName());
		assertEquals("Tom's show", favorite("999").getMediaName());
		assertTrue(local.hasMediaFavorite("301"));
		assertTrue(local.hasVideoFavorite("501"));
		assertFalse(local.hasVideoFavorite("301"));

		local.delMediaFavorite("999");
		local.delVideoFavorite("501");
		assertEquals(1, local.getFavorites().size());
		// Deletes by record ID rather than media ID.
		local.delFavorite(favorite("301").getRecordID());
		assertFalse(local.hasMediaFavorite("301"));
		// clearFavorites also removes the favorite added just before it.
		local.addMediaFavorite("302", "Night");
		local.clearFavorites();
		assertEquals(0, local.getFavorites().size());
	}

	@Test
	public void theUpdateCheckFlagsFavoritesTheServerUpdated() throws Exception {
		local.addMediaFavorite("301", "River");
		local.addMediaFavorite("302", "Night");
		await(() -> "Lin Qiao".equals(favorite("301").getDirector()));
		await(() -> "Zhao Ming".equals(favorite("302").getDirector()));
		// Seeds a last check time; init below is expected to replace it with a larger one.
		FSPreference.getInstance().putString(FSPreference.PrefID.PREF_FAVORITE_UPDATE_LAST_CHECK_TIME, "1500000000");
		assertEquals(0, local.getFavoriteNewUpdateNum());

		// Re-initialising runs the update check. Only 301 counts as updated, with check flag "1"
		// and update "12".
		local.init(RuntimeEnvironment.getApplication());
		await(() -> local.getFavoriteNewUpdateNum() == 1);
		assertEquals("1", favorite("301").getCheckFlag());
		assertEquals("12", favorite("301").getUpdate());
		assertTrue(Long.parseLong(FSPreference.getInstance().getString(
				FSPreference.PrefID.PREF_FAVORITE_UPDATE_LAST_CHECK_TIME)) > 1500000000L);
		// Marking the record as checked brings the new-update count back to 0.
		local.updateFavoriteRecordCheckked(favorite("301").getRecordID());
		assertEquals(0, local.getFavoriteNewUpdateNum());
	}

	@Test
	public void historyOfEpisodesAndVideos() throws Exception {
		local.addMediaHistory(new FSLocalType.VHistory("301", "River", "e1", "1", "Ep 1"));
		local.addVideoHistory("501", "clip");
		await(() -> "Lin Qiao".equals(local.getMediaHistory("301", "1").getDirector())
				&& "Making of River Town".equals(local.getVideoHistory("501").getMediaName()));
		assertTrue(local.hasMediaHistory("301"));
		assertTrue(local.hasVideoHistory("501"));

		// A second episode of the same media replaces the first one's record, so episode 1 is no
		// longer found.
		local.addMediaHistory(new FSLocalType.VHistory("301", "River", "e2", "2", "Ep 2"));
		assertNull(local.getMediaHistory("301", "1"));
		// Stores the play position and the media time, 120 and 2400, on that episode.
		local.updateMediaHistory("301", "2", 120, 2400);
		FSDbHistoryEntity episode = local.getMediaHistory("301", "2");
		assertEquals(120, episode.getPlayPos());
		assertEquals(2400, episode.getMediaTime());
		local.updateVideoHistory("501", 30, 600);
		assertEquals(30, local.getVideoHistory("501").getPlayPos());

		// One record for media 301 and one for video 501.
		assertEquals(2, local.getViewHistories().size());
		local.delViewHistory(episode.getRecordID());
		assertFalse(local.hasMediaHistory("301"));
		local.clearViewHistory();
		assertEquals(0, local.getViewHistories().size());
	}

	@Test
	public void downloadsGetTheirDetailAndAddress() throws Exception {
		final List<String> results = new ArrayList<String>();
		FSLocalCallback.AddDTaskCallBack callback = new FSLocalCallback.AddDTaskCallBack() {
			public void onSuccess(FSLocalType.DTask task, FSBaseEntity.Download download) {
				results.add(task.getEpisodeNum() + ":" + download.getCode());
			}

			public void onFailed(FSLocalType.DTask task, int code, String errMsg) {
				results.add(task.getEpisodeNum() + ":" + code);
			}
		};
		// The three definitions lead to three outcomes: "hd" is kept, "fhd" is answered with "sd",
		// and no definition fails with code 101.
		local.addMediaDownload(new FSLocalType.DTask("301", "River", "e1", "1", "Ep 1", "hd"), callback);
		local.addMediaDownload(new FSLocalType.DTask("301", "River", "e2", "2", "Ep 2", "fhd"), callback);
		local.addMediaDownload(new FSLocalType.DTask("301", "River", "e3", "3", "Ep 3", null), callback);
		await(() -> results.size() == 3 && "Lin Qiao".equals(local.getMediaDownloads().get(0).getDirector()));
		// Callbacks can arrive in any order, so the results are compared sorted.
		assertEquals(Arrays.asList("1:hd", "2:sd", "3:101"), sorted(results));

		FSDbDownloadEntity first = null;
		for (FSDbDownloadEntity entity : local.getMediaDownloads("301")) {
			if (entity.getEpisodeNum().equals("1")) {
				first = entity;
			}
		}
		assertEquals("7c2e4a6b8d0f1325476980badcfe1032547698ba", first.getInfohash());
		assertEquals(209715200L, first.getFileSize());
		assertEquals(3, local.getMediaDownloads().size());

		// Two overloads: one sets the download state, the other the local path.
		local.updateMediaDownload(first.getRecordID(), 3);
		local.updateMediaDownload(first.getRecordID(), "/media/301/1.mp4");
		for (FSDbDownloadEntity entity : local.getMediaDownloads("301")) {
			if (entity.getRecordID() == first.getRecordID()) {
				assertEquals(3, entity.getDownloadState());
				assertEquals("/media/301/1.mp4", entity.getPath());
			}
		}
		local.delMediaDownloads(first.getRecordID());
		assertEquals(2, local.getMediaDownloads().size());
		local.clearMediaDownloads();
		assertEquals(0, local.getMediaDownloads().size());
	}

	@Test
	public void pushAppDownloadAndLocalVideoRecords() throws Exception {
		// clearPushRecord is given a time just after now, and the record added just before is gone
		// afterwards.
		assertTrue(local.addPushRecord("m1"));
		assertTrue(local.existPushRecord("m1"));
		local.clearPushRecord(System.currentTimeMillis() + 1);
		assertFalse(local.existPushRecord("m1"));
		// Raw ContentValues insert, update, query and delete on the push table. Each step acts on
		// message_id 7.
		ContentValues values = new ContentValues();
		values.put("message_id", 7);
		values.put("push_time", 5L);
		assertTrue(local.insertPushRecord(values) > 0);
		values.put("push_time", 6L);
		assertEquals(1, local.updatePushRecord(values, "message_id=?", new String[] { "7" }));
		try (Cursor cursor = local.queryPushRecord(new String[] { "push_time" }, null, null, null)) {
			assertTrue(cursor.moveToFirst());
			assertEquals(6L, cursor.getLong(0));
		}
		assertEquals(1, local.deletePushRecord("message_id=?", new String[] { "7" }));

		FSDbAppDownloadEntity app = new FSDbAppDownloadEntity();
		app.setId("a1");
		app.setVersion("2");
		app.setName("Game");
		local.addAppDownloadRecord(app);
		// Adding the same app a second time still leaves one record.
		local.addAppDownloadRecord(app);
		local.updateAppDownload("a1", "2", FSDbAppDownloadEntity.APP_STATE_DOWNLOAD_COMPLETE);
		assertEquals(1, local.getAppDownloads().size());
		assertEquals(FSDbAppDownloadEntity.APP_STATE_DOWNLOAD_COMPLETE, local.getAppDownloads().get(0).getState());

		FSDbLocalVideoEntity one = new FSDbLocalVideoEntity();
		one.setName("b");
		one.setPath("/v/b.mp4");
		FSDbLocalVideoEntity two = new FSDbLocalVideoEntity();
		two.setName("a");
		two.setPath("/v/a.mp4");
		// "a" comes back first although it was added second, so the list is sorted by name.
		local.addLocalVideos(Arrays.asList(one, two));
		assertEquals("a", local.getAllLocalVideos().get(0).getName());
		local.deleteLocalVideos(Arrays.asList(two));
		assertEquals(1, local.getAllLocalVideos().size());
		local.deleteAllVideos();
		assertEquals(0, local.getAllLocalVideos().size());
	}

	/**
	 * Sorts a copy so the caller's list is left in its order.
	 */
	private static List<String> sorted(List<String> list) {
		List<String> copy = new ArrayList<String>(list);
		java.util.Collections.sort(copy);
		return copy;
	}
}
