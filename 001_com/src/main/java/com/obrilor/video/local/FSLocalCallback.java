/*
 * Callback pair through which adding a download task reports the chosen download entry, or a
 * failure code with a message.
 */
package com.obrilor.video.local;

import com.obrilor.video.entity.FSBaseEntity;

public abstract class FSLocalCallback {
	
	public static abstract class AddDTaskCallBack {
		
		/**
		 * 添加一条下载任务,返回回调结果
		 * @param task
		 * @param download
		 */
		public abstract void onSuccess(FSLocalType.DTask task, FSBaseEntity.Download download);

		/**
		 * 添加一条下载任务失败，返回回调结果
		 * @param task
		 */
		public abstract void onFailed(FSLocalType.DTask task, int code, String errMsg);
		
	}

}
