/*
 * Starts one P2P media task. addMpTask first checks that the engine starts, copies the task's URLs
 * and hash into fields, and posts an add command followed by a begin command. It then caches the
 * task, so NativeCallback can find it by hash when the add result comes back.
 */
package com.obrilor.video.p2p;

import android.content.Context;

/**
 * create for msp task
 */
public class TaskManager {
	private static final String TAG = "TaskManager";

	private static final int MEDIA_STORE_TO_CACHE = 1;

	private Context mContext;
	private FSP2P mFsp2p;
	private String mFspUrl;
	private String mDownloadUrl;
	private String mHashID;

	/**
	 * The task argument is not stored; addMpTask receives the task it works on.
	 */
	public TaskManager(Context context, Task task) {
		mContext = context;
		mFsp2p = FSP2P.getInstance(mContext);

	}

	/**
	 * add mul task
	 */
	public boolean addMpTask(Task task) {
		if (!mFsp2p.startP2P()) {
			return false;
		}
		initMpData(task);
		LogUtil.i(TAG, "addMpTask FSP=" + mFspUrl);
		addBestvTask();
		beginTask();
		mFsp2p.addCacheTask(task);
		return true;
	}

	/**
	 * init mul data
	 */
	private void initMpData(Task task) {
		mFspUrl = task.getFspUrl();
		mDownloadUrl = task.getDownloadUrl();
		mHashID = P2PUtils.getP2PHashIdByFspurl(mFspUrl);
		PlayInfo.getInstance().setLatestHashId(mHashID);
	}

	/**
	 * begin task
	 */
	private void beginTask() {
		CmdImpl.ManageTaskCmd beginTaskCmd = new CmdImpl.ManageTaskCmd(mHashID, Constants.MNG_BEGIN_TASK, 0);
		mFsp2p.postCmd(beginTaskCmd);
	}

	private void addBestvTask() {
		int mediaStorageType = MEDIA_STORE_TO_CACHE;
		// maxCacheSize is the free system memory in bytes at the moment of the call.
		long maxCacheSize = P2PUtils.getSystemAvailableMemorySize(mContext);
		String mediaSavePath = "/";

		CmdImpl.AddBestvTaskCmd bestvTaskCmd = new CmdImpl.AddBestvTaskCmd(mFspUrl, mediaSavePath, mDownloadUrl,
				0, mediaStorageType, maxCacheSize);
		mFsp2p.postCmd(bestvTaskCmd);
		LogUtil.i(TAG, "MpAddBestvTask= storageType=" + mediaStorageType+" maxCacheSize="+maxCacheSize);
	}

}
