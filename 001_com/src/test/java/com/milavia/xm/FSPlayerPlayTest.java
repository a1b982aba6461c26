/*
 * Plays vid 301 episode 0 through two preroll ads, clicks the first one, then replays the episode
 * in definition 1. It checks the ad events in order, the ad and episode sources prepared, the
 * fbuffer report and the monitor hits. Monitor hits are counted before the play and sliced from
 * that count, so hits from earlier plays in the JVM are left out.
 */
package com.milavia.xm;

import static com.obrilor.video.SdkTestSupport.await;
import static com.obrilor.video.SdkTestSupport.hits;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.obrilor.video.config.FSPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stub.host.StandInMediaPlayer;

/** P2-P7: play an episode after its preroll ads (clicking one), switch its definition. */
@RunWith(RobolectricTestRunner.class)
public class FSPlayerPlayTest {
	/**
	 * The episode URLs the video player is expected to prepare for definition 0 (SD) and
	 * definition 1 (HD).
	 */
	private static final String SD = "http://127.0.0.1:18080/movie/3a1f0c5e9b7d2468ace013579bdf2468ace01357.mp4?movie_index=0&run=false";
	private static final String HD = "http://127.0.0.1:18080/movie/7c2e4a6b8d0f1325476980badcfe1032547698ba.mp4?movie_index=0&run=false";
	/**
	 * Prefix shared by every ad monitor request, both the view (v?) and click (c?) ones.
	 */
	private static final String MONITOR = "http://monitor.ads.example/";

	@Test
	public void playsTheAdsThenTheEpisodeAndSwitchesDefinition() throws Exception {
		PlayerClient client = PlayerClient.get();
		StandInMediaPlayer ad = new StandInMediaPlayer();
		StandInMediaPlayer video = new StandInMediaPlayer();
		int monitors = hits(MONITOR).size();
		client.play(PlayerClient.json("301", "River Town", 0), 0, ad, video);

		await(() -> client.events.contains("start"));
		// Clicking the button while an ad plays starts WebViewActivity, with the ad's landing URL
		// in the "url" extra.
		client.button.performClick();
		Intent web = Shadows.shadowOf(client.app).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://www.tea.example/", web.getStringExtra("url"));

		await(() -> client.events.contains("end") && video.prepared().contains(SD));
		// Trace: the preroll lasts 5 s; the first ad ticks 4 down to 1, the second ad starts and
		// ticks 0, then the preroll ends.
		assertEquals(Arrays.asList("duration 5", "start", "time 4", "time 3", "time 2", "time 1", "start",
				"time 0", "end"), client.adEvents());
		assertTrue(client.events.contains("definitions sd,hd current sd"));
		// Each of the two ads is prepared once on the ad player, and the first ad's source ends in
		// .video.
		assertEquals(2, ad.prepared().size());
		assertTrue(ad.prepared().get(0).endsWith(".video"));
		await(() -> hits("http://stat.video.example/ecom_mobile/fbuffer").size() == 1);
		// The single fbuffer report names the SD hash with ok=0.
		assertTrue(hits("http://stat.video.example/ecom_mobile/fbuffer").get(0)
				.contains("&ih=3a1f0c5e9b7d2468ace013579bdf2468ace01357&ok=0&"));

		// each monitor once, at its second (the requests may arrive in any order)
		await(() -> hits(MONITOR + "v?ad=tea&at=end").size() > 0);
		// Only hits from this play are checked, sliced from the count taken before it.
		List<String> hits = hits(MONITOR).subList(monitors, hits(MONITOR).size());
		for (String monitor : new String[] { "v?ad=tea&at=start", "v?ad=tea&at=2s", "v?ad=tea&at=end", "c?ad=tea" }) {
			// frequency must be exactly 1, so a monitor sent twice fails just as a missing one
			// does.
			assertEquals(hits.toString(), 1, Collections.frequency(hits, MONITOR + monitor));
		}
		assertTrue(hits.contains(MONITOR + "v?ad=bike&at=start"));

		// Definition 1 on the same episode prepares the HD URL, and onDefinition reports hd as
		// current.
		client.play(PlayerClient.json("301", "River Town", 0), 1, ad, video);
		await(() -> video.prepared().contains(HD));
		assertTrue(client.events.contains("definitions sd,hd current hd"));
	}
}
