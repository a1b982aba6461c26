/*
 * Logs startup and initialises the crash handler with the application context when the application
 * process is created.
 */
package com.obrilor.p2p;

import android.app.Application;

import com.milavia.crash.HandlerCrash;
import com.obrilor.video.p2p.LogUtil;

public class ProxyApplication extends Application
{

	public void onCreate()
	{
		super.onCreate();
		LogUtil.i("###########ProxyApplication############");
		HandlerCrash.getInstance().init(getApplicationContext());
		
	}

}
