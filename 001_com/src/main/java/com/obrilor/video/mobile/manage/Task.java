/*
 * State of one transfer task plus a thin front end for controlling it. The fields hold identity,
 * size, status, type bit flags and progress, which other code fills in. start, stop,
 * changePlayState, delete and setTaskBitrate each wrap a ManageTaskCmd and post it to CmdService,
 * so each effect happens at once or on a later timer tick. canStart and canStop decide, from the
 * current status alone, whether each action is allowed.
 */
package com.obrilor.video.mobile.manage;

import android.annotation.SuppressLint;

import java.io.Serializable;

@SuppressLint("DefaultLocale")
public class Task implements Serializable, Cloneable {
	private static final long serialVersionUID = 833033735525534615L;

	private String hashid;
	private String mid;
	private String medianame;
	private String taskname;
	private long fileSize;
	private String filePath;
	private String clarityName;
	private boolean p2pTransfer = true;

	private TransferConstants.TaskState status = TransferConstants.TaskState.INIT;

	/**
	 * Bit mask of roles; a task can be both, e.g. setType(PLAY_TYPE) then setType(DOWNLOAD_TYPE)
	 * gives 0x11.
	 */
	private int type = NONE_TYPE;
	public static final int NONE_TYPE = 0; // create but no start
	public static final int PLAY_TYPE = 0x01; // ondemandplay and livecast
	public static final int DOWNLOAD_TYPE = 0x10;

	/**
	 * Separate from the type bits; AddVirtualTaskCallbak checks this flag to decide whether to
	 * begin playback.
	 */
	private boolean isPlayStart = false;
	private boolean isDownloadStart = false;

	// download have rate, speed, size info
	private int progress;
	private long downloadedSize;
	private int rate;

	private TransferCallBack.PlayCallback mPlayCallback; 

	public String getHashid() {
		return hashid;
	}

	public void setHashid(String hashid) {
		// Lowercased with the default locale, which the class-level lint suppression allows, so
		// lookups by callback hash match; a null argument throws NullPointerException.
		this.hashid = hashid.toLowerCase();
	}

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public String getMedianame() {
		return medianame;
	}

	public void setMedianame(String medianame) {
		this.medianame = medianame;
	}

	public String getTaskname() {
		return taskname;
	}

	public void setTaskname(String taskname) {
		this.taskname = taskname;
	}

	public TransferConstants.TaskState getStatus() {
		return status;
	}

	public void setStatus(TransferConstants.TaskState status) {
		this.status = status;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public String getClarityName() {
		return clarityName;
	}

	public void setClarityName(String clarityName) {
		this.clarityName = clarityName;
	}

	public boolean isP2pTransfer() {
		return p2pTransfer;
	}

	public void setP2pTransfer(boolean p2pTransfer) {
		this.p2pTransfer = p2pTransfer;
	}

	public void setType(int type) {
		// ORs the bits in, so adding a role keeps any role already set.
		this.type |= type;
	}

	public void unsetType(int type) {
		// Clears only the given bits; clearing both roles returns the task to NONE_TYPE.
		this.type &= ~type;
	}

	public int getType() {
		return this.type;
	}

	public boolean isPlayType() {
		if ((this.type & PLAY_TYPE) != 0) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isDownloadType() {
		if ((this.type & DOWNLOAD_TYPE) != 0) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isNoneType() {
		// True only when no role bit is set.
		if (this.type == NONE_TYPE) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isPlayStart() {
		return isPlayStart;
	}

	public void setPlayStart(boolean isPlayStart) {
		this.isPlayStart = isPlayStart;
	}

	public boolean isDownloadStart() {
		return isDownloadStart;
	}

	public void setDownloadStart(boolean isDownloadStart) {
		this.isDownloadStart = isDownloadStart;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public int getProgress() {

		return progress;
	}

	public long getDownloadedSize() {

		return downloadedSize;
	}

	public void setDownloadedSize(long downloadedSize) {

		this.downloadedSize = downloadedSize;
	}

	public void setRate(int rate) {
		this.rate = rate;
	}

	public int getRate() {
		return this.rate;
	}

	public void start() {
		// Posts BEGIN with value 0; it does not consult canStart.
		CmdImpl.ManageTaskCmd cmd = new CmdImpl.ManageTaskCmd(this,
				TransferConstants.ManageTaskCmdType.BEGIN, 0);
		CmdService.getInstance().postCmd(cmd);
	}

	public void stop() {
		CmdImpl.ManageTaskCmd cmd = new CmdImpl.ManageTaskCmd(this,
				TransferConstants.ManageTaskCmdType.STOP, 0);
		CmdService.getInstance().postCmd(cmd);
	}

	public void changePlayState(int step) {
		CmdImpl.ManageTaskCmd cmd = new CmdImpl.ManageTaskCmd(this,
				TransferConstants.ManageTaskCmdType.SET_STATE, step);
		CmdService.getInstance().postCmd(cmd);
	}

	public void delete(boolean deleteFile) {

		CmdImpl.ManageTaskCmd cmd;
		// Passing true sends DELETE, and false sends REMOVE; both use value 0.
		if (deleteFile)
			cmd = new CmdImpl.ManageTaskCmd(this,
					TransferConstants.ManageTaskCmdType.DELETE, 0);
		else
			cmd = new CmdImpl.ManageTaskCmd(this,
					TransferConstants.ManageTaskCmdType.REMOVE, 0);
		CmdService.getInstance().postCmd(cmd);
	}

	public void setTaskBitrate(int rate) {
		CmdImpl.ManageTaskCmd cmd = new CmdImpl.ManageTaskCmd(this,
				TransferConstants.ManageTaskCmdType.SET_RATE, rate);
		CmdService.getInstance().postCmd(cmd);
	}

	public TransferCallBack.PlayCallback getPlayCallback() {
		return mPlayCallback;
	}

	public void setPlayCallback(TransferCallBack.PlayCallback mPlayCallback) {
		this.mPlayCallback = mPlayCallback;
	}

	/**
	 * INIT, NO_USER_PAUSE and PAUSEONSPEED allow a start, and PAUSE allows one only when forced.
	 * WAITING, DOWNLOADING and COMPLETE refuse. Any other status allows it by default, and a null
	 * status throws in the switch.
	 */
	boolean canStart(boolean isForced) {
		boolean ret = true;

		switch (status) {
		case WAITING:
			ret = false;
			break;

		case PAUSE:
			ret = isForced ? true : false;
			break;

		case DOWNLOADING:
			ret = false;
			break;

		case COMPLETE:
			ret = false;
			break;

		case INIT:
			ret = true;
			break;

		case NO_USER_PAUSE:
		case PAUSEONSPEED:
			ret = true;
			break;

		default:
			break;
		}

		return ret;
	}

	/**
	 * WAITING, DOWNLOADING, NO_USER_PAUSE and PAUSEONSPEED can stop, while PAUSE and COMPLETE
	 * cannot. INIT has no case, so it falls to the default and gives true.
	 */
	boolean canStop() {
		boolean ret = true;

		switch (status) {
		case WAITING:
			ret = true;
			break;

		case PAUSE:
			ret = false;
			break;

		case DOWNLOADING:
			ret = true;
			break;

		case COMPLETE:
			ret = false;
			break;

		case NO_USER_PAUSE:
		case PAUSEONSPEED:
			ret = true;
			break;

		default:
			break;
		}

		return ret;
	}

	@Override
	public String toString() {
		// Lists identity and size fields only; status, type, progress and file path are left out.
		return "DownloadEntity [id=" + hashid + ", mid=" + mid + ", medianame="
				+ medianame + ", taskname=" + taskname + ", fileSize="
				+ fileSize + ", clarityName=" + clarityName + ", p2pTransfer="
				+ p2pTransfer + "]";
	}

	@Override
	public Task clone() throws CloneNotSupportedException {
		// Object.clone copies fields shallowly, so the copy shares the same play callback object.
		return (Task) super.clone();
	}

}
