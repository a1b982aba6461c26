/*
 * On a fresh engine, queues 105 reports and a play before any service client exists, then checks
 * the engine log order. The expected order is the three init entries, the enumeration, the add and
 * start of the queued task, then the reports. Only the first 100 queued reports are expected,
 * followed by one report sent after the engine is ready.
 */
package com.obrilor.p2p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.obrilor.video.p2p.LoadP2PDataListener;
import com.obrilor.video.p2p.client.P2pHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** S1 and S7 on a fresh engine: what is asked before it answers its enumeration runs afterwards. */
@RunWith(RobolectricTestRunner.class)
public class MediaProxyStartTest {

	@Test
	public void queuedCommandsThenAtMostHundredReportsRunAfterTheEnumeration() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// 105 reports, five more than are expected to reach the engine.
		for (int i = 0; i < 105; i++) {
			P2pHelper.recordInfoToKernel(app, "r" + i);
		}
		final String[] played = new String[1];
		String url = "http://cdn.example/live/a.m3u8?t=1";
		P2pHelper.getInstance(app).executeP2pPlay(url, "", false, null, false,
				new LoadP2PDataListener() {
					public void LoadP2PDataSuccess(String fspUrl, String hashId, String playUrl) {
						played[0] = playUrl;
					}

					public void LoadP2PDataFail(String reason, String hashId, String downloadUrl) {
						played[0] = reason;
					}
				}, null);
		// Before a service is created only the three init entries exist; nothing queued has
		// reached the engine.
		assertEquals(3, ProxyClient.engineLog(app).size()); // native_init, initialize, active

		ProxyClient client = new ProxyClient();
		String hash = client.proxy.getHashId(url);
		// Pumps until the listener gets a play URL or a failure reason.
		while (played[0] == null) {
			ProxyClient.pump(20);
		}
		assertEquals("http://127.0.0.1:18080/livestream/0.m3u8?hash=" + hash, played[0]);
		client.proxy.startP2P(true);
		client.proxy.reportNetRequestToKernel("late");

		List<String> log = ProxyClient.engineLog(app);
		// The enumeration entry has an empty hash, hence the two spaces.
		int enumeration = log.indexOf("manageTask  0");
		int add = log.indexOf("addBestvTask fsp://" + hash + "|vt=7|mn=百视通节目|bestvtoken=");
		int begin = log.indexOf("manageTask " + hash + " 1");
		int reports = log.indexOf("report r0");
		assertTrue(log.toString(), log.get(2).equals("active") && 2 < enumeration
				&& enumeration < add && add < begin && begin < reports);
		// startP2P(true) must not add a second "active".
		assertEquals(log.lastIndexOf("active"), 2);
		// r0 to r99 then "late" and nothing after, so r100 to r104 are expected to be dropped.
		assertEquals("report r99", log.get(reports + 99));
		assertEquals("report late", log.get(reports + 100));
		assertEquals(reports + 101, log.size());
	}
}
