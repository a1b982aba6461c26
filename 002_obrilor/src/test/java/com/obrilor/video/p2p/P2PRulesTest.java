/*
 * Checks, under Robolectric so that Android's Bundle and an application context exist, how
 * P2PUtils builds and reads fsp URLs and which engine error strings CallBackManager passes on to a
 * PostP2PEventListener.
 */
package com.obrilor.video.p2p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The rules the proxy's jobs rest on: fsp URLs and their fields, and the engine's error strings. */
@RunWith(RobolectricTestRunner.class)
public class P2PRulesTest {

	@Test
	public void fspUrlsAndTheirFields() {
		Bundle token = new Bundle();
		token.putString("CDNToken", "tk");
		String hash = P2PUtils.getHashId("http://a.example/b.mp4.m3u8");
		// The hash is taken from the URL without its query, so the expected fsp URL is the same
		// with or without x=1; vt=6, the programme name and the bundle's CDNToken follow it.
		assertEquals("fsp://" + hash + "|vt=6|mn=百视通节目|bestvtoken=tk",
				P2PUtils.getPrivateFspUrl("http://a.example/b.mp4.m3u8?x=1", false, token));
		// An fsp URL and a non-m3u8 URL are both expected back unchanged.
		assertEquals("fsp://given|vt=5", P2PUtils.getPrivateFspUrl("fsp://given|vt=5", false, token));
		assertEquals("http://a.example/b.flv", P2PUtils.getPrivateFspUrl("http://a.example/b.flv", false, token));
		assertEquals("abc", P2PUtils.getP2PHashIdByFspurl("fsp://abc|vt=7"));
		// With no '|' after the hash, the expected hash is empty rather than the rest of the URL.
		assertEquals("", P2PUtils.getP2PHashIdByFspurl("fsp://abc"));

		assertEquals("abc", P2PUtils.getMidByFspurl("fsp://h|jm=abc"));
		assertEquals("abc", P2PUtils.getMidByFspurl("fsp://h|jm=abc|vt=7"));
		// A missing jm field gives null, where a missing hash field gives an empty string.
		assertNull(P2PUtils.getMidByFspurl("fsp://h|vt=7"));
	}

	@Test
	public void onlyAnInvalidUrlErrorReachesTheListener() {
		final List<String> errors = new ArrayList<String>();
		PostP2PEventListener listener = new PostP2PEventListener() {
			public void onError(String hashid, String what, String extra) {
				errors.add(hashid + "," + what + "," + extra);
			}
		};
		CallBackManager manager = CallBackManager.getInstance(RuntimeEnvironment.getApplication());
		manager.setPostEventListener(listener);
		// Only h1 and h2 are expected to reach the listener: a string with no hash, a 500 code and
		// a malformed code give no call, and a code with no prefix, as for h2, leaves what empty.
		manager.notifyErrorCallBack("error|2_401");
		manager.notifyErrorCallBack("hash|h1|error|2_401");
		manager.notifyErrorCallBack("hash|h2|error|401");
		manager.notifyErrorCallBack("hash|h3|error|2_500");
		manager.notifyErrorCallBack("hash|h4|error|a_");
		assertEquals("[h1,2,401, h2,,401]", errors.toString());
	}
}
