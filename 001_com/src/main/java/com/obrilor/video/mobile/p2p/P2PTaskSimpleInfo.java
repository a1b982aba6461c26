/*
 * Carries a smaller summary of a task: hash, file path and names, status, error code, progress and
 * speed. It has getters only, so its package-private fields can be filled only by code in the same
 * package.
 */
package com.obrilor.video.mobile.p2p;

public class P2PTaskSimpleInfo{
	String mHashId;
	String mFilePath;
	String mFileNames;
	int mStatus;
	int mErrorCode;
	int mDownloadProgress;
	int mDownloadSpeed;
	public String getmHashId() {
		return mHashId;
	}
	public String getmFilePath() {
		return mFilePath;
	}
	public String getmFileNames() {
		return mFileNames;
	}
	public int getmStatus() {
		return mStatus;
	}
	public int getmErrorCode() {
		return mErrorCode;
	}
	public int getmDownloadProgress() {
		return mDownloadProgress;
	}
	public int getmDownloadSpeed() {
		return mDownloadSpeed;
	}
	
	
}
