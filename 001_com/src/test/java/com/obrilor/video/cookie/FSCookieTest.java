/*
 * Checks that a cookie set by the server persists. FSPreference.update serves as a request to the
 * cookie host. The first request sends no vsid cookie and the second sends the one the server set.
 * After the default CookieHandler is cleared, a fresh FSCookie init sends the same session again,
 * read back from the store FSLocal keeps.
 */
package com.obrilor.video.cookie;

import static com.obrilor.video.SdkTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obrilor.video.SdkTestSupport;
import com.obrilor.video.config.FSPreference;
import com.obrilor.video.fudid.FSAppType;
import com.obrilor.video.local.FSLocal;
import com.obrilor.video.util.FSString;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.CookieHandler;

import stub.vendor.VendorServer;

/** P16: a cookie a server sets is stored and sent again, also by a new process. */
@RunWith(RobolectricTestRunner.class)
public class FSCookieTest {
	private static final String HOST = "po.vendor.example";

	/**
	 * Sends one request to the host and waits for its hit. It then runs briefly and returns the
	 * vsid value of the cookie the server saw, or null if no cookie was sent.
	 */
	private static String request(VendorServer server) throws Exception {
		int before = SdkTestSupport.hits("http://" + HOST).size();
		FSPreference.getInstance().update();
		await(() -> SdkTestSupport.hits("http://" + HOST).size() == before + 1);
		SdkTestSupport.run(300);
		String cookie = server.cookieSentTo(HOST);
		// Takes the word characters after vsid=, with or without an opening quote.
		return cookie == null ? null : FSString.group(cookie, ".*vsid=\"?(\\w+).*");
	}

	@Test
	public void cookiesPersistAcrossProcesses() throws Exception {
		VendorServer server = SdkTestSupport.server();
		SdkTestSupport.initSettings(FSAppType.APHONE);
		FSLocal.getInstance().init(RuntimeEnvironment.getApplication());
		FSCookie.getInstance().init(null);

		assertNull(request(server));
		String session = request(server);
		assertTrue(session != null);
		// The cookie is persisted as one row in FSLocal.
		assertEquals(1, FSLocal.getInstance().getCookies().size());

		// Clearing the default handler drops every in-memory cookie, so the next init can only
		// restore from storage.
		CookieHandler.setDefault(null); // a new process: nothing in memory
		FSCookie.getInstance().init(null);
		assertEquals(session, request(server));
	}
}
