package com.obrilor.video.p2p;

/** 
 * As an observer of android video play progress, you should override this interface to get callback
 * 
 */
public interface LoadP2PDataListener {
	public static final String TAG = "";

    /** The method will be called when load P2P data successfully.
     * 
     * @param fspUrl fsp url of the task
     * @param hashId hash code of video
     * @param playUrl new url to return to player
     */
	public abstract void LoadP2PDataSuccess(String fspUrl, String hashId, String playUrl);

    /** The method will be called when load P2P data fail.
     * 
     * @param reason reason of error
     * @param hashId hash code of video
     * @param downloadUrl download url of the task
     */
	public abstract void LoadP2PDataFail(String reason, String hashId, String downloadUrl);

}
