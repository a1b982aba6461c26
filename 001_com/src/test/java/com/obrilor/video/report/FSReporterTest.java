/*
 * Checks that an FBUFFER report built by FSReporter carries the shared device, version, id,
 * partner, MAC and network params first, then its own params, all URL-encoded. Settings are
 * initialised for the phone app type, one report is sent, and the single recorded hit to the stat
 * host is compared as a whole URL.
 */
package com.obrilor.video.report;

import static com.obrilor.video.SdkTestSupport.await;
import static com.obrilor.video.SdkTestSupport.hits;
import static org.junit.Assert.assertEquals;

import com.obrilor.http.FSHttpParams;
import com.obrilor.video.SdkTestSupport;
import com.obrilor.video.config.FSApp;
import com.obrilor.video.fudid.FSAppType;
import com.obrilor.video.util.FSDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** P7: a report carries the shared params first, then its own, encoded. */
@RunWith(RobolectricTestRunner.class)
public class FSReporterTest {

	@Test
	public void reportCarriesSharedThenOwnParams() throws Exception {
		SdkTestSupport.initSettings(FSAppType.APHONE);
		FSReporter.getInstance().init();
		// "a b&c" is expected as "a+b%26c" so the '&' can't split the query, and the null mid is
		// expected as an empty "mid=", not dropped.
		FSReporter.getInstance().report(FSReporter.Type.FBUFFER,
				FSHttpParams.newParams().put("ok", "-1").put("ih", "a b&c").put("mid", null));
		// The report goes out asynchronously, so the test waits until exactly one hit is recorded.
		await(() -> hits("http://stat.video.example/").size() == 1);
		String dev = URLEncoder.encode("aphone_" + FSDevice.OS.getVersion() + "_" + FSDevice.OS.getModel(),
				StandardCharsets.UTF_8);
		assertEquals("http://stat.video.example/ecom_mobile/fbuffer?dev=" + dev
				+ "&ver=0.1.0&fudid=FUDID1&sid=0042&ptnr=xiaomi&mac=" + FSApp.getInstance().getMac()
				+ "&nt=" + FSApp.getInstance().getNetCodeStr() + "&ok=-1&ih=a+b%26c&mid=",
				hits("http://stat.video.example/").get(0));
	}
}
