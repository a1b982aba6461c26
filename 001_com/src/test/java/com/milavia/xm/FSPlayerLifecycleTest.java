package com.milavia.xm;

import static com.obrilor.video.SdkTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;

import com.obrilor.video.SdkTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import stub.host.StandInMediaPlayer;

/** P8: a paused activity pauses the ad countdown until it resumes; destroy tears the SDK down until it is created again. */
@RunWith(RobolectricTestRunner.class)
public class FSPlayerLifecycleTest {

	@Test
	public void pauseHoldsTheCountdownAndDestroyStopsTheEngine() throws Exception {
		PlayerClient client = PlayerClient.get();
		// a pause and resume while the preroll loads ticks nothing before its first ad starts
		client.play(PlayerClient.json("301", "River Town", 0), 0, new StandInMediaPlayer() {
			@Override
			public void prepareAsync() {
				new Handler(Looper.getMainLooper()).postDelayed(super::prepareAsync, 1500);
			}
		}, new StandInMediaPlayer());
		client.player.onActivityPause();
		client.player.onActivityResume();
		await(() -> client.events.contains("time 4"));
		assertEquals(Arrays.asList("duration 5", "start", "time 4"), client.adEvents());

		client.play(PlayerClient.json("301", "River Town", 1), 0, new StandInMediaPlayer(), new StandInMediaPlayer());
		await(() -> client.events.contains("time 4"));
		client.player.onActivityPause();
		int seen = client.adEvents().size();
		SdkTestSupport.run(2500);
		assertEquals(seen, client.adEvents().size());
		client.player.onActivityResume();
		await(() -> client.events.contains("time 3"));

		client.player.onActivityDestroy();
		assertTrue(PlayerClient.engineLog().contains("disconnect"));
		assertTrue(PlayerClient.engineLog().contains("release"));
		int lines = PlayerClient.engineLog().size();
		SdkTestSupport.run(2500);
		assertEquals(lines, PlayerClient.engineLog().size());

		// a plug-in created after the destroy sets the SDK and its engine up again
		StandInMediaPlayer video = new StandInMediaPlayer();
		FSPlayer.create(client.app, "", client).play(PlayerClient.json("302", "Night Train", 0), 0, client.button,
				new StandInMediaPlayer(), video);
		await(() -> video.prepared().size() == 1);
		assertTrue(PlayerClient.engineLog().subList(lines, PlayerClient.engineLog().size()).stream()
				.anyMatch(line -> line.startsWith("initialize ")));
	}
}
