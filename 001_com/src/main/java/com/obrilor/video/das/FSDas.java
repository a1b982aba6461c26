/*
 * Declares the abstract data-access facade. It covers setup with an Android Context, GET and POST
 * calls addressed either by an FSDasReq constant plus parameters or by a raw URI plus a response
 * class and retry count, each reporting to an FSHandler, and switches to turn caching on and off.
 */
package com.obrilor.video.das;

import android.content.Context;

import com.obrilor.http.FSHttpParams;
import com.obrilor.video.exception.FSDasException;

public abstract class FSDas {
	
	private static FSDas instance = null;
	
	/**
	 * Creates FSDasImpl on the first call; later calls return that same object, so all callers
	 * share one instance.
	 */
	public static FSDas getInstance() {
		if (instance == null)
			instance = new FSDasImpl();
		
		return instance;
	}
	
	public abstract void init(Context context);
		
	public abstract String get(FSDasReq req, FSHttpParams params, FSHandler handler) throws FSDasException;
	
	public abstract String get(FSDasReq req, FSHttpParams params, FSHandler handler, boolean canceled) throws FSDasException;
	
	public abstract String get(String uri, Class<?> clazz, FSHandler handler) throws FSDasException;

	public abstract String get(String uri, Class<?> clazz, int maxRetryCount, FSHandler handler) throws FSDasException;
	
	public abstract String get(String uri, Class<?> clazz, int maxRetryCount, FSHandler handler, boolean canceled) throws FSDasException;
	
	public abstract String post(FSDasReq req, FSHttpParams params, FSHandler handler) throws FSDasException;
	
	public abstract void enableCache();
	
	public abstract void disableCache();
}
