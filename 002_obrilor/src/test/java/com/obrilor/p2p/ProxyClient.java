package com.obrilor.p2p;

import static org.junit.Assert.fail;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.obrilor.p2p.service.ILoadP2PCallBack;
import com.obrilor.p2p.service.IMediaProxyService;
import com.obrilor.p2p.service.INotifyP2PCallBack;
import com.obrilor.p2p.service.MediaProxyService;
import com.obrilor.video.p2p.FileUtil;
import com.obrilor.video.p2p.P2PUtils;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A client of the proxy app for the tests: creates MediaProxyService as Android does, binds it and
 * records what its callbacks receive ("success remote hash local", "fail reason hash origin",
 * "error hash what extra").
 */
class ProxyClient {
	final ServiceController<MediaProxyService> controller;
	final IMediaProxyService proxy;
	final List<String> events = Collections.synchronizedList(new ArrayList<String>());

	final ILoadP2PCallBack load = new ILoadP2PCallBack.Stub() {
		public void loadP2PDataSuccess(String remote, String hash, String local) {
			events.add("success " + remote + " " + hash + " " + local);
		}

		public void loadP2PDataFail(String reason, String hash, String origin) {
			events.add("fail " + reason + " " + hash + " " + origin);
		}
	};

	final INotifyP2PCallBack notify = new INotifyP2PCallBack.Stub() {
		public void onError(String hash, String what, String extra) {
			events.add("error " + hash + " " + what + " " + extra);
		}
	};

	ProxyClient() throws Exception {
		Intent intent = new Intent(P2PUtils.PROXY_SERVICE_ACTION);
		controller = Robolectric.buildService(MediaProxyService.class, intent).create();
		proxy = IMediaProxyService.Stub.asInterface(controller.get().onBind(intent));
		proxy.registerCallback(load);
		proxy.registerNotifyCallback(notify);
	}

	/** A client whose engine has answered its enumeration, so commands run at once. */
	static ProxyClient ready() throws Exception {
		ProxyClient client = new ProxyClient();
		client.proxy.executeP2pPlay("http://cdn.example/ready.m3u8", "", false, null, false);
		client.await("success");
		client.events.clear();
		return client;
	}

	/** Runs the main looper and the engine's threads until an event starts with prefix. */
	String await(String prefix) throws InterruptedException {
		for (int i = 0; i < 250; i++) {
			synchronized (events) {
				for (String event : events) {
					if (event.startsWith(prefix)) {
						return event;
					}
				}
			}
			pump(20);
		}
		fail("no event " + prefix + " in " + events);
		return null;
	}

	static void pump(long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		do {
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		} while (System.currentTimeMillis() < end);
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The engine's record of calls, in the dump folder of the app that first used it (the engine
	 * is set up once a JVM).
	 */
	static List<String> engineLog(Context app) throws Exception {
		File engineLog = new File(FileUtil.getCrashFileDirectory(app), "fsp2p_engine.log");
		return engineLog.exists() ? Files.readAllLines(engineLog.toPath())
				: new ArrayList<String>();
	}
}
