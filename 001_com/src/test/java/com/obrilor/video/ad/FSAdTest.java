/*
 * Robolectric tests of the ad module. They cover four things: init syncing the ad config into
 * preferences, a strategy request carrying the public query params, material preload happening
 * only on Wi-Fi, and loadMaterial serving a cached file while refusing one still being written.
 * Request counts come from SdkTestSupport.hits, which keeps every URL requested in the JVM. Each
 * test therefore takes a baseline count before acting and compares against it, rather than
 * expecting an absolute number.
 */
package com.obrilor.video.ad;

import static com.obrilor.video.SdkTestSupport.await;
import static com.obrilor.video.SdkTestSupport.hits;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.obrilor.http.FSHttpParams;
import com.obrilor.video.SdkTestSupport;
import com.obrilor.video.config.FSApp;
import com.obrilor.video.config.FSDirMgmt;
import com.obrilor.video.config.FSPreference;
import com.obrilor.video.entity.FSAdEntity;
import com.obrilor.video.fudid.FSAppType;
import com.obrilor.video.init.FSAppInfo;
import com.obrilor.video.init.FSPartnerType;
import com.obrilor.video.net.FSNetObserver;
import com.obrilor.video.util.FSDigest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;

/** P9: the ad config sync, the public request params and the preload of materials on Wi-Fi. */
@RunWith(RobolectricTestRunner.class)
public class FSAdTest {
	/**
	 * The preload list URL that the config sync should store. The preload test writes it into
	 * preferences directly, so that test does not depend on a sync having run.
	 */
	private static final String PRELOAD = "http://pub.ads.example/interface/materials?ap=ape_opr_v2|ape_lpr_v2&client=aphone";
	private static final String TEA = "http://material.ads.example/m/tea.mp4";

	/**
	 * Makes the shadow ConnectivityManager report a connected network of the given type. It then
	 * notifies FSApp of CHANGED; setting the shadow alone changes only what the manager reports,
	 * and the notify is what reaches the SDK's net observers.
	 */
	private static void network(Context context, int type) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		Shadows.shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
		FSApp.getInstance().notify(FSNetObserver.NetAction.CHANGED);
	}

	/**
	 * The path where a downloaded material is expected: the AD_VIDEO work dir, then the SHA-1 of
	 * the URL, then ".video". The last test creates the same name without the suffix to stand for
	 * a download that is not finished.
	 */
	private static File material(String url) {
		return new File(FSDirMgmt.getInstance().getPath(FSDirMgmt.WorkDir.AD_VIDEO), FSDigest.sha1(url) + ".video");
	}

	@Test
	public void initSyncsTheConfigOnceAndStrategiesCarryThePublicParams() throws Exception {
		Context context = SdkTestSupport.initSettings(FSAppType.APHONE);
		network(context, ConnectivityManager.TYPE_MOBILE);
		FSAppInfo info = new FSAppInfo(FSAppType.APHONE, "0.1.0", FSPartnerType.XIAOMI);
		FSAd.getInstance().init(context, info);
		// The preload URL appearing in preferences marks the end of the config sync.
		await(() -> PRELOAD.equals(FSPreference.getInstance().getString(FSPreference.PrefID.PREF_AD_PRELOAD_URL)));
		assertEquals("http://pub.ads.example/interface/deliver?ap=ape_opr_v2&deliver_ver=v2",
				FSPreference.getInstance().getString(FSPreference.PrefID.PREF_AD_ONLINE_PREROLL));
		// The second init, followed by run(300), gives a repeated sync the chance to show up. The
		// config URL must still have exactly one hit.
		FSAd.getInstance().init(context, info);
		SdkTestSupport.run(300);
		assertEquals(1, hits("http://conf.vendor.example/interface/config").size()); // once a JVM

		// A one-element array lets the anonymous callback hand the entity back to the test.
		final FSAdEntity[] strategy = new FSAdEntity[1];
		FSAd.getInstance().loadStrategy(FSAd.Ad.AD_ONLINE_PREROLL, FSHttpParams.newParams().put("vid", "9"),
				new FSAdCallBack.OnLoadStrategy() {
					public void onSuccess(FSAdEntity adEntity) {
						strategy[0] = adEntity;
					}

					public void onFailed(String errMsg) {
					}
				});
		await(() -> strategy[0] != null);
		assertEquals(2, strategy[0].getAd_list().size());
		// The expected order is the preroll URL from the config, then the public params in a fixed
		// order with an empty uid, and finally the caller's vid=9. The assertions check this order
		// piece by piece.
		String url = hits("http://pub.ads.example/interface/deliver?ap=ape_opr_v2").get(0);
		assertTrue(url, url.startsWith("http://pub.ads.example/interface/deliver?ap=ape_opr_v2&deliver_ver=v2&uid=&mac="));
		assertTrue(url, url.contains("&client=aphone&ver=0.1.0&dev="));
		assertTrue(url, url.contains("&fudid=FUDID1&os=android&osver="));
		assertTrue(url, url.endsWith("&access=0&ptnr=xiaomi&vid=9"));
	}

	@Test
	public void materialsArePreloadedOnWifiOnly() throws Exception {
		Context context = SdkTestSupport.initSettings(FSAppType.APHONE);
		FSPreference.getInstance().putString(FSPreference.PrefID.PREF_AD_PRELOAD_URL, PRELOAD);
		network(context, ConnectivityManager.TYPE_MOBILE);
		int lists = hits("http://pub.ads.example/interface/materials").size();
		int materials = hits("http://material.ads.example/").size();
		FSAd.getInstance().syncPreloadAds();
		await(() -> hits("http://pub.ads.example/interface/materials").size() == lists + 1);
		// Gives any material download that went out on mobile time to be counted before the
		// unchanged count is asserted.
		SdkTestSupport.run(300);
		assertEquals(materials, hits("http://material.ads.example/").size());

		network(context, ConnectivityManager.TYPE_WIFI);
		FSAd.getInstance().syncPreloadAds();
		await(() -> material("http://material.ads.example/m/game.mp4").exists());
		assertTrue(material(TEA).exists());
		assertTrue(material("http://material.ads.example/m/bike.mp4").exists());
	}

	/**
	 * Two loads of the same URL add only one hit, so the second load is answered from the cached
	 * file. A bare SHA-1 file without ".video" makes the load fail with "download not completed."
	 * and sends no request.
	 */
	@Test
	public void aCachedMaterialIsUsedAndAPendingOneRefused() throws Exception {
		SdkTestSupport.initSettings(FSAppType.APHONE);
		final Object[] result = new Object[1];
		FSAdCallBack.OnLoadMaterial callback = new FSAdCallBack.OnLoadMaterial() {
			public void onSuccess(SLMResp resp) {
				result[0] = resp.getLocalPath();
			}

			public void onFailed(ELMResp resp) {
				result[0] = resp.getErrMsg();
			}
		};
		int teas = hits(TEA).size();
		FSAd.getInstance().loadMaterial(FSAd.Type.VIDEO, TEA, callback);
		await(() -> result[0] != null);
		assertEquals(material(TEA).getAbsolutePath(), result[0]);

		// The result is cleared before each load because await waits for a non-null result.
		result[0] = null;
		FSAd.getInstance().loadMaterial(FSAd.Type.VIDEO, TEA, callback);
		await(() -> result[0] != null);
		assertEquals(material(TEA).getAbsolutePath(), result[0]);
		assertEquals(teas + 1, hits(TEA).size());

		String bike = "http://material.ads.example/m/bike.mp4";
		int bikes = hits(bike).size();
		// Stands for a download still in progress: the file exists but lacks the ".video" suffix.
		assertTrue(new File(FSDirMgmt.getInstance().getPath(FSDirMgmt.WorkDir.AD_VIDEO), FSDigest.sha1(bike)).createNewFile());
		result[0] = null;
		FSAd.getInstance().loadMaterial(FSAd.Type.VIDEO, bike, callback);
		await(() -> result[0] != null);
		assertEquals("download not completed.", result[0]);
		assertEquals(bikes, hits(bike).size());
	}
}
