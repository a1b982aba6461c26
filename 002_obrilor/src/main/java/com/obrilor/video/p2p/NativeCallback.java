/*
 * Receives results from the P2P engine through CallBackManager and turns them into listener calls
 * on the cached Task. A caller gets the single instance and then calls init to register the two
 * inner listeners. Until the global-parameter callback delivers the local web server port,
 * mWebserverPort stays 0, so play URLs built before then carry port 0. When an add-task result
 * arrives, the task is looked up by hash in FSP2P's cache. It then gets either a loopback play URL
 * or a failure reason.
 */
package com.obrilor.video.p2p;

import android.content.Context;

/**
 * 本地方法回调
 *
 */
public class  NativeCallback{
	private static final String TAG = "FSNativeCallback";

	private static NativeCallback mInstance = null;

	private Context mContext = null;
	private int mWebserverPort = 0;

	/**
	 * Creates the instance lazily; the context from the first call is kept and contexts passed
	 * later are ignored.
	 */
	public static NativeCallback getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new NativeCallback(context);
		}
		return mInstance;
	}

	private NativeCallback(Context context) {
		mContext = context;
	}

	/**
	 * Registering both listeners here is what lets the engine's add-task and parameter results
	 * reach this object.
	 */
	public void init(){
		CallBackManager callBackManager=CallBackManager.getInstance(mContext);
		callBackManager.setOnAddTaskCallbackLinstener(new AddTaskCallbak());
		callBackManager.setOnGetGlobleParamCallbackLinstener(new GetGlobalParamCallbak());
	}
	
	/**
	 * 
	 * 获取配置参数回调
	 *
	 */
	class GetGlobalParamCallbak implements CallBackManager.OnGetGlobleParamCallbackLinstener{

		@Override
		public void getGlobleParamCallback(int param, int value) {
			LogUtil.i(TAG, "getGlobleParamCallback, param="+param+" , value="+value);
			// 参数6为本地web服务端口
			if(param == Constants.GET_HTTP_PORT) {
				mWebserverPort = value;
				LogUtil.i(TAG, "init WebserverPort="+mWebserverPort);
			}
		}
	}

    /**
	 * 添加任务回调
	 *
	 */
	class AddTaskCallbak implements CallBackManager.OnAddTaskCallbackLinstener{

		@Override
		public int addTaskCallback(int err, String hash) {
			LogUtil.i(TAG, "AddTaskCallbak, err="+err+" hash="+hash);
			// Only tasks already put in FSP2P's cache get a notification; a hash with no cached
			// task is only logged.
			Task task = FSP2P.getInstance(mContext).getCacheTask(hash);
			if (task != null) {
				manageP2pTask(task, err);
			} else {
				LogUtil.i(TAG, "AddLiveTaskCallbak error, task not exist. " + hash);
			}
			return 0;
		}
	}

	/**
	 * 发送获取P2P的回调消息
	 * @param task
	 * @param err_code
	 */
    void manageP2pTask(Task task, int err_code) {
		if(is_add_task_success(err_code)){
			task.notifySuccess(getPlayUrl(task));
		}
		else{
			String errStr = "unknow error";
			if(Constants.ADD_TASK_URL_ERROR == err_code){
				errStr = "Url Error";
			}else if(Constants.ADD_TASK_MP_DISABLED == err_code){
				errStr = "MP Disabled";
			}
			task.notifyFail(errStr);
		}
    }
    /**
     * 添加任务是否成功
     * @param err_code
     * @return
     */
    private boolean is_add_task_success(int err_code){
    	boolean is_success = false;
    	// An already existing task counts as success, so adding the same hash again still yields a
    	// play URL.
    	if(err_code == Constants.ADD_TASK_SUCCESS || Constants.ADD_TASK_EXIST == err_code){
    		is_success = true;
    	}
    	return is_success;
    }
    /**
     * Get the play url
     * @param task
     * @return
     */
    private String getPlayUrl(Task task) {
		String playUrl = "http://" + P2PUtils.LOCAL_IPADDRESS + ":" + mWebserverPort;
		if (task.getTaskType() == Task.TaskType.TASK_MP4) {
			playUrl = playUrl + "/MP4/0.mp4?hash=" + task.getHashid();
		} else {
			playUrl = playUrl + "/livestream/0.m3u8?hash=" + task.getHashid();
		}

		LogUtil.i(TAG, "getPlayUrl=" + playUrl);
		return playUrl;
	}
}
