/*
 * Concrete commands capture their arguments when built and replay them against FSP2P in run. This
 * lets FSP2P.postCmd queue them until the native side reports a task count. One adds a task with
 * its URL, save path, store type and memory figure. The other sends a management code for a task
 * hash.
 */
package com.obrilor.video.p2p;

public class CmdImpl {
	public static class AddBestvTaskCmd extends Cmd {
		long mAvailableMemory;
		String mUrl;
		String mMediaSavePath;
		int mStoreType;
		String mDownloadUrl;
		int mParam;

		public AddBestvTaskCmd(String url, String mediaSavePath,
				String downloadUrl, int param, int fileStoreType,
				long availableMemory) {
			this.mUrl = url;
			this.mMediaSavePath = mediaSavePath;
			this.mDownloadUrl = downloadUrl;
			this.mParam = param;
			this.mStoreType = fileStoreType;
			this.mAvailableMemory = availableMemory;
		}

		@Override
		public void run(FSP2P downloader) {
			downloader.cmdAddBestvTask(mUrl, mMediaSavePath, mDownloadUrl,
					mParam, mStoreType, mAvailableMemory);
		}
	}
	
	public static class ManageTaskCmd extends Cmd {
		String mHashId;
		int mManageCode;
		int mOptionalValue;

		public ManageTaskCmd(String hashId, int manageCode, int optionalValue) {
			this.mHashId = hashId;
			this.mManageCode = manageCode;
			this.mOptionalValue = optionalValue;
		}

		@Override
		public void run(FSP2P downloader) {
			// The blocking flag is always false here.
			downloader.cmdManageTask(mHashId, mManageCode, mOptionalValue, false);
		}
	}
}
