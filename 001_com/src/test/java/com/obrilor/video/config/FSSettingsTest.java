/*
 * Tests FSConfig and FSPreference. config.ini in the CONFIG work dir is read at init.
 * FSConfig.update fetches the server config, rewrites the file and stores the update time, and a
 * second update right after sends nothing. FSPreference.update stores the server strategy in place
 * of the defaults.
 */
package com.obrilor.video.config;

import static com.obrilor.video.SdkTestSupport.await;
import static com.obrilor.video.SdkTestSupport.hits;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.obrilor.video.SdkTestSupport;
import com.obrilor.video.fudid.FSAppType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** P10: settings from the work dir's config.ini and the server; preferences and the strategy. */
@RunWith(RobolectricTestRunner.class)
public class FSSettingsTest {

	@Test
	public void configIsReadFromTheWorkDirAndUpdatedFromTheServer() throws Exception {
		Context context = SdkTestSupport.initSettings(FSAppType.APHONE);
		File config = new File(FSDirMgmt.getInstance().getPath(FSDirMgmt.WorkDir.CONFIG), "config.ini");
		// SID is read as CHANNEL_ID. AD_CONFIG_UPDATE_TIME_LIMIT is not in the file, so its
		// 86400000 comes from the default.
		Files.write(config.toPath(), "SID=0077\nad_report_max_retry_count=5\n".getBytes(StandardCharsets.UTF_8));
		FSConfig.getInstance().init(context);
		assertEquals("0077", FSConfig.getInstance().getString(FSConfig.ConfigID.CHANNEL_ID));
		assertEquals(5, FSConfig.getInstance().getInt(FSConfig.ConfigID.AD_REPORT_MAX_RETRY_COUNT));
		assertEquals(86400000L, FSConfig.getInstance().getLong(FSConfig.ConfigID.AD_CONFIG_UPDATE_TIME_LIMIT));

		// update rewrites config.ini, but the new SID is visible only after init reads the file
		// again.
		FSConfig.getInstance().update();
		await(() -> new String(read(config), StandardCharsets.UTF_8).contains("SID=0042"));
		FSConfig.getInstance().init(context);
		assertEquals("0042", FSConfig.getInstance().getString(FSConfig.ConfigID.CHANNEL_ID));
		assertTrue(FSPreference.getInstance().getLong(FSPreference.PrefID.PREF_CONFIG_LAST_UPDATE_TIME) > 0);
		// This second update comes right after a stored update time, and the single hit asserted
		// below shows it sent no request.
		FSConfig.getInstance().update();
		SdkTestSupport.run(300);
		assertEquals(1, hits("http://config.example/v5/config/general").size());
		// The config request carries the client type and the version as cl and ve.
		assertEquals("http://config.example/v5/config/general?cl=aphone&ve=0.1.0",
				hits("http://config.example/").get(0));
	}

	@Test
	public void strategyUpdateStoresUcAndDefinitions() throws Exception {
		SdkTestSupport.initSettings(FSAppType.APHONE);
		// Before the update the download definition is "sd". After it, the strategy sets download
		// "ld", play "hd" and uc "1".
		assertEquals("sd", FSPreference.getInstance().getString(FSPreference.PrefID.PREF_DOWNLOAD_DEFAULT_DEFINITION));
		FSPreference.getInstance().update();
		await(() -> "ld".equals(FSPreference.getInstance().getString(
				FSPreference.PrefID.PREF_DOWNLOAD_DEFAULT_DEFINITION)));
		assertEquals("1", FSPreference.getInstance().getString(FSPreference.PrefID.PREF_UC));
		assertEquals("hd", FSPreference.getInstance().getString(FSPreference.PrefID.PREF_PLAY_DEFAULT_DEFINITION));
	}

	/**
	 * Gives an empty array when the file cannot be read, so the await condition just stays false.
	 */
	private static byte[] read(File file) {
		try {
			return Files.readAllBytes(file.toPath());
		} catch (Exception e) {
			return new byte[0];
		}
	}
}
