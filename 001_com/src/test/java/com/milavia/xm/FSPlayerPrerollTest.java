/*
 * Two preroll cases on vid 301. In the first, the second ad's source fails to prepare, which must
 * end the preroll with no further ticks. In the second, a definition switch during the preroll
 * must keep the countdown going on the one player. SdkTestSupport.run keeps the main looper going
 * after the wait, so a late tick would still show up in the events.
 */
package com.milavia.xm;

import static com.obrilor.video.SdkTestSupport.await;
import static org.junit.Assert.assertEquals;

import com.obrilor.video.SdkTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import stub.host.StandInMediaPlayer;

/** P3, P4: a preroll that an ad's failure ends, and one that a definition switch keeps running. */
@RunWith(RobolectricTestRunner.class)
public class FSPlayerPrerollTest {

	@Test
	public void aFailedAdEndsThePrerollAndNoTickFollows() throws Exception {
		PlayerClient client = PlayerClient.get();
		// the second ad's material fails to prepare
		StandInMediaPlayer ad = new StandInMediaPlayer() {
			// Counts setDataSource calls, so only the second one is given an empty path.
			int sources;

			@Override
			public void setDataSource(String path) {
				super.setDataSource(++sources == 2 ? "" : path);
			}
		};
		StandInMediaPlayer video = new StandInMediaPlayer();
		client.play(PlayerClient.json("301", "River Town", 1), 0, ad, video);
		await(() -> client.events.contains("end") && video.prepared().size() == 1);
		// 2.5 s more of looper time, so any tick left scheduled after "end" would be recorded.
		SdkTestSupport.run(2500);
		// After the second ad's start, "end" follows without "time 0", and only the first ad
		// reaches prepared.
		assertEquals(Arrays.asList("duration 5", "start", "time 4", "time 3", "time 2", "time 1", "start", "end"),
				client.adEvents());
		assertEquals(1, ad.prepared().size());
	}

	@Test
	public void aDefinitionSwitchDuringThePrerollKeepsItsCountdownOnTheOnePlayer() throws Exception {
		PlayerClient client = PlayerClient.get();
		StandInMediaPlayer only = new StandInMediaPlayer();
		// The one player serves both the ads and the episode, with no separate video player.
		client.play(PlayerClient.json("301", "River Town", 0), 0, only, null);
		await(() -> client.events.contains("time 4"));
		// The switch is made straight on the player, so the events kept from the first play are
		// not cleared.
		client.player.play(PlayerClient.json("301", "River Town", 0), 1, client.button, only, null);
		// The third source this player prepares is the HD episode.
		await(() -> client.events.contains("end") && only.prepared().size() == 3);
		assertEquals("http://127.0.0.1:18080/movie/7c2e4a6b8d0f1325476980badcfe1032547698ba.mp4?movie_index=0&run=false",
				only.prepared().get(2));
	}
}
