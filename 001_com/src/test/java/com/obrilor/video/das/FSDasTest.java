/*
 * Tests FSDas requests made both by FSDasReq with params and by a URL with an entity class. Each
 * request answers through the one shared handler, which stores either an SResp or an EResp in
 * result. A test clears result before a second call because the get helper waits for it to become
 * non-null.
 */
package com.obrilor.video.das;

import static com.obrilor.video.SdkTestSupport.await;
import static com.obrilor.video.SdkTestSupport.hits;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obrilor.http.FSHttpParams;
import com.obrilor.video.SdkTestSupport;
import com.obrilor.video.cache.FSCacheUtil;
import com.obrilor.video.config.FSDirMgmt;
import com.obrilor.video.entity.FSAdEntity;
import com.obrilor.video.entity.FSMediaPlayEntity;
import com.obrilor.video.fudid.FSAppType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

/** P20: data access by FSDasReq and by URI, parsed into the entities. */
@RunWith(RobolectricTestRunner.class)
public class FSDasTest {
	/**
	 * Holds the last answer; a one-element array lets the anonymous handler write into it.
	 */
	private final Object[] result = new Object[1];

	private final FSHandler handler = new FSHandler() {
		@Override
		public void onSuccess(SResp sresp) {
			result[0] = sresp;
		}

		@Override
		public void onFailed(EResp eresp) {
			result[0] = eresp;
		}
	};

	@Before
	public void setUp() throws Exception {
		SdkTestSupport.initSettings(FSAppType.APHONE);
	}

	/**
	 * Sends the request and waits until the handler has stored an answer.
	 */
	private Object get(FSDasReq req, FSHttpParams params) throws Exception {
		FSDas.getInstance().get(req, params, handler);
		await(() -> result[0] != null);
		return result[0];
	}

	@Test
	public void requestParsesTheEntityOrFailsOnItsRetcode() throws Exception {
		// The empty cp param is kept in the URL as "cp=", as the expected URL shows.
		FSHandler.SResp sresp = (FSHandler.SResp) get(FSDasReq.PM_MEDIA_PMPLAY,
				FSHttpParams.newParams().put("id", "301").put("cp", "").put("num", "1"));
		FSMediaPlayEntity play = (FSMediaPlayEntity) sresp.getEntity();
		assertEquals("sd", play.getSelected());
		assertEquals("7c2e4a6b8d0f1325476980badcfe1032547698ba", play.getMp4().get(1).getInfohash());
		assertEquals(209715200L, play.getMp4().get(1).getFilesize());
		assertEquals("http://pm.vendor.example/v5/media/pmplay?id=301&cp=&num=1", sresp.getUrl());

		result[0] = null;
		// For id 999 the failure carries the server's retcode 404 and its message.
		FSHandler.EResp eresp = (FSHandler.EResp) get(FSDasReq.PM_MEDIA_PMPLAY,
				FSHttpParams.newParams().put("id", "999").put("num", "1"));
		assertEquals(404, eresp.getErrCode());
		assertEquals("no such media", eresp.getErrMsg());
	}

	@Test
	public void anArrayGivesAListOfTheClass() throws Exception {
		// The deliver answer is an array, so the entity comes back as a List of FSAdEntity rather
		// than a single one.
		FSDas.getInstance().get("http://pub.ads.example/interface/deliver?ap=ape_opr_v2",
				FSAdEntity.class, handler);
		await(() -> result[0] != null);
		List<?> ads = (List<?>) ((FSHandler.SResp) result[0]).getEntity();
		FSAdEntity.AD ad = ((FSAdEntity) ads.get(0)).getAd_list().get(0);
		assertEquals(3, ad.getTime());
		assertEquals("http://monitor.ads.example/v?ad=tea&at=2s", ad.getMonitor().getView().get(1).getUrl());
		assertEquals("http://monitor.ads.example/c?ad=tea", ad.getMonitor().getClick().get(0));
	}

	@Test
	public void failuresAreRetriedThenReported() throws Exception {
		// Three requests reach the channel URL before the 404 is reported.
		FSHandler.EResp eresp = (FSHandler.EResp) get(FSDasReq.PO_CHANNEL, null);
		assertEquals(404, eresp.getErrCode());
		assertEquals(3, hits("http://po.vendor.example/v5/config/channel").size());

		result[0] = null;
		// An answer that does not fit FSAdEntity fails with code -1 rather than a server retcode.
		FSDas.getInstance().get("http://config.example/v5/config/general", FSAdEntity.class, handler);
		await(() -> result[0] != null);
		assertEquals(-1, ((FSHandler.EResp) result[0]).getErrCode());
	}

	@Test
	public void anEnabledCacheKeepsTheAnswer() throws Exception {
		// The cache file name is derived from the full URL by FSCacheUtil. No file is written
		// until enableCache is called.
		String url = "http://pm.vendor.example/v5/media/profile?id=302";
		File cached = new File(FSDirMgmt.getInstance().getPath(FSDirMgmt.WorkDir.CACHE_DAS),
				FSCacheUtil.getFileName(url));
		get(FSDasReq.PM_MEDIA, FSHttpParams.newParams().put("id", "302"));
		assertFalse(cached.exists());

		FSDas.getInstance().enableCache();
		try {
			result[0] = null;
			get(FSDasReq.PM_MEDIA, FSHttpParams.newParams().put("id", "302"));
			assertTrue(cached.exists());
		} finally {
			// FSDas is a singleton, so the cache is turned off again even if an assertion fails.
			FSDas.getInstance().disableCache();
		}
	}
}
