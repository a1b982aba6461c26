/*
 * Runs three upgrade steps against Robolectric's external storage. They download the P2P config
 * ini into the config work dir, move media dirs named in .dat control files into the SDK media dir
 * while rewriting those files, and copy the pad's old P2P root once. The media and config tests
 * initialise settings for the phone app type before upgrading. The pad test writes the old file
 * before initialising settings for the pad app type.
 */
package com.obrilor.video.upgrade;

import static com.obrilor.video.SdkTestSupport.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.obrilor.video.SdkTestSupport;
import com.obrilor.video.config.FSDirMgmt;
import com.obrilor.video.config.FSPreference;
import com.obrilor.video.fudid.FSAppType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** P19: the P2P config download, the media dirs moved by the .dat files, the pad root copy. */
@RunWith(RobolectricTestRunner.class)
public class FSUpgradeTest {
	/**
	 * Root of the emulated external storage, read again before each test.
	 */
	private String external;

	@Before
	public void setUp() {
		// Storage must be reported mounted so getExternalStorageDirectory gives a path the tests
		// can write under.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		external = Environment.getExternalStorageDirectory().getPath();
	}

	/** A control file: 5 header bytes, the body length, then one item of type 0x1a (a media dir). */
	private static byte[] dat(String dir, int itemLength) {
		// 7 header bytes (5 fixed plus a 2-byte body length), a 3-byte item header (2-byte length,
		// 1-byte type) and a 1021-byte item body, 1031 in all; body bytes past the path stay zero.
		ByteBuffer buffer = ByteBuffer.allocate(7 + 3 + 1021);
		// The body length written is 3 + 1021 = 1024.
		buffer.put(new byte[] { 1, 2, 3, 4, 5 }).putShort((short) (3 + 1021));
		// The declared item length is a separate argument, so a test can give one that disagrees
		// with the path; a path over 1021 bytes would overflow the buffer.
		buffer.putShort((short) itemLength).put((byte) 0x1a).put(dir.getBytes(StandardCharsets.UTF_8));
		return buffer.array();
	}

	@Test
	public void p2pConfigIsDownloaded() throws Exception {
		SdkTestSupport.initSettings(FSAppType.APHONE);
		new FSUpgradeP2pConfig().upgrade();
		File ini = new File(FSDirMgmt.getInstance().getPath(FSDirMgmt.WorkDir.CONFIG), "p2p_config.ini");
		await(ini::exists);
		assertTrue(new String(Files.readAllBytes(ini.toPath()), StandardCharsets.UTF_8).contains("max_peers=30"));
	}

	@Test
	public void mediaDirsNamedInDatFilesAreMovedAndTheFilesRewritten() throws Exception {
		SdkTestSupport.initSettings(FSAppType.APHONE);
		String media = FSDirMgmt.getInstance().getPath(FSDirMgmt.MediaDir.MEDIA);
		File control = new File(external + "/obrilor/obrilor/control");
		assertTrue(control.mkdirs());
		File movie = new File(external + "/obrilor/movie1");
		assertTrue(movie.mkdirs());
		File good = new File(control, "a.dat");
		// Declared length matches the path, so this dir is expected to be moved and the file
		// rewritten.
		Files.write(good.toPath(), dat(movie.getPath(), movie.getPath().length()));
		File bad = new File(control, "b.DAT");
		// Declared length 0 and an upper-case .DAT name: this file is expected to stay unchanged
		// byte for byte.
		byte[] badBytes = dat(external + "/obrilor/movie2", 0);
		Files.write(bad.toPath(), badBytes);
		File missing = new File(control, "c.dat");
		// Length is right but movie3 is never created, so this file too is expected unchanged.
		byte[] missingBytes = dat(external + "/obrilor/movie3", (external + "/obrilor/movie3").length());
		Files.write(missing.toPath(), missingBytes);

		new FSUpgradeMediaPath().upgrade();

		assertFalse(movie.exists());
		assertTrue(new File(media + "/movie1").isDirectory());
		// The rewritten file must equal the same layout built from the new path and its length.
		assertArrayEquals(dat(media + "/movie1", (media + "/movie1").length()), Files.readAllBytes(good.toPath()));
		assertArrayEquals(badBytes, Files.readAllBytes(bad.toPath()));
		assertArrayEquals(missingBytes, Files.readAllBytes(missing.toPath()));
		assertTrue(FSPreference.getInstance().getBoolean(FSPreference.PrefID.PREF_UPGRADE_MEDIA_PATH));
	}

	@Test
	public void thePadP2pRootIsCopiedOnce() throws Exception {
		// The old peers.db is put in place before settings are initialised for the pad app type.
		File old = new File(external + "/obrilor/obrilor/peers.db");
		assertTrue(old.getParentFile().mkdirs());
		Files.write(old.toPath(), "peers".getBytes(StandardCharsets.UTF_8));
		SdkTestSupport.initSettings(FSAppType.APAD);
		File copy = new File(external + "/obrilor/pad/obrilor/peers.db");
		new FSUpgradeP2PRootDir().upgrade();
		assertEquals("peers", new String(Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8));
		// With the copy deleted, a second upgrade must not recreate it.
		assertTrue(copy.delete());
		new FSUpgradeP2PRootDir().upgrade();
		assertFalse(copy.exists());
	}
}
