package com.miui.videoplayer.media;

import android.view.SurfaceHolder;
import android.widget.Button;

/**
 * Stand-in for the host video app's player plug-in interface, which cannot be had: the calls the
 * host makes on a plug-in's player, as the plug-in implements them.
 */
public interface IVideoPlayer {

	void play(String episodeParams, int httpPort, Button button, IMediaPlayer adPlayer,
			IMediaPlayer vdPlayer);

	void setAdsPlayListener(AdsPlayListener listener);

	void onActivityPause();

	void onActivityResume();

	void onActivityDestroy();

	void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height);

	void onSurfaceCreated(SurfaceHolder holder);

	void onSurfaceDestroyed(SurfaceHolder holder);
}
