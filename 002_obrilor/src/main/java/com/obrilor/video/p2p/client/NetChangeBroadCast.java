/*
 * Listens for connectivity-change broadcasts and asks the shared P2pHelper to report the device's
 * current IP and network type to the P2P engine. One lazily created receiver is registered on an
 * activity through init, and onReceive then handles each broadcast it is given.
 */
package com.obrilor.video.p2p.client;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.obrilor.video.p2p.LogUtil;

public class NetChangeBroadCast extends BroadcastReceiver {
	private static final String NET_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";
	private static NetChangeBroadCast mInstance = null;
	private static final String TAG = "NetChangeBroadCast";
	/**
	 * Returns quietly on a null context, intent or action; only the connectivity action triggers
	 * the report, while every other action that reaches here is just logged.
	 */
	public void onReceive(Context context, Intent intent) {

		if (context == null || intent == null) {
			return;
		}
		
		String strAction = intent.getAction();
		if (strAction == null) {
			return;
		}
		
		if (NET_ACTION.equals(strAction)) {
			P2pHelper mpHelper = P2pHelper.getInstance(context);
			mpHelper.reportKernelChangeIp();
		}
		
		LogUtil.i(TAG, "onReceive," + strAction);
	}
	
    /**
     * Lazily creates the single shared receiver, checking again under the class lock so that two
     * callers racing here still end up with one object.
     */
    public static NetChangeBroadCast getInstance() {
        
        if (mInstance == null) {
            synchronized (NetChangeBroadCast.class) {
                if (mInstance == null) {
                	mInstance = new NetChangeBroadCast();
            		LogUtil.e(TAG, "new NetChangeBroadCast instance=" + mInstance.toString());
                }
            }
        }
         
        return mInstance;
   }
    
   /**
    * The filter holds only the connectivity action, so this registration delivers just that
    * broadcast to onReceive.
    */
   public void init(Activity activity){
	   LogUtil.e(TAG, "NetChangeBroadCast init");
       IntentFilter filter = new IntentFilter();
       filter.addAction(NET_ACTION);
       activity.registerReceiver(this, filter);
   }
}
