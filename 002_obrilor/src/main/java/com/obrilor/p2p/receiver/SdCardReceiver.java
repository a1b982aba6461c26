/*
 * Broadcast receiver that ignores null context or intent and otherwise only logs the received
 * action; it takes no further action.
 */
package com.obrilor.p2p.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obrilor.video.p2p.LogUtil;

public class SdCardReceiver extends BroadcastReceiver
{
	private final static String TAG = "SdCardReceiver";

	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (context == null || intent == null)
		{
			return;
		}
		String action = intent.getAction();
		LogUtil.i(TAG, "*******jdoe**********ation=" + action);
	}
}
