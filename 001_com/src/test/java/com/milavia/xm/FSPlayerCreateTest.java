package com.milavia.xm;

import static com.obrilor.video.SdkTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.obrilor.fudid.fudid;
import com.obrilor.video.SdkTestSupport;
import com.obrilor.video.fudid.FSUdid;
import com.obrilor.video.mobile.p2p.FSP2P;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** P1: create loads libfsp2p (from libDir when it holds it), inits the SDK and starts the engine. */
@RunWith(RobolectricTestRunner.class)
public class FSPlayerCreateTest {
	/**
	 * A do-nothing callback; create only needs a non-null one.
	 */
	private final FSCallback callback = new FSCallback() {
		public int onFailed() {
			return 0;
		}

		public void onDefinition(List<com.obrilor.video.entity.FSMediaEpisodeEntity.Definition> list,
				com.obrilor.video.entity.FSMediaEpisodeEntity.Definition cur) {
		}
	};

	@Test
	public void createLoadsTheLibraryInitsTheSdkAndStartsTheEngine() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// fail() throws an AssertionError, which the catch of Exception does not swallow, so a
		// create that returns instead of throwing fails the test.
		for (Object[] args : new Object[][] { { null, callback }, { context, null } }) {
			try {
				FSPlayer.create((Context) args[0], "", (FSCallback) args[1]);
				fail();
			} catch (Exception expected) {
			}
		}
		SdkTestSupport.server();
		File libDir = Files.createTempDirectory("lib").toFile();
		// The library is copied from the first java.library.path entry and renamed to fsp2p.so,
		// without the lib prefix.
		Files.copy(new File(System.getProperty("java.library.path").split(File.pathSeparator)[0],
				"libfsp2p.so").toPath(), new File(libDir, "fsp2p.so").toPath());
		FSPlayerImp player = (FSPlayerImp) FSPlayer.create(context, libDir.getPath(), callback);
		// With the file present, the path is the folder plus "fsp2p", for example
		// /tmp/lib123/fsp2p.
		assertEquals(libDir.getPath() + File.separator + "fsp2p", player.mLibPath);
		File empty = Files.createTempDirectory("nolib").toFile();
		// A folder without the file falls back to the bare name "fsp2p".
		assertEquals("fsp2p", ((FSPlayerImp) FSPlayer.create(context, empty.getPath(), callback)).mLibPath);

		assertTrue(fudid.check(FSUdid.getInstance().get()));
		await(() -> FSP2P.getInstance().isServiceOk());
		List<String> log = PlayerClient.engineLog();
		// Because "connect" must sit above index 0 and each later line must come after it, a
		// missing line gives -1 and fails the check.
		assertTrue(log.toString(), log.indexOf("connect") < log.indexOf("active")
				&& log.indexOf("active") < log.indexOf("manageTask  0 0") && log.indexOf("connect") > 0);
	}
}
