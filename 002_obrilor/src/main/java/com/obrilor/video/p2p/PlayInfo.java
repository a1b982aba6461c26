package com.obrilor.video.p2p;

/**
 * Process-wide record of the task that was played last.
 */
public class PlayInfo {
	private static PlayInfo mInstance = null;
	private String mLatestHashId = "";

	public static synchronized PlayInfo getInstance() {
		if (mInstance == null) {
			mInstance = new PlayInfo();
		}
		return mInstance;
	}

	public void setLatestHashId(String hashId) {
		mLatestHashId = hashId;
	}
}
