/*
 * Covers plays that end in onFailed and a play whose preroll slot returns no ads.
 * PlayerClient.play clears the recorded events first, so each assertion sees only that play's
 * events. Vendor hits build up over the JVM's life, so report counts are taken before a play and
 * compared after it. The second test changes a shared preference and restores it in finally,
 * because PlayerClient.get waits for the synced slot value.
 */
package com.milavia.xm;

import static com.obrilor.video.SdkTestSupport.await;
import static com.obrilor.video.SdkTestSupport.hits;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obrilor.video.config.FSPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import stub.host.StandInMediaPlayer;

/** P2, P3: plays that fail, and a play whose ads never come. */
@RunWith(RobolectricTestRunner.class)
public class FSPlayerFailureTest {

	@Test
	public void missingParamsUnknownMediaAndEpisodesWithoutPathsFail() throws Exception {
		PlayerClient client = PlayerClient.get();
		StandInMediaPlayer ad = new StandInMediaPlayer();
		StandInMediaPlayer video = new StandInMediaPlayer();
		// A missing vid or medianame is reported at once: events hold "failed" as soon as play
		// returns, with no await.
		client.play("{\"medianame\":\"x\",\"epnum\":0}", 0, ad, video);
		assertEquals(Arrays.asList("failed"), client.events);
		client.play("{\"vid\":\"301\",\"epnum\":0}", 0, ad, video);
		assertEquals(Arrays.asList("failed"), client.events);

		// Earlier fbuffer reports are counted so that only the two new ones are checked.
		int reports = hits("http://stat.video.example/ecom_mobile/fbuffer").size();
		client.play(PlayerClient.json("999", "Nothing", 0), 0, ad, video);
		await(() -> client.events.contains("failed"));
		// Episode 2 of vid 301 fails as an episode without paths, while vid 999 is unknown media.
		client.play(PlayerClient.json("301", "River Town", 2), 0, ad, video);
		await(() -> client.events.contains("failed"));
		await(() -> hits("http://stat.video.example/ecom_mobile/fbuffer").size() == reports + 2);
		// The first of the two new reports carries ok=-100.
		assertTrue(hits("http://stat.video.example/ecom_mobile/fbuffer").get(reports).contains("&ok=-100&"));
		assertEquals(0, video.prepared().size());
	}

	@Test
	public void withoutAdsTheTimeoutPlaysTheEpisodeOnTheOnePlayer() throws Exception {
		PlayerClient client = PlayerClient.get();
		String slot = FSPreference.getInstance().getString(FSPreference.PrefID.PREF_AD_ONLINE_PREROLL);
		// A slot URL that delivers no ads, so the preroll only ends by timeout.
		FSPreference.getInstance().putString(FSPreference.PrefID.PREF_AD_ONLINE_PREROLL,
				"http://pub.ads.example/interface/deliver?ap=none");
		try {
			StandInMediaPlayer only = new StandInMediaPlayer();
			long start = System.currentTimeMillis();
			// With a null video player, the ad player also plays the episode.
			client.play(PlayerClient.json("302", "Night Train", 0), 0, only, null);
			await(() -> only.prepared().size() == 1);
			// At least 4.5 s pass before the episode is prepared, which is the timeout waiting for
			// the ads.
			assertTrue(System.currentTimeMillis() - start >= 4500);
			assertEquals("http://127.0.0.1:18080/movie/9e8d7c6b5a4f3e2d1c0b9a8f7e6d5c4b3a2f1e0d.mp4?movie_index=0&run=false",
					only.prepared().get(0));
			// The ad listener still gets start and end, but no duration or ticks.
			assertEquals(Arrays.asList("start", "end"), client.adEvents());
		} finally {
			FSPreference.getInstance().putString(FSPreference.PrefID.PREF_AD_ONLINE_PREROLL, slot);
		}
	}
}
