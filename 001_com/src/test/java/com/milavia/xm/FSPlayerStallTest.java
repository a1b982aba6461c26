/*
 * Checks that an engine which stops answering during a play is reported to the vendor's
 * p2ptestdump endpoint and then told to dump. Before the play, settings are reset for an aphone
 * app and a config.ini is written that sets the answer timeout to 2000 ms. FSConfig is then
 * initialised again so it reads that file. The order matters, because a config read before the
 * file is written would keep the longer timeout.
 */
package com.milavia.xm;

import static com.obrilor.video.SdkTestSupport.await;
import static com.obrilor.video.SdkTestSupport.hits;
import static org.junit.Assert.assertTrue;

import com.obrilor.video.SdkTestSupport;
import com.obrilor.video.config.FSConfig;
import com.obrilor.video.config.FSDirMgmt;
import com.obrilor.video.fudid.FSAppType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stub.host.StandInMediaPlayer;

/** P1, P7: an engine that stops answering while a task plays is reported and dumped. */
@RunWith(RobolectricTestRunner.class)
public class FSPlayerStallTest {

	@Test
	public void aStalledEngineIsReportedAndDumped() throws Exception {
		// a work dir whose config shortens the engine's answer timeout to 2 s
		SdkTestSupport.initSettings(FSAppType.APHONE);
		Files.write(new File(FSDirMgmt.getInstance().getPath(FSDirMgmt.WorkDir.CONFIG), "config.ini").toPath(),
				"p2p_callbck_timeout=2000\n".getBytes(StandardCharsets.UTF_8));
		// Re-reads config.ini so the 2000 ms timeout takes effect.
		FSConfig.getInstance().init(RuntimeEnvironment.getApplication());

		PlayerClient client = PlayerClient.get();
		// Vid 303 is the media whose task the engine stops answering for.
		client.play(PlayerClient.json("303", "Still Water", 0), 0, new StandInMediaPlayer(), new StandInMediaPlayer());
		await(() -> hits("http://stat.video.example/ecom_mobile/p2ptestdump").size() == 1);
		String dump = hits("http://stat.video.example/ecom_mobile/p2ptestdump").get(0);
		// The dump report must carry sl=unlock and fb=front.
		assertTrue(dump, dump.contains("&sl=unlock&fb=front"));
		await(() -> PlayerClient.engineLog().contains("testDump 0"));
	}
}
