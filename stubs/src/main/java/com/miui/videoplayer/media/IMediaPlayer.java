package com.miui.videoplayer.media;

/**
 * Stand-in for the host video app's media player interface, which cannot be had: the calls a
 * plug-in makes on the players the host hands it.
 */
public interface IMediaPlayer {

	interface OnPreparedListener {
		void onPrepared(IMediaPlayer player);
	}

	interface OnErrorListener {
		boolean onError(IMediaPlayer player, int what, int extra);
	}

	void reset();

	void setDataSource(String path);

	void setOnPreparedListener(OnPreparedListener listener);

	void setOnErrorListener(OnErrorListener listener);

	void prepareAsync();

	void start();
}
