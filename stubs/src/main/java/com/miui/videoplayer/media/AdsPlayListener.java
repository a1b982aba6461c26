package com.miui.videoplayer.media;

/**
 * Stand-in for the host video app's ad listener interface, which cannot be had: what a plug-in
 * tells the host about its preroll ads.
 */
public interface AdsPlayListener {

	void onAdsPlayStart();

	void onAdsTimeUpdate(int time);

	void onAdsPlayEnd();

	void onAdsDuration(int duration);
}
