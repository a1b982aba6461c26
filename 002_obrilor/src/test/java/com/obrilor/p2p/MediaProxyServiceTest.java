/*
 * Drives MediaProxyService through its binder with ProxyClient and checks what its callbacks
 * receive and what the engine records in its call log file. Each test first calls engineLog, so
 * the shared app context is captured. It then calls ProxyClient.ready, so the engine has answered
 * its enumeration and commands run at once. Callback events are compared as strings, and
 * events.clear between steps keeps await from matching an earlier event.
 */
package com.obrilor.p2p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.obrilor.video.p2p.FSP2P;
import com.obrilor.video.p2p.client.P2pHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.List;

/** The proxy app's jobs through MediaProxyService and its binder, on a started engine. */
@RunWith(RobolectricTestRunner.class)
public class MediaProxyServiceTest {
	/**
	 * Local address every expected play URL is built on.
	 */
	private static final String LOCAL = "http://127.0.0.1:18080";

	/**
	 * The application of the first test that ran; the engine log stays in that app's folder
	 * because the engine is set up once per JVM.
	 */
	private static Context app;

	private static List<String> engineLog() throws Exception {
		if (app == null) {
			// Only the first call captures the app; later calls reuse it.
			app = RuntimeEnvironment.getApplication(); // the app that set the engine up
		}
		return ProxyClient.engineLog(app);
	}

	/** S2: supported URLs give their local play URL; others are refused and reported. */
	@Test
	public void playGivesTheLocalUrlOrRefusesTheUrl() throws Exception {
		engineLog();
		ProxyClient client = ProxyClient.ready();
		Bundle params = new Bundle();
		params.putString("CDNToken", "T1");
		String m3u8 = "http://cdn.example/v/x.m3u8?k=1";
		// The hash is asked of the service first so the expected strings can be built.
		String hash = client.proxy.getHashId(m3u8);
		client.proxy.executeP2pPlay(m3u8, "", false, params, false);
		// Expected form: the fsp URL with vt=7 for an m3u8, the program name and CDN token, then
		// the hash, then the local livestream URL.
		assertEquals("success fsp://" + hash + "|vt=7|mn=百视通节目|bestvtoken=T1 " + hash + " "
				+ LOCAL + "/livestream/0.m3u8?hash=" + hash, client.await("success"));

		client.events.clear();
		String ad = "http://cdn.example/ad/a.mp4";
		hash = client.proxy.getHashId(ad);
		// The last argument marks an ad; an mp4 ad is expected to give vt=6 and a /MP4/0.mp4 local
		// URL.
		client.proxy.executeP2pPlay(ad, "", false, params, true);
		assertEquals("success fsp://" + hash + "|vt=6|mn=百视通节目|bestvtoken=T1 " + hash + " "
				+ LOCAL + "/MP4/0.mp4?hash=" + hash, client.await("success"));

		for (String url : new String[] { ad, "rtmp://live.example/x.m3u8",
				"http://127.0.0.1/local.m3u8" }) {
			client.events.clear();
			client.proxy.executeP2pPlay(url, "", false, params, false);
			assertEquals("fail the playUrl is not supported. " + client.proxy.getHashId(url) + " "
					+ url, client.await("fail"));
			assertTrue(engineLog().contains("report playurl=" + url));
		}

		client.events.clear();
		// An empty URL is expected to give no event at all.
		client.proxy.executeP2pPlay("", "", false, params, false);
		client.proxy.unregisterCallback(client.load);
		client.proxy.executeP2pPlay("http://cdn.example/v/y.m3u8", "", false, params, false);
		// After the load callback is unregistered, even a supported play must send nothing; 300 ms
		// leaves room for any late event.
		ProxyClient.pump(300);
		assertTrue(client.events.isEmpty());
	}

	/** S3: the engine's invalid-URL notice reaches the notify callback until it is unregistered. */
	@Test
	public void invalidUrlNoticeReachesTheNotifyCallback() throws Exception {
		engineLog();
		ProxyClient client = ProxyClient.ready();
		String url = "http://cdn.example/v/bad.m3u8?error=401";
		client.proxy.executeP2pPlay(url, "", false, null, false);
		// The error query is expected to come back as what 1 and extra 401.
		assertEquals("error " + client.proxy.getHashId(url) + " 1 401", client.await("error"));

		client.events.clear();
		client.proxy.unregisterNotifyCallback(client.notify);
		client.proxy.executeP2pPlay("http://cdn.example/v/bad2.m3u8?error=401", "", false, null,
				false);
		// Waiting for success makes sure the play finished before checking that no error arrived.
		client.await("success");
		assertFalse(client.events.toString(), client.events.toString().contains("error"));
	}

	/** S4 and S5: the hash ignores the query; task info is "0" first, then the engine's, at most one query a second. */
	@Test
	public void hashAndThrottledTaskInfo() throws Exception {
		engineLog();
		ProxyClient client = ProxyClient.ready();
		String url = "http://cdn.example/v/info.m3u8?a=1";
		String hash = client.proxy.getHashId(url);
		// The hash is 40 lowercase hex digits, is the same when only the query differs, and
		// changes with the path.
		assertEquals(40, hash.length());
		assertTrue(hash.matches("[0-9a-f]+"));
		assertEquals(hash, client.proxy.getHashId("http://cdn.example/v/info.m3u8?b=2"));
		assertFalse(hash.equals(client.proxy.getHashId("http://cdn.example/v/other.m3u8")));

		client.proxy.executeP2pPlay(url, "", false, null, false);
		client.await("success");
		// The first query is answered "0" at once; the engine's value arrives later.
		assertEquals("0", client.proxy.getTaskInfo(hash, "downloadProgress"));
		ProxyClient.pump(50);
		// After 50 ms the engine's values are in: progress 25, playRate 720, and "hash" echoes the
		// hash.
		assertEquals("25", client.proxy.getTaskInfo(hash, "downloadProgress"));
		assertEquals("720", client.proxy.getTaskInfo(hash, "playRate"));
		assertEquals(hash, client.proxy.getTaskInfo(hash, "hash"));
		ProxyClient.pump(50);
		// Within a second the cached 25 is returned without a new engine query.
		assertEquals("25", client.proxy.getTaskInfo(hash, "downloadProgress"));
		ProxyClient.pump(1000);
		// After 1000 ms this query asks the engine again, and its 50 shows after a further 50 ms.
		client.proxy.getTaskInfo(hash, "downloadProgress");
		ProxyClient.pump(50);
		assertEquals("50", client.proxy.getTaskInfo(hash, "downloadProgress"));
		// A hash with no task gives "0".
		assertEquals("0", client.proxy.getTaskInfo("short", "downloadProgress"));
	}

	/** S6: deleteTask deletes the task and its files; a third play evicts and deletes the oldest. */
	@Test
	public void deleteAndEvictTheOldestOfThreePlays() throws Exception {
		engineLog();
		ProxyClient client = ProxyClient.ready();
		String[] hashes = new String[3];
		for (int i = 0; i < 3; i++) {
			String url = "http://cdn.example/v/evict" + i + ".m3u8";
			hashes[i] = client.proxy.getHashId(url);
			client.proxy.executeP2pPlay(url, "", false, null, false);
			client.await("success");
		}
		List<String> log = engineLog();
		// The third play is expected to evict the oldest of the three with manageTask code 5,
		// leaving the second alone.
		assertTrue(log.contains("manageTask " + hashes[0] + " 5"));
		assertFalse(log.contains("manageTask " + hashes[1] + " 5"));

		client.proxy.deleteTask(hashes[2]);
		// deleteTask sends the same code 5 and drops the task from FSP2P's cache.
		assertTrue(engineLog().contains("manageTask " + hashes[2] + " 5"));
		assertEquals(null, FSP2P.getInstance(app).getCacheTask(hashes[2]));
	}

	/** S8 and S9: the dump reaches the engine; a seek is only logged. */
	@Test
	public void testDumpAndSeek() throws Exception {
		engineLog();
		ProxyClient client = ProxyClient.ready();
		client.proxy.testDump();
		assertEquals("testDump 1", last(engineLog()));
		client.proxy.seekToPostion(5000);
		// The seek adds no engine entry; it only appears in the MediaProxyService log with its
		// position.
		assertEquals("testDump 1", last(engineLog()));
		assertTrue(ShadowLog.getLogsForTag("MediaProxyService").toString().contains("position=5000"));
	}

	/** S10: a play recorded after the first 3 s is replayed when the service is created again. */
	@Test
	public void resumesTheLastPlayAfterTheServiceIsKilled() throws Exception {
		engineLog();
		ProxyClient client = ProxyClient.ready();
		// The play must come after the first 3 s for it to be recorded for resume.
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		String url = "http://cdn.example/v/resume.m3u8";
		Bundle params = new Bundle();
		params.putString("CDNToken", "T2");
		client.proxy.executeP2pPlay(url, "", false, params, false);
		client.await("success");
		// Destroying the service stands for the process being killed.
		client.controller.destroy();

		// Only engine entries written after this point are examined.
		int before = engineLog().size();
		ProxyClient again = new ProxyClient();
		// The new service gets another 3 s to notice the kill and replay the play with its saved
		// token.
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		List<String> log = engineLog();
		log = log.subList(before, log.size());
		assertTrue(log.toString(), log.contains("report find proxy server is killed exception"));
		assertTrue(log.toString(), log.contains("addBestvTask fsp://" + again.proxy.getHashId(url)
				+ "|vt=7|mn=百视通节目|bestvtoken=T2"));
	}

	/** S11 and S13: the manifest's receivers get the connectivity and SD card broadcasts. */
	@Test
	public void manifestReceiversHandleBroadcasts() throws Exception {
		engineLog();
		ProxyClient.ready();
		int before = engineLog().size();
		app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
		ProxyClient.pump(50);
		List<String> log = engineLog();
		// A connectivity broadcast is expected to end the engine log with a setNetType entry.
		assertTrue(log.toString(), log.get(log.size() - 1).startsWith("setNetType "));
		assertTrue(log.size() > before);

		// Robolectric's manifest receivers match on the action alone, so the intent has no data.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED));
		ProxyClient.pump(50);
		assertTrue(ShadowLog.getLogsForTag("SdCardReceiver").toString()
				.contains("ation=" + Intent.ACTION_MEDIA_MOUNTED));
	}

	/** S14: the in-process helper starts and stops tasks, bounds the task cache and logs reports. */
	@Test
	public void helperApi() throws Exception {
		engineLog();
		ProxyClient.ready();
		P2pHelper helper = P2pHelper.getInstance(app);
		helper.startTask("h1");
		helper.stopTask("h1");
		List<String> log = engineLog();
		// startTask and stopTask are expected as manageTask codes 1 then 2.
		assertEquals("manageTask h1 2", last(log));
		assertEquals("manageTask h1 1", log.get(log.size() - 2));

		// Log level 1 makes the helper log reports under its own tag; level 0 is restored after.
		helper.setMPLogLevel(1);
		helper.reportNetRequestToKernel("seen");
		assertTrue(ShadowLog.getLogsForTag("P2pHelper").toString()
				.contains("reportNetRequestToKernel=seen"));
		helper.setMPLogLevel(0);

		// With a bound of 1, a new client's play is expected to evict the ready.m3u8 task (code
		// 5).
		helper.setMaxTaskNum(1);
		try {
			ProxyClient client = ProxyClient.ready();
			String url = "http://cdn.example/v/one.m3u8";
			client.proxy.executeP2pPlay(url, "", false, null, false);
			client.await("success");
			assertTrue(engineLog().contains("manageTask "
					+ client.proxy.getHashId("http://cdn.example/ready.m3u8") + " 5"));
		} finally {
			// The bound goes back to 2 even on failure, so later tests keep the cache size they
			// rely on.
			helper.setMaxTaskNum(2);
		}
	}

	/**
	 * Last entry of the engine log.
	 */
	private static String last(List<String> log) {
		return log.get(log.size() - 1);
	}
}
