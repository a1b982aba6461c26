package com.obrilor.video.p2p;

/**
 * 用于处理进度回调，优化定时器数量
 * 传递进度到UI，统一处理
 *
 */
public class TaskInfoManager {

    public static final String INFO_HASH = "hash";
	public static final String INFO_DOWNLOAD_SPEED = "downloadSpeed";
	public static final String INFO_DOWNLOAD_PROGRESS = "downloadProgress";
	public static final String INFO_DOWNLOADED_BYTES = "downloadedBytes";
	public static final String INFO_PLAYRATE = "playRate";
	
	private String mHash = "";// 当前正在加载的任务Hash
	private static final long QUERY_INTERVAL = 1000;// 查询时间间隔
	private long mQueryTime = 0;


	/**
	 * 判断是否调用下一次信息更新
	 * @param hash ：任务Hash
	 * @return 需要更新下一组数据
	 */
	public Boolean needUpdate(String hash) {
		if (mHash.equalsIgnoreCase(hash)) {
			long current = System.currentTimeMillis();
			if (current < mQueryTime) {// if current time less than query time
										// return
				return false;
			} // if current time more than query time then update infomation
		} else {// if hash is different from old hash, reset the task info
			P2PUtils.taskInfoMap.put(INFO_HASH, hash);
			P2PUtils.taskInfoMap.put(INFO_DOWNLOAD_SPEED, "0");
			P2PUtils.taskInfoMap.put(INFO_DOWNLOAD_PROGRESS, "0");
			P2PUtils.taskInfoMap.put(INFO_DOWNLOADED_BYTES, "0");
			P2PUtils.taskInfoMap.put(INFO_PLAYRATE, "0");


			// An invalid hash leaves mHash unchanged, so each later call with it resets the map
			// again.
			if (hash == null || hash.length() != P2PUtils.HASHID_LENGTH) {
				return false;
			}
		}

		// A call at t=5000 ms blocks updates for that hash until t=6000 ms.
		mQueryTime = System.currentTimeMillis() + QUERY_INTERVAL;

		mHash = hash;
		return true;
	}

	/**
	 * 获取当前任务的信息
	 * @param hash
	 * @param attr :要获取的信息,见：INFO_注释
	 * @return
	 * 			
	 */
	public String getTaskInfo(String hash,String attr) {
		// Returns "0" unless the shared map still belongs to the current hash.
		if (mHash.equalsIgnoreCase(P2PUtils.taskInfoMap.get(INFO_HASH))) {
			return P2PUtils.taskInfoMap.get(attr);
		} else {
			return "0";
		}
	}
}
