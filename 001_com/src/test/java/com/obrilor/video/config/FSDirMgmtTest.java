/*
 * Tests where FSDirMgmt puts its work and media dirs. When external storage is unmounted, the
 * app's own data and media dirs are used and the path is recorded in preferences. When it is
 * mounted, the external volume is chosen, and saveMediaDir can move the media dir to another path.
 * clean removes only files older than the age set for their folder.
 */
package com.obrilor.video.config;

import static com.obrilor.video.SdkTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import com.obrilor.video.SdkTestSupport;
import com.obrilor.video.fudid.FSAppType;
import com.obrilor.video.util.FSDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/** P11: work and media dirs by volume, with the app's own dirs as the fallback; cleaning. */
@RunWith(RobolectricTestRunner.class)
public class FSDirMgmtTest {
	/**
	 * One day in milliseconds; the long literal makes the product long.
	 */
	private static final long DAY = 24 * 3600 * 1000L;

	@Test
	public void withoutExternalStorageTheAppDirsAreUsed() throws Exception {
		// The storage state is set before initSettings because the dirs are chosen at init.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		Context context = SdkTestSupport.initSettings(FSAppType.APAD);
		// For APAD the work root is the app data dir plus "/obrilor/pad". Init also creates the
		// subdirs under it, such as cache/das.
		String work = FSDevice.FileSystem.getAppDataDir(context).getPath() + "/obrilor/pad";
		assertEquals(work, FSDirMgmt.getInstance().getPath(FSDirMgmt.WorkDir.ROOT));
		assertEquals(work, FSPreference.getInstance().getString(FSPreference.PrefID.PREF_WORK_DIR));
		assertTrue(new File(work + "/cache/das").isDirectory());
		assertEquals(FSDevice.FileSystem.getAppMediaDir(context).getPath() + "/obrilor/pad/media",
				FSDirMgmt.getInstance().getPath(FSDirMgmt.MediaDir.MEDIA));
	}

	@Test
	public void externalStorageIsChosenAndAMediaDirCanBeForced() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Context context = SdkTestSupport.initSettings(FSAppType.APHONE);
		String external = Environment.getExternalStorageDirectory().getPath();
		assertEquals(external + "/obrilor", FSDirMgmt.getInstance().getPath(FSDirMgmt.WorkDir.ROOT));
		assertEquals(external, FSDirMgmt.getInstance().getValidVolumes(context).get(0).getPath());
		assertEquals(external, FSDirMgmt.getInstance().getMediaDirVolume());

		// A folder under the cache dir acts as a second volume. Once it is saved, both the media
		// path and the media volume follow it.
		File other = new File(context.getCacheDir(), "sdcard2");
		assertTrue(other.mkdirs());
		assertTrue(FSDirMgmt.getInstance().saveMediaDir(other.getPath()));
		assertEquals(other.getPath() + "/obrilor/media", FSDirMgmt.getInstance().getPath(FSDirMgmt.MediaDir.MEDIA));
		assertEquals(other.getPath(), FSDirMgmt.getInstance().getMediaDirVolume());
	}

	/**
	 * The ages bound each folder's limit. CACHE_DAS loses the 16-day file but keeps the 14-day
	 * one, AD_APK loses the 4-day file but keeps the 2-day one, and LOG loses an 8-day file.
	 */
	@Test
	public void cleanDeletesOnlyFilesOlderThanTheirFoldersAge() throws Exception {
		SdkTestSupport.initSettings(FSAppType.APHONE);
		File oldCache = file(FSDirMgmt.WorkDir.CACHE_DAS, 16);
		File newCache = file(FSDirMgmt.WorkDir.CACHE_DAS, 14);
		File oldApk = file(FSDirMgmt.WorkDir.AD_APK, 4);
		File newApk = file(FSDirMgmt.WorkDir.AD_APK, 2);
		File oldLog = file(FSDirMgmt.WorkDir.LOG, 8);
		FSDirMgmt.getInstance().clean();
		// clean is awaited because the deletions may finish after the call returns.
		await(() -> !oldCache.exists() && !oldApk.exists() && !oldLog.exists());
		assertTrue(newCache.exists());
		assertTrue(newApk.exists());
		assertFalse(oldLog.exists());
	}

	/**
	 * Creates an empty file in the dir and sets its modification time back by daysOld days. For
	 * example, 16 gives now minus 1382400000 ms.
	 */
	private static File file(FSDirMgmt.WorkDir dir, int daysOld) throws Exception {
		File file = new File(FSDirMgmt.getInstance().getPath(dir), daysOld + ".tmp");
		assertTrue(file.createNewFile());
		assertTrue(file.setLastModified(System.currentTimeMillis() - daysOld * DAY));
		return file;
	}
}
