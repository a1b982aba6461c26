/*
 * Command objects that each store their arguments at construction and, when run, make one call on
 * the FSP2P downloader they are handed. Each subclass passes an id to the Cmd superclass. Task and
 * other callers create these commands and hand them to CmdService.postCmd, which runs each one at
 * once or queues it for its timer thread.
 */
package com.obrilor.video.mobile.manage;

import android.app.ActivityManager;
import android.content.Context;

import com.obrilor.video.mobile.p2p.FSP2P;
import com.obrilor.video.mobile.p2p.P2PUtils;

public class CmdImpl {

	public static class AddVirtualTaskCmd extends Cmd {

		Task task;

		public AddVirtualTaskCmd(Task task) {
			super(TransferConstants.IDCMDADDVIRTUALTASK);
			this.task = task;
		}

		@Override
		public void run(FSP2P down) {
			// Joins the task's hash id, mid, file size (used for both ts and sz) and media name
			// into "|"-separated key=value fields; the c field is always empty and the torrent
			// field is fixed.
			String url = "fsp://" + task.getHashid() + "|auto=4|vt=0|c="
					+ "" + "|m=" + task.getMid() + "|ts=" + task.getFileSize()
					+ "|sz=" + task.getFileSize() + "|td=0" + "|crt=0|"
					+ "torrent=null.fsp" + "|mn=" + task.getMedianame();

			// The media name and clarity name are joined with no separator, so media path "/m",
			// name "Show" and clarity "HD" give "/m/ShowHD".
			String savedir = Transfer.getInstance().getMediaPath() + "/"
					+ task.getMedianame() + task.getClarityName();

			TransferConstants.debug_log(
					"TransferImpl",
					"p2pAddVirtualTask." + task.getMedianame()
							+ task.getTaskname() + " status:"
							+ task.getStatus() + " type:" + task.getType());

			// Download-type tasks always store to file, and the || skips the space check for them.
			// Other tasks store to file only when P2PUtils reports room for fileSize under
			// savedir; otherwise they use cache mode and pass the free system memory as the last
			// argument.
			if (task.isDownloadType() || P2PUtils.isSpaceAvailable(savedir, task.getFileSize())) {
				down.p2pAddVirtualTask(url, savedir, 0, TransferConstants.MEDIA_STORE_TO_FILE, 0);
			} else {
				down.p2pAddVirtualTask(url, savedir, 0, TransferConstants.MEDIA_STORE_TO_CATCH,
						getSystemAvailableMemorySize());
			}
		}
	}

	public static class AddHttpTaskCmd extends Cmd {

		Task task;

		public AddHttpTaskCmd(Task task) {
			super(TransferConstants.IDCMDADDHTTPTASK);
			this.task = task;
		}

		@Override
		public void run(FSP2P down) {
			TransferConstants.debug_log(
					"TransferImpl",
					"p2pAddHttpTask." + task.getMedianame()
							+ task.getTaskname() + " status:"
							+ task.getStatus() + " type:" + task.getType());
			// The result comes back asynchronously through NativeCallback.AddHttpTaskCallbak,
			// which turns the port into a local play URL.
			down.p2pAddHttpTask(task.getHashid(), task.getTaskname());
		}
	}

	public static class ManageTaskCmd extends Cmd {

		Task task;
		TransferConstants.ManageTaskCmdType cmd;
		int value;

		public ManageTaskCmd(Task task, TransferConstants.ManageTaskCmdType cmd, int value) {
			super(289);
			this.task = task;
			this.cmd = cmd;
			this.value = value;
		}

		@Override
		public void run(FSP2P down) {
			TransferConstants.debug_log(
					"TransferImpl",
					"p2pManageTask." + task.getMedianame()
							+ task.getTaskname() + " status:"
							+ task.getStatus() + " type:" + task.getType()
							+ " cmd:" + cmd + " value:" + value);
			// The enum ordinal is sent as the native command code, so reordering ManageTaskCmdType
			// constants changes which operation runs.
			down.p2pManageTask(task.getHashid(), cmd.ordinal(), value, false);
		}
	}

	public static class SetTaskDownloadPositionCmd extends Cmd {

		Task task;
		int position;

		public SetTaskDownloadPositionCmd(Task task, int position) {
			super(289);
			this.task = task;
			this.position = position;
		}

		@Override
		public void run(FSP2P down) {
			// The second argument is always 0; only the position varies.
			down.p2pSetDownloadPosition(task.getHashid(), 0, position);
		}
	}

	public static class SetNetTypeCmd extends Cmd {
		int netType;

		public SetNetTypeCmd(int netType) {
			super(TransferConstants.IDCMDSETNETTYPE);
			this.netType = netType;
		}

		@Override
		public void run(FSP2P down) {
			down.p2pSetNetType(netType);
		}
	}

	public static class SetGlobalParamCmd extends Cmd {
		
		TransferConstants.SetGlobalParamType cmd;
		int value;

		public SetGlobalParamCmd(TransferConstants.SetGlobalParamType cmd, int value) {
			super(291);
			this.cmd = cmd;
			this.value = value;
		}

		@Override
		public void run(FSP2P down) {
			// As in ManageTaskCmd, the enum ordinal is the native parameter code, so the order of
			// the constants matters.
			down.p2pSetGlobeParam(cmd.ordinal(), value);
		}
	}

	/*
	 * get current availabe size in System Memory
	 */
	private static long getSystemAvailableMemorySize() {
		// Fills a MemoryInfo from the ActivityManager of Transfer's context and returns availMem
		// in bytes, so Transfer must already hold a context.
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		ActivityManager activityManager = (ActivityManager) Transfer
				.getInstance().getContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		activityManager.getMemoryInfo(memoryInfo);
		return memoryInfo.availMem;
	}
}
