package com.milavia.xm;

import android.app.Application;
import android.widget.Button;

import com.miui.videoplayer.media.AdsPlayListener;
import com.obrilor.video.SdkTestSupport;
import com.obrilor.video.config.FSDirMgmt;
import com.obrilor.video.config.FSPreference;
import com.obrilor.video.entity.FSMediaEpisodeEntity;
import com.obrilor.video.mobile.p2p.FSP2P;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stub.host.StandInMediaPlayer;

/**
 * The host app's part for the tests: the plug-in created once a JVM, its callbacks and ad events
 * recorded as text ("failed", "definitions sd,hd current sd", "duration 5", "start", "time 4",
 * "end"), and stand-in players.
 */
class PlayerClient implements FSCallback, AdsPlayListener {
	private static PlayerClient client;

	/** The application the plug-in was created with. */
	final Application app = RuntimeEnvironment.getApplication();
	final FSPlayerImp player;
	final List<String> events = Collections.synchronizedList(new ArrayList<String>());
	final Button button = new Button(app);

	private PlayerClient() throws Exception {
		SdkTestSupport.server();
		player = (FSPlayerImp) FSPlayer.create(app, "", this);
		player.setAdsPlayListener(this);
	}

	/** The plug-in, its engine ready and its ad config synced. */
	static synchronized PlayerClient get() throws Exception {
		if (client == null) {
			client = new PlayerClient();
			SdkTestSupport.await(() -> FSP2P.getInstance().isServiceOk() && FSPreference.getInstance()
					.getString(FSPreference.PrefID.PREF_AD_ONLINE_PREROLL).contains("ape_opr_v2"));
		}
		return client;
	}

	static String json(String vid, String name, int epnum) {
		return "{\"vid\":\"" + vid + "\",\"medianame\":\"" + name + "\",\"epnum\":" + epnum + "}";
	}

	void play(String json, int definition, StandInMediaPlayer ad, StandInMediaPlayer video) {
		events.clear();
		player.play(json, definition, button, ad, video);
	}

	/** The ad events only. */
	List<String> adEvents() {
		List<String> ads = new ArrayList<String>();
		synchronized (events) {
			for (String event : events) {
				if (!event.startsWith("definitions") && !event.equals("failed")) {
					ads.add(event);
				}
			}
		}
		return ads;
	}

	/** What the engine stand-in recorded of its calls. */
	static List<String> engineLog() {
		File log = new File(FSDirMgmt.getInstance().getPath(FSDirMgmt.WorkDir.DUMP_P2P), "fsp2p_engine.log");
		try {
			return Files.readAllLines(log.toPath());
		} catch (IOException e) {
			return new ArrayList<String>();
		}
	}

	@Override
	public int onFailed() {
		events.add("failed");
		return 0;
	}

	@Override
	public void onDefinition(List<FSMediaEpisodeEntity.Definition> list, FSMediaEpisodeEntity.Definition cur) {
		StringBuilder codes = new StringBuilder();
		for (FSMediaEpisodeEntity.Definition d : list) {
			codes.append(codes.length() > 0 ? "," : "").append(d.getCode());
		}
		events.add("definitions " + codes + " current " + cur.getCode());
	}

	public void onAdsPlayStart() {
		events.add("start");
	}

	public void onAdsTimeUpdate(int time) {
		events.add("time " + time);
	}

	public void onAdsPlayEnd() {
		events.add("end");
	}

	public void onAdsDuration(int duration) {
		events.add("duration " + duration);
	}
}
