/*
 * Factory that returns an FSPlayerImp as an IVideoPlayer, built from a context, a path and an
 * FSCallback; any exception from the constructor reaches the caller.
 */
package com.milavia.xm;

import android.content.Context;

import com.miui.videoplayer.media.IVideoPlayer;

public class FSPlayer{ 
	
	public static IVideoPlayer create(Context _context,String _sopath,FSCallback _cback) throws Exception {  
		
		return new FSPlayerImp(_context,_sopath,_cback);
	}
	
}
