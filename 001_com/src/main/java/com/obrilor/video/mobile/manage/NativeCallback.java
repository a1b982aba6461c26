/*
 * Connects downloader callbacks to Task state and play-URL delivery. init registers one listener
 * per callback kind with CallBackManager. The add-task listeners look up the Task by hash id
 * through Transfer and return -1 when it is absent, else 0. A successful virtual play task is
 * begun, and then the HTTP port is requested. The global-parameter reply then becomes a localhost
 * URL for the current play hash, and the task-info reply refreshes CmdService's watchdog and
 * updates Transfer.
 */
package com.obrilor.video.mobile.manage;

import com.obrilor.video.mobile.p2p.CallBackManager;
import com.obrilor.video.mobile.p2p.FSP2P;
import com.obrilor.video.mobile.p2p.P2PTaskSimpleInfo;

import java.util.ArrayList;

public class NativeCallback {

	private final static String TAG = "FSNativeCallback";
	private static NativeCallback mInstance;

	/**
	 * Creates the instance on the first call.
	 */
	public static NativeCallback getInstance() {

		if (null == mInstance) {
			mInstance = new NativeCallback();
		}
		return mInstance;
	}

	void init() {

		CallBackManager p2pCallback = CallBackManager.getInstance();
		p2pCallback.setAddHttpTaskCallbackListener(new AddHttpTaskCallbak());
		p2pCallback.setAddVirtualTaskCallbackListener(new AddVirtualTaskCallbak());
		p2pCallback.setOnGetGlobleParamCallbackLinstener(new GetGlobleParamCallbak());
		p2pCallback.setOnGetTaskSimpleInfoCallbackLinstener(new GetTaskSimpleInfoCallbak());
	}

	static class AddHttpTaskCallbak implements
			CallBackManager.OnAddHttpTaskCallbakListener {

		@Override
		public int addHttpTaskCallback(int errorcode, String hashid, int port) {
			Task task = Transfer.getInstance().get(hashid);
			if (task == null) {
				TransferConstants.debug_log("FSNativeCallback", "notify play url error, task not exist. "
						+ hashid);
				return -1;
			}

			// On failure an empty URL is still delivered, so the play callback always receives a
			// reply.
			if (errorcode != 0) {
				TransferConstants.debug_log("FSNativeCallback", "notify play url error. " + hashid);
				DoPlayCallback(task, "");
			} else {
				String playUrl = "http://127.0.0.1:" + port + "/" + task.getTaskname();
				DoPlayCallback(task, playUrl);
				TransferConstants.debug_log("FSNativeCallback", "notify play url:" + playUrl);
			}

			return 0;
		}
	}

	static class AddVirtualTaskCallbak implements
			CallBackManager.OnAddVirtualTaskCallbakListener {

		@Override
		public int addVirtualTaskCallback(int errorcode, String hashid) {
			Task task = Transfer.getInstance().get(hashid);
			if (task == null) {
				return -1;
			}

			// callback for play or download
			// use task type to tell which is download call back.
			if (errorcode == 0 || errorcode == 1) {
				// Play is checked first, so a task that has started play and is also download type
				// is handled as play; a task that is neither gets no action.
				if (task.isPlayStart()) {
					TransferConstants.debug_log("FSNativeCallback", "add play callback. " + hashid);
					FSP2P.getInstance().p2pBeginTask(hashid);
					FSP2P.getInstance().p2pSetTaskState(hashid, TransferConstants.TASK_PLAY);
					// we want to get port for play
					FSP2P.getInstance().p2pGetGlobeParam(TransferConstants.GET_HTTP_PORT);
				} else if (task.isDownloadType()) {
					TransferConstants.debug_log("FSNativeCallback", "add download callback. " + hashid);
					FSP2P.getInstance().p2pSetTaskState(hashid, TransferConstants.TASK_DOWNLOAD);
				}
			} else {
				TransferConstants.debug_log("FSNativeCallback", "notify play url error. " + hashid);
				DoPlayCallback(task, "");
			}
			return 0;
		}
	}

	static class GetGlobleParamCallbak implements
			CallBackManager.OnGetGlobleParamCallbackLinstener {

		@Override
		public int getGlobleParamCallback(int param, int value) {
			// The param argument is not read; any reply is treated as the HTTP port for the task
			// that is playing now.
			String hashid = Transfer.getInstance().getPlayInfoHash();
			if (hashid == null) {
				return -1;
			}

			Task task = Transfer.getInstance().get(hashid);
			if (task == null) {
				return -1;
			}

			String playUrl = "http://127.0.0.1:" + value + "/movie/" + hashid
					+ ".mp4?movie_index=0&run=false";
			DoPlayCallback(task, playUrl);
			TransferConstants.debug_log("FSNativeCallback", "notify play url:" + playUrl);

			return 0;
		}
	}

	// result of p2pQueryTaskSimpleInfo
	static class GetTaskSimpleInfoCallbak implements
			CallBackManager.OnGetTaskSimpleInfoCallbackLinstener {

		@Override
		public int getTaskSimpleInfo(ArrayList<P2PTaskSimpleInfo> p2pTaskSimpleInfo) {
			// Called before the null check, so even an empty reply resets the watchdog in
			// CmdService.checkUpdate.
			CmdService.getInstance().onCheckUpdateReturn();

			if (p2pTaskSimpleInfo != null) {
				// Task info is applied only once the service reports ok.
				if (FSP2P.getInstance().isServiceOk()) {
					Transfer.getInstance().updateInfo(p2pTaskSimpleInfo);
				}
			}
			return 0;
		}
	}

	/**
	 * Does nothing when no play callback is set, and swallows exceptions from the listener so the
	 * native callback still returns its code.
	 */
	private static void DoPlayCallback(Task entity, String url) {
		try {
			if (null != entity.getPlayCallback())
				entity.getPlayCallback().onRecievePlayURL(entity.getHashid(),
						url);
		} catch (Exception e) {
		}
	}
}
