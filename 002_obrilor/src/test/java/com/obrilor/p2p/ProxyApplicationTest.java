package com.obrilor.p2p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.obrilor.video.p2p.FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ProxyApplicationTest {

	/** S12: the manifest's application installs a handler that writes the crash, then hands it on. */
	@Test
	public void crashIsWrittenAndHandedOn() throws Exception {
		assertTrue(RuntimeEnvironment.getApplication() instanceof ProxyApplication);
		Thread.UncaughtExceptionHandler installed = Thread.getDefaultUncaughtExceptionHandler();
		final Throwable[] handedOn = new Throwable[1];
		// the handler that stood before: put one under it, as the app's process has.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn[0] = e);
		com.milavia.crash.HandlerCrash.getInstance().init(RuntimeEnvironment.getApplication());

		RuntimeException crash = new RuntimeException("boom in worker");
		Thread worker = new Thread(() -> { throw crash; });
		worker.start();
		worker.join();

		assertSame(crash, handedOn[0]);
		File[] files = new File(FileUtil.getCrashFileDirectory(RuntimeEnvironment.getApplication())).listFiles();
		assertEquals(1, files.length);
		assertTrue(new String(Files.readAllBytes(files[0].toPath())).contains("boom in worker"));
		assertSame(com.milavia.crash.HandlerCrash.getInstance(), installed);
	}
}
