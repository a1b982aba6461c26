package com.milavia.xm;

import static com.obrilor.video.SdkTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obrilor.video.SdkTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.host.StandInMediaPlayer;

/** P8: a paused activity pauses the ad countdown until it resumes; destroy tears the SDK down. */
@RunWith(RobolectricTestRunner.class)
public class FSPlayerLifecycleTest {

	@Test
	public void pauseHoldsTheCountdownAndDestroyStopsTheEngine() throws Exception {
		PlayerClient client = PlayerClient.get();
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
		int lines = PlayerClient.engineLog().size();
		SdkTestSupport.run(2500);
		assertEquals(lines, PlayerClient.engineLog().size());
	}
}
