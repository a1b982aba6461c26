package com.milavia.xm;

import android.content.Context;
import android.os.Looper;
import android.widget.Button;

import com.miui.videoplayer.media.AdsPlayListener;
import com.miui.videoplayer.media.IVideoPlayer;
import com.obrilor.video.entity.FSMediaEpisodeEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import stub.host.StandInMediaPlayer;
import stub.vendor.VendorServer;

/**
 * The host app's part (README): creates the plug-in (-Dlib.dir, empty for the default library),
 * plays the episode of -Dplay.episode with stand-in ad and video players, and prints what the
 * plug-in hands back. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerExampleRun {

	@Test
	public void run() throws Exception {
		VendorServer.startAsProxy();
		Context context = RuntimeEnvironment.getApplication();
		String libDir = System.getProperty("lib.dir", "");
		if ("copy".equals(libDir)) { // a folder holding the library as the host ships it
			File dir = Files.createTempDirectory("libdir").toFile();
			Files.copy(new File(System.getProperty("java.library.path").split(File.pathSeparator)[0],
					"libfsp2p.so").toPath(), new File(dir, "fsp2p.so").toPath());
			libDir = dir.getPath();
		}
		IVideoPlayer player = FSPlayer.create(context, libDir, new FSCallback() {
			public int onFailed() {
				System.out.println("onFailed");
				return 0;
			}

			public void onDefinition(List<FSMediaEpisodeEntity.Definition> list,
					FSMediaEpisodeEntity.Definition cur) {
				StringBuilder names = new StringBuilder();
				for (FSMediaEpisodeEntity.Definition d : list) {
					names.append(d.getCode()).append('/').append(d.getName()).append(' ');
				}
				System.out.println("onDefinition " + names + "current " + cur.getCode());
			}
		});
		System.out.println("created with libDir \"" + libDir + "\"");
		player.setAdsPlayListener(new AdsPlayListener() {
			public void onAdsPlayStart() {
				System.out.println("onAdsPlayStart");
			}

			public void onAdsTimeUpdate(int time) {
				System.out.println("onAdsTimeUpdate " + time);
			}

			public void onAdsPlayEnd() {
				System.out.println("onAdsPlayEnd");
			}

			public void onAdsDuration(int duration) {
				System.out.println("onAdsDuration " + duration);
			}
		});
		run(4000); // the engine's start and the ad config sync
		StandInMediaPlayer ad = new StandInMediaPlayer();
		StandInMediaPlayer video = new StandInMediaPlayer();
		player.play(System.getProperty("play.episode", "{\"vid\":\"301\",\"medianame\":\"River Town\",\"epnum\":0}"),
				0, new Button(context), ad, video);
		run(Long.getLong("run.ms", 12000));
		System.out.println("ad player prepared " + ad.prepared());
		System.out.println("video player prepared " + video.prepared());
		player.onActivityDestroy();
	}

	/** Lets the main looper (ad countdown, players) and the plug-in's threads run for ms. */
	private static void run(long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
			Thread.sleep(50);
		}
	}
}
