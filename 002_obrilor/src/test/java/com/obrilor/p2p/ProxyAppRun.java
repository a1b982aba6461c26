package com.obrilor.p2p;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.obrilor.p2p.service.ILoadP2PCallBack;
import com.obrilor.p2p.service.IMediaProxyService;
import com.obrilor.p2p.service.INotifyP2PCallBack;
import com.obrilor.p2p.service.MediaProxyService;
import com.obrilor.video.p2p.P2PUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * Starts the proxy app as Android would (README): ProxyApplication, then MediaProxyService bound
 * through IMediaProxyService; plays each URL of -Dplay.urls (space separated) with the CDN token of
 * -Dcdn.token, and prints what comes back. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class ProxyAppRun {

	@Test
	public void run() throws Exception {
		Intent intent = new Intent(P2PUtils.PROXY_SERVICE_ACTION);
		MediaProxyService service = Robolectric.buildService(MediaProxyService.class, intent)
				.create().get();
		IMediaProxyService proxy = IMediaProxyService.Stub.asInterface(service.onBind(intent));
		proxy.registerCallback(new ILoadP2PCallBack.Stub() {
			public void loadP2PDataSuccess(String remote, String hash, String local) {
				System.out.println("loadP2PDataSuccess " + remote + " " + hash + " " + local);
			}

			public void loadP2PDataFail(String reason, String hash, String origin) {
				System.out.println("loadP2PDataFail " + reason + " " + hash + " " + origin);
			}
		});
		proxy.registerNotifyCallback(new INotifyP2PCallBack.Stub() {
			public void onError(String hash, String what, String extra) {
				System.out.println("onError " + hash + " " + what + " " + extra);
			}
		});
		run(1500);
		Bundle params = new Bundle();
		params.putString("CDNToken", System.getProperty("cdn.token", ""));
		for (String url : System.getProperty("play.urls", "").trim().split("\\s+")) {
			proxy.executeP2pPlay(url, "", false, params, url.contains(".mp4"));
			run(600);
			String hash = proxy.getHashId(url);
			System.out.println("getHashId " + hash);
			proxy.getTaskInfo(hash, "hash");
			run(1100);
			for (String key : new String[] { "downloadSpeed", "downloadProgress",
					"downloadedBytes", "playRate" }) {
				System.out.println("getTaskInfo " + key + "=" + proxy.getTaskInfo(hash, key));
			}
		}
	}

	/** Lets the main looper and the engine's threads run for ms milliseconds. */
	private static void run(long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}
}
