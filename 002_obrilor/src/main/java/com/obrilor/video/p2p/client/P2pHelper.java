/*
 * Wraps the FSP2P engine behind one process-wide helper. executeP2pPlay screens a play URL, builds
 * a private fsp URL from it and passes a new Task to a fresh TaskManager, while the start, stop,
 * delete and IP-change calls go straight to the engine. mMp is assigned only in startMP, so
 * methods that use mMp directly rely on startMP having run first. reportNetRequestToKernel,
 * getTaskInfo and testDump instead fetch FSP2P.getInstance on each call. Task info is read from
 * mInfoManager and is queried from the engine only when needUpdate says so.
 */
package com.obrilor.video.p2p.client;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.milavia.crash.FunDevice;
import com.obrilor.video.p2p.CmdImpl;
import com.obrilor.video.p2p.Constants;
import com.obrilor.video.p2p.FSP2P;
import com.obrilor.video.p2p.LoadP2PDataListener;
import com.obrilor.video.p2p.LogUtil;
import com.obrilor.video.p2p.P2PUtils;
import com.obrilor.video.p2p.PostP2PEventListener;
import com.obrilor.video.p2p.Task;
import com.obrilor.video.p2p.TaskInfoManager;
import com.obrilor.video.p2p.TaskManager;
import com.obrilor.video.p2p.Utils;

import java.util.Locale;

public class P2pHelper {

	private static volatile P2pHelper mInstance = null;
	private Context mContext;
	private static final String TAG = "P2pHelper";
	private FSP2P mMp;
	private TaskInfoManager mInfoManager;
	
	private P2pHelper(Context mContext){
		mInfoManager = new TaskInfoManager();
		mMp = null;
		this.mContext = mContext;
	}
	
	/**
	 * 获得唯一单实例对象
	 * 
	 */
	public static P2pHelper getInstance(Context context) {

		// Only the context passed on the first call is kept; contexts passed on later calls are
		// ignored.
		if (mInstance == null) {

			synchronized (P2pHelper.class) {
				if (mInstance == null) {
					mInstance = new P2pHelper(context);
					LogUtil.e(TAG, "new P2pHelper instance=" + mInstance.toString());
				}
			}
		}

		return mInstance;
	}
	
	
   /**
	 * 启动播放引擎P2P下载
	 * 
	 */
	public void executeP2pPlay(String playUrl, String nextBestvUrl, boolean isLive, Bundle feeToken,final boolean adNoP2p, final LoadP2PDataListener lDataListener, final PostP2PEventListener pEventListener) {
		   
		LogUtil.i(TAG, "executeP2pPlay() bestvUrl=" + playUrl);
		if (TextUtils.isEmpty(playUrl)) {
			return;
		}
		
		if (!P2PUtils.isCanUseP2P()) {
			if (lDataListener != null) {
				lDataListener.LoadP2PDataFail("can't use p2p", P2PUtils.getHashId(playUrl),playUrl);
			}
			return;
		}
		
		boolean bSupport = false;
		String tmpUrl = playUrl.toLowerCase(Locale.US);
		if (tmpUrl.startsWith("http://")) {
			if (tmpUrl.contains(".m3u8")) {
				bSupport = true;
			} else if ((adNoP2p)&&tmpUrl.contains(".mp4")){
				bSupport = true;
			}
		}
		if (tmpUrl.startsWith("http://127.0.0.1")) {
			bSupport = false;
		}
		
		if (!bSupport) {
			if (lDataListener != null) {
				lDataListener.LoadP2PDataFail("the playUrl is not supported.", P2PUtils.getHashId(playUrl),playUrl);
			}
			// A rejected URL is still reported to the engine, prefixed with "playurl=".
			reportNetRequestToKernel("playurl=" + playUrl);
			return;
		}

		String privateFspUrl = P2PUtils.getPrivateFspUrl(playUrl,isLive,feeToken);
		LogUtil.i(TAG, "privateFspUrl=" + privateFspUrl);
		Task bestvTask = new Task(privateFspUrl, playUrl, "百视通节目", lDataListener);
		// The event listener can be attached only once startMP has set mMp; before that,
		// pEventListener is dropped.
		if (mMp != null) {
			if(pEventListener != null)
			{
				mMp.setPostP2PEventListener(pEventListener);
			}
		}
		
		// A new TaskManager is built for every play request, seeded with the same task that it is
		// then given.
		TaskManager tmManager = new TaskManager(mContext, bestvTask);
		tmManager.addMpTask(bestvTask);
	}
	
	/**
	 * 删除下载任务
	 * 
	 */
	public void deleteTask(String hashid) {
		mMp.mpDeleteTask(hashid);
		LogUtil.i(TAG, "deleteTask hashId=" + hashid);
	}
	
	/**
	 * 启动下载任务（命令码1：开始下载）
	 * 
	 */
	public void startTask(String hashid) {
		CmdImpl.ManageTaskCmd cmd = new CmdImpl.ManageTaskCmd(hashid,
				Constants.MNG_BEGIN_TASK, 0);
		mMp.postCmd(cmd);
		LogUtil.i(TAG, "startTask hashId=" + hashid);
	}
	
	/**
	 * 停止下载任务（命令码2：停止下载）
	 * 
	 */
	public void stopTask(String hashid) {
		CmdImpl.ManageTaskCmd cmd = new CmdImpl.ManageTaskCmd(hashid,
				Constants.MNG_STOP_TASK, 0);
		mMp.postCmd(cmd);
		LogUtil.i(TAG, "stopTask hashId=" + hashid);
	}
	
	
	/**
	 * 切换网络时上报新IP和网络类型
	 * 
	 */
	public void reportKernelChangeIp() {
		// The IP is converted to an int and sent only when an address is available, but the
		// network type is reported in every case.
		String str = FunDevice.Network.getIPAddress();
		if (str != null) {
			int ldata = Utils.ipToInt(str);
			mMp.p2pSetChangeIp(ldata);
		}
		mMp.p2pSetNetType(Utils.reportNetType(mContext));
	}
	
	/**
	 * 上报信息到内核
	 * 
	 */
	public void reportNetRequestToKernel(String str) {
		if (str == null) {
			return;
		}

		// Logged only when the JNI log level set through setMPLogLevel is above zero.
		if (FSP2P.mJniLogLevel > 0) {
			LogUtil.e(TAG, "reportNetRequestToKernel=" + str);
		}
		FSP2P.getInstance(mContext).mpReport(str);
	}
	

	
	/**
	 * 获取任务信息
	 */
	public String getTaskInfo(String hashid, String requestStr) {
		if (mInfoManager.needUpdate(hashid)) {
			FSP2P.getInstance(mContext).mpQueryTaskInfo(hashid);
		}
		
		return mInfoManager.getTaskInfo(hashid, requestStr);
	}
	
	public void testDump() {
		FSP2P.getInstance(mContext).testDump(1);
	}

	/**
	 * 上报信息到内核（外部静态接口）
	 * 
	 */
	public static void recordInfoToKernel(Context context,String message) {
		P2pHelper.getInstance(context).reportNetRequestToKernel(message);
	}
	
	/**
	 * 启动和初始化Mp服务
	 * 
	 */
	public boolean startMP() {
		// The engine is bound on the first call only, but startP2P runs on every call and its
		// result is returned.
		if (mMp == null) {
			mMp = FSP2P.getInstance(mContext);
		}
		return mMp.startP2P();
	}
	
   /**
	 * 设置最大任务数
	 * 
	 */
    public void setMaxTaskNum(int maxTaskNum)
    {
    	// Writes a static field of FSP2P, so the limit is shared by every user of the engine.
    	FSP2P.MAX_TASK_NUM = maxTaskNum;
    }
	
   /**
	 * 设置日志级别
	 * 
	 */
    public void setMPLogLevel(int logLevel)
    {
    	FSP2P.mJniLogLevel = logLevel;
    }
	
}
