package com.obrilor.video;

import static org.junit.Assert.fail;

import android.content.Context;
import android.os.Looper;

import com.obrilor.video.config.FSApp;
import com.obrilor.video.config.FSConfig;
import com.obrilor.video.config.FSDirMgmt;
import com.obrilor.video.config.FSPreference;
import com.obrilor.video.fudid.FSAppType;
import com.obrilor.video.logger.FSLogger;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import stub.vendor.VendorServer;

/** The SDK's settings as FSConfigInit sets them up, and the vendor stand-in as this JVM's proxy. */
public class SdkTestSupport {
	private static VendorServer server;

	public static synchronized VendorServer server() throws IOException {
		if (server == null) {
			server = VendorServer.startAsProxy();
		}
		return server;
	}

	/** Preferences, app facts, dirs, logger and config for a new app of the given type. */
	public static Context initSettings(FSAppType type) throws IOException {
		server();
		Context context = RuntimeEnvironment.getApplication();
		FSPreference.getInstance().init(context);
		FSApp.getInstance().init(context, type.getName(), "0.1.0", "xiaomi", "FUDID1", "0042");
		FSDirMgmt.getInstance().init(context, type);
		FSLogger.getInstance().init();
		FSConfig.getInstance().init(context);
		return context;
	}

	/** The vendor hits whose URL starts with prefix. */
	public static List<String> hits(String prefix) {
		List<String> hits = server.hits();
		hits.removeIf(url -> !url.startsWith(prefix));
		return hits;
	}

	/** Runs the main looper for ms milliseconds. */
	public static void run(long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		await(() -> System.currentTimeMillis() >= end);
	}

	/** Runs the main looper, its clock along with real time, until done holds, for at most 15 s. */
	public static void await(BooleanSupplier done) throws InterruptedException {
		long start = System.currentTimeMillis();
		for (long last = start, now; !done.getAsBoolean() && last - start < 15000; last = now) {
			Thread.sleep(10);
			now = System.currentTimeMillis();
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
		}
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		if (!done.getAsBoolean()) {
			fail("timed out");
		}
	}
}
