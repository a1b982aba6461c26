package com.obrilor.p2p.service;

interface INotifyP2PCallBack {
	void onError(String hashId, String what, String extra);
}
