package com.milavia.xm;

import static com.obrilor.video.SdkTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obrilor.video.mobile.manage.Task;
import com.obrilor.video.mobile.manage.Transfer;
import com.obrilor.video.mobile.manage.TransferCallBack;
import com.obrilor.video.mobile.manage.TransferConstants.NetType;
import com.obrilor.video.mobile.manage.TransferConstants.TaskState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** P18: the transfer API beyond play, on the engine the plug-in started. */
@RunWith(RobolectricTestRunner.class)
public class TransferTest {
	/**
	 * Three 40-character hex hashes, told apart by their first four digits.
	 */
	private static final String A = "aaaa000000000000000000000000000000000001";
	private static final String B = "bbbb000000000000000000000000000000000002";
	private static final String C = "cccc000000000000000000000000000000000003";

	/**
	 * Returns each task's state in argument order; for example states(A, B, C) right after
	 * start(true) gives two DOWNLOADING then one WAITING.
	 */
	private static List<TaskState> states(String... hashes) {
		List<TaskState> states = new ArrayList<TaskState>();
		for (String hash : hashes) {
			states.add(Transfer.getInstance().get(hash).getStatus());
		}
		return states;
	}

	@Test
	public void downloadsRunWithinTheMaxCountAndComplete() throws Exception {
		PlayerClient.get();
		Transfer transfer = Transfer.getInstance();
		transfer.setMaxDownloadCount(2);
		for (String hash : new String[] { A, B, C }) {
			// The hashes are passed in upper case and later looked up in lower case, so the lookup
			// must find them either way.
			transfer.download(hash.toUpperCase(), "301", "River", 1000, "SD", "ep.mp4");
		}
		assertEquals(Arrays.asList(TaskState.INIT, TaskState.INIT, TaskState.INIT), states(A, B, C));
		transfer.start(true);
		// With at most 2 running, A and B start and C waits.
		assertEquals(Arrays.asList(TaskState.DOWNLOADING, TaskState.DOWNLOADING, TaskState.WAITING), states(A, B, C));

		await(() -> transfer.get(A).getStatus() == TaskState.COMPLETE);
		Task a = transfer.get(A);
		assertEquals(100, a.getProgress());
		assertEquals(1000, a.getDownloadedSize());
		// The path is the media folder, then the name plus definition (RiverSD), then the hash
		// with the file's .mp4 extension.
		assertEquals(transfer.getMediaPath() + "/RiverSD/" + A + ".mp4", a.getFilePath());
		// C starts once A's completion frees a slot.
		await(() -> transfer.get(C).getStatus() == TaskState.DOWNLOADING);

		// a user pause holds until the user starts the task again; a complete task stays complete
		transfer.stop(C, false, TaskState.PAUSE);
		// start with false as the last argument leaves a user-paused task paused, and only true
		// resumes it.
		transfer.start(C, false, false);
		assertEquals(TaskState.PAUSE, transfer.get(C).getStatus());
		transfer.start(C, false, true);
		assertEquals(TaskState.DOWNLOADING, transfer.get(C).getStatus());
		// Starting a complete task keeps it COMPLETE.
		transfer.start(A, false, true);
		assertEquals(TaskState.COMPLETE, transfer.get(A).getStatus());
	}

	@Test
	public void localPlayTaskCommandsAndSettingsReachTheEngine() throws Exception {
		PlayerClient.get();
		Transfer transfer = Transfer.getInstance();
		final List<String> urls = Collections.synchronizedList(new ArrayList<String>());
		TransferCallBack.PlayCallback callback = new TransferCallBack.PlayCallback() {
			public void onRecievePlayURL(String hash, String url) {
				urls.add(hash + " " + url);
			}

			public void onFailPlayURL(String hash) {
				urls.add(hash + " failed");
			}
		};
		transfer.playVideo(A, "301", "River", 10, "SD", "local/ep1.mp4", callback);
		await(() -> urls.size() == 1);
		// A local path is served from the engine's port 18080.
		assertEquals(A + " http://127.0.0.1:18080/local/ep1.mp4", urls.get(0));

		transfer.playMedia(B, "301", "River", 10, "SD", callback);
		// playMedia must get its URL callback before commands are sent for B.
		await(() -> urls.size() == 2);
		transfer.setBitrate(B, 500);
		transfer.setPlayPosition(B, 30);
		transfer.stop(B, true, TaskState.PAUSE);
		transfer.start(B, true, true);
		transfer.setNetInfo("127.0.0.5", NetType.WIFI);
		transfer.setDownloadSpeed(100);
		transfer.setUploadSpeed(50);
		transfer.remove(B, true);
		transfer.delete(A, true);
		assertNull(transfer.get(B));
		assertNull(transfer.get(A));

		List<String> log = PlayerClient.engineLog();
		// The expected lines start at the first one caused by setBitrate(B, 500), and from > 0
		// also shows that it was logged.
		int from = log.indexOf("manageTask " + B + " 8 500");
		assertTrue(log.toString(), from > 0);
		// One log line per call from setBitrate on, in the same order as the calls.
		assertEquals(Arrays.asList("manageTask " + B + " 8 500", "setDownloadPosition " + B + " 30",
				"manageTask " + B + " 2 0", "manageTask " + B + " 1 0", "manageTask " + B + " 10 1",
				"setNetType 1", "setGlobeParam 7 83886207", "setGlobeParam 0 100", "setGlobeParam 1 50",
				"manageTask " + B + " 2 0", "manageTask " + B + " 4 0", "manageTask " + A + " 2 0",
				"manageTask " + A + " 5 0"), log.subList(from, log.size()));

		// removing the download of the playing hash, then its play, no longer holds back downloads
		transfer.playMedia(C, "301", "River", 10, "SD", callback);
		transfer.download(C, "301", "River", 10, "SD", "ep.mp4");
		transfer.remove(C, false);
		// With C both downloaded and played, removing the download and then the play clears the
		// playing hash.
		transfer.remove(C, true);
		assertNull(transfer.getPlayInfoHash());
	}
}
