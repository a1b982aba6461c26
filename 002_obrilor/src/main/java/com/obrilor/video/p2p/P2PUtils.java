/*
 * Holds process-wide P2P state as static flags with plain getters and setters, constants shared
 * with the playback code, and helpers that read fields out of fsp URLs. In an fsp URL the hash
 * sits between "//" and the first '|', and named fields such as jm= run up to the next '|'.
 * getPrivateFspUrl builds such a URL from a plain m3u8 or mp4 address, so Task can read its hash
 * and vt type from it.
 */
package com.obrilor.video.p2p;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.text.TextUtils;

import java.util.HashMap;

/**
 *  P2P数据加载时使用的一些工具和常量
 *
 */
public class P2PUtils{

    private static final String TAG = "P2PUtils";
    
    public static final String LOCAL_IPADDRESS = "127.0.0.1";
    
    /**
     * TaskInfoManager.needUpdate rejects any hash whose length is not 40.
     */
    public static final int HASHID_LENGTH = 40;
    
    public static final int SEND_FIRST_TASKINFO_RESP = 100;
    public static final int SEND_NO_TASKINFO_RESP = 101;
    
    private static boolean mIsCurUseP2P = false;
    private static boolean mLoadLibStatus = false;
    
    public static boolean isFirstInstall = false;
    //是否正在p2p下载中
    public static boolean isP2pDownload = false;
    public static boolean isP2pPlay = false;
    public static boolean isLocalPlay = false;
    public static boolean isPaused = false;
    public static boolean isEnumTaskBacked = false;
    public static boolean isStopAllTask = false;
    
    public static boolean mUseBufferManager = false;
    
    public static boolean mBufferComplete = false;
    
    public static final String PLAY_P2P_CAST = "com.obrilor.video.mobile.PLAY_P2P";
    public static final String PLAY_P2P_URL = "playUrl";

    public static final int  DEFAULT_PLAY_RATE = 720;

    public static final int P2P_DOWNLOAD_SPEED_BACKGROUND = 20*1024;
    public static final int P2P_DOWNLOAD_SPEED_NOT_DOWNLOAD = -1;
    public static final int P2P_DOWNLOAD_SPEED_NO_LIMIT = 0;

    private static final char SPLIT_CHAR = '|';
    
     
    /**
     * TaskInfoManager stores the current task's hash and its speed, progress, byte and rate values
     * here under its INFO_ keys, and resets them all to "0" when the hash changes.
     */
    public static HashMap<String, String> taskInfoMap = new HashMap<String,String>();
    public static HashMap<String, String> errorInfoMap = new HashMap<String,String>();
    
    public static final String PROXY_SERVICE_ACTION="com.obrilor.p2p.service.mediaproxy.service";

    public static boolean isP2pDownload() {
        return isP2pDownload;
    }

    public static void setP2pDownload(boolean isDownload) {
        P2PUtils.isP2pDownload = isDownload;
    }

    public static boolean isP2pPlay() {
        return P2PUtils.isP2pPlay;
    }

    public static void setP2pPlay(boolean isPlaying) {
        P2PUtils.isP2pPlay = isPlaying;
    }

    public static boolean isCanUseP2P(){
        try {
            LogUtil.e(TAG, "Build.VERSION.SDK_INT "+Build.VERSION.SDK_INT + "----mLoadLibStatus==" + mLoadLibStatus);
            // True only when the SDK level is at least 9 and setLoadLibStatus(true) was called
            // earlier; any exception while checking also gives false.
            if (Build.VERSION.SDK_INT >= 9 && mLoadLibStatus) {
            	return true;
            } else {
                return false;
            }
        } catch (Exception e) {

            e.printStackTrace();
            return false;
        }
    }
    /**
     * 判断是否本地播放即是否本地已经下载完毕
     * @return
     */
    public static boolean isLocalPlay() {

        return isLocalPlay;
    }

    public static void setLocalPlay(boolean isLocalPlay) {

        P2PUtils.isLocalPlay = isLocalPlay;
    }

    /**
     * 记录当前p2p开关的状态
     */
    public static void setCurrentUseP2P(boolean isUseP2P){
    	mIsCurUseP2P = isUseP2P;
    }
    /**
     * 获取当前p2p开关的状态
     * @return
     */
    public static boolean getCurrentUseP2P(){
    	return mIsCurUseP2P;
    }
    /**
     * 判断是否暂停
     * @return
     */
    public static boolean isPaused() {
        return isPaused;
    }
    
    /**
     * 设置暂停状态
     */
    public static void setPaused(boolean _isPaused) {
        P2PUtils.isPaused = _isPaused;
    }
    
    /**
     * 记录是否已经成功加载p2p lib
     */
    public static void setLoadLibStatus(boolean isSuccess){
    	mLoadLibStatus = isSuccess;
    }
    
    public static boolean getLoadLibStatus(){
    	return mLoadLibStatus;
    }
    
    public static boolean isEnumTaskBacked() {
        return isEnumTaskBacked;
    }

    public static void setEnumTaskBacked(boolean isEnumTaskBacked) {
    	P2PUtils.isEnumTaskBacked = isEnumTaskBacked;
    }
    
    public static boolean isStopAllTask() {
    	return isStopAllTask;
    }
    
    public static void setStopAllTask(boolean _isStopAllTask) {
    	P2PUtils.isStopAllTask = _isStopAllTask;
    }

    /**
     * 从FSP字符串中获取出hash值
     * @param fspUrl
     * @return p2p hash id
     */
    public static String getP2PHashIdByFspurl(String fspUrl){
        String p2pHashId = "";
        if(fspUrl != null && fspUrl.length() > 0){
            int tail = fspUrl.indexOf("|");
            if(tail > 0){
                  p2pHashId = fspUrl.trim().substring(fspUrl.indexOf("/")+2, tail);
            }
           }
        return p2pHashId;
    }
    
    /**
     * 在fspUrl里获取指定tag的字段
     * @param P2PUrl
     * @param beginTag
     * @return
     */
	public static String getFspUrlField(String P2PUrl, String beginTag) {
		String ret = null;
		int iIndexBegin = P2PUrl.trim().indexOf(beginTag);
		int iIndexEnd = getEndIndex(P2PUrl, iIndexBegin);

		if (iIndexBegin > -1 && iIndexEnd > -1 && iIndexEnd > iIndexBegin) {
			final int magicNum = 3;
			ret = P2PUrl.trim().substring(iIndexBegin + magicNum, iIndexEnd);
		}

		return ret;
	}
	
	/**
	 * 判断字段结束位置
	 * @param P2PUrl
	 * @param start
	 * @return
	 */
	private static int getEndIndex(String P2PUrl, int start) {
		int res = -1;
		String tmp = null;

		if (P2PUrl != null) {
			tmp = P2PUrl.trim();
		}

        // Scans forward from start for the first '|' and returns its index, or returns the string
        // length when the field runs to the end. A start of 0 or below, or past the end, returns
        // -1, so a tag at the very start of the string is not found.
        if( tmp != null && start >0 && start < tmp.length()) {
        	for( int index = start; index < tmp.length(); index++) {
        		final char c = tmp.charAt(index);
        		if( c == SPLIT_CHAR) {
        			res = index;
        			return res;
        		}
        		if (index ==(tmp.length() - 1) ) {
        			res = index + 1;
        			return res;
        		}
        	}
        	return res;
        }

        return res;
	}
	
	/**
	 * 获取jm字段
	 * @param P2PUrl
	 * @return
	 */
	public static String getMidByFspurl(String P2PUrl) {
		return P2PUtils.getFspUrlField(P2PUrl,"jm=");
	}
	
	/**
	 * 获取系统可用内存
	 * @param context
	 * @return
	 */
	public static long getSystemAvailableMemorySize(Context context) {
		// Returns ActivityManager's availMem, the free system memory in bytes; the native heap
		// figure is only logged. TaskManager uses this value as its cache size limit.
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();  
		ActivityManager activityManager = (ActivityManager) context  
				.getSystemService(Context.ACTIVITY_SERVICE); 
		activityManager.getMemoryInfo(memoryInfo);  
		long memSize = memoryInfo.availMem;
		LogUtil.i(TAG, "SystemAvaialbeMemory="+memoryInfo.availMem+" native="+Debug.getNativeHeapFreeSize()*1024);
		return memSize;
	}
	
	/**
	 *  主要是为了兼容百视通的fspurl,或者当fspurl不存在时
	 * @param bestvUrl
	 * @return
	 */
	public static String getPrivateFspUrl(String bestvUrl,boolean isLive,Bundle head) {
		String key = "";
		// Null or empty input, input already containing "fsp", and anything without "m3u8" or
		// "mp4" all come back unchanged.
		if (TextUtils.isEmpty(bestvUrl)) {
			key = bestvUrl;
		} else if (bestvUrl.contains("fsp")) {
			key = bestvUrl;
		} else if (bestvUrl.contains("m3u8") || bestvUrl.contains("mp4")) {
			StringBuilder builder = new StringBuilder();
			final String hashId = getHashId(bestvUrl);
			builder.append("fsp://");
			builder.append(hashId);
			if (bestvUrl.contains("mp4")) {
				builder.append("|vt=6");
			}else {
				builder.append("|vt=7");
			}
			builder.append("|mn=百视通节目");
			builder.append("|bestvtoken=");
			builder.append(getToken(head));
			key = builder.toString().trim();
		}else {
			key = bestvUrl;
		}
		return key;
	}
	/**
	 * 获取hashId
	 * @param bestvUrl
	 * @return
	 */
	public static String getHashId(String bestvUrl) {
		String hashId = "";
		// Cutting at '?' makes the hash ignore the query string, so URLs that differ only in their
		// parameters share one hash.
		if (!TextUtils.isEmpty(bestvUrl)) {
			String bestvUrlStr = bestvUrl;
			if (bestvUrl.contains("?")) {
				bestvUrlStr = bestvUrl.substring(0, bestvUrl.indexOf("?"));
			}
			hashId = Utils.getSHA1Str(bestvUrlStr);
		}
		return hashId;
	}
	
	/**
	 * 获取头部信息
	 * @param header
	 * @return
	 */
	public static String getToken(Bundle header) {
		String token = "";
		// Gives "" for a null or empty bundle; otherwise gives the CDNToken value, which
		// Bundle.getString returns as null when the key is absent.
		if (header != null && header.size() > 0) {
 			token = header.getString("CDNToken");
		}
		return token;
	}

}
