package com.obrilor.p2p.service;

import android.os.Bundle;
import com.obrilor.p2p.service.ILoadP2PCallBack;
import com.obrilor.p2p.service.INotifyP2PCallBack;

interface IMediaProxyService {
	void executeP2pPlay(String bestvUrl, String nextBestvUrl, boolean isLive, in Bundle params, boolean isAD);
	void startP2P(boolean flag);
	void deleteTask(String hashID);
	void registerCallback(ILoadP2PCallBack loadP2PCallBack);
	void unregisterCallback(ILoadP2PCallBack loadP2PCallBack);
	String getHashId(String bestvUrl);
	void reportNetRequestToKernel(String errorContent);
	String getTaskInfo(String hashId, String key);
	void seekToPostion(long msec);
	void testDump();
	void registerNotifyCallback(INotifyP2PCallBack notifyP2PCallBack);
	void unregisterNotifyCallback(INotifyP2PCallBack notifyP2PCallBack);
}
