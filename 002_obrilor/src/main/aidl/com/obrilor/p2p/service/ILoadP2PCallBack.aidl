package com.obrilor.p2p.service;

interface ILoadP2PCallBack {
	void loadP2PDataSuccess(String remotePlayUrl, String hashId, String localPlayUrl);
	void loadP2PDataFail(String reason, String hashId, String originPlayUrl);
}
