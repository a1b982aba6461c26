/*
 * Carries one P2P task from creation to its result. The constructor derives the hash and task type
 * from the fsp URL. NativeCallback later calls notifySuccess or notifyFail, which forward to the
 * listener when one was given.
 */
package com.obrilor.video.p2p;

public class Task{
    private String mHashid;
	private String mFspUrl;
	private String mDownloadUrl;
	private String mMedianame;
	private TaskType mTaskType;
		
	public static enum TaskType { 
		VOD_TASK, LIVE_TASK, TASK_MP4, ADAPTIVE_TASK
	}

	LoadP2PDataListener mListener = null;
	
	public Task(String fsp, String download_url, String medianame, LoadP2PDataListener listener) {
		mMedianame = medianame;
		mFspUrl = fsp;
		mDownloadUrl = download_url;
		mHashid = P2PUtils.getP2PHashIdByFspurl(mFspUrl);
		mListener = listener;
		// The vt markers are checked in the order 4, 5, 6, 7 and the first one found decides the
		// type. A URL with none of them leaves the type null, and a null fsp URL throws here.
		if (mFspUrl.contains("vt=4")) {
			mTaskType = TaskType.LIVE_TASK;
		} else if (mFspUrl.contains("vt=5")) {
			mTaskType = TaskType.VOD_TASK;
		} else if (mFspUrl.contains("vt=6")) {
            mTaskType = TaskType.TASK_MP4;
        } else if (mFspUrl.contains("vt=7")) {
			mTaskType = TaskType.ADAPTIVE_TASK;
		}
	}

	public void notifySuccess(String url) {
		if (mListener != null) {
			mListener.LoadP2PDataSuccess(mFspUrl, mHashid, url);
		}
	}

	public void notifyFail(String errStr) {
		if (mListener != null) {
			mListener.LoadP2PDataFail(errStr, mHashid, mDownloadUrl);
		}
	}

    public String getHashid() { 
        return mHashid;
    }

	public String getFspUrl() {
	    return mFspUrl;
	}

	public String getMedianame() {
	    return mMedianame;
	}

    public TaskType getTaskType() {
    	return mTaskType;
    }
    
    public String getDownloadUrl() {
    	return mDownloadUrl;
    }
    
    public LoadP2PDataListener getListener() {
    	return mListener;
    }

}
