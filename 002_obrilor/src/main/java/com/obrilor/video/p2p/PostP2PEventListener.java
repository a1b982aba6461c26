package com.obrilor.video.p2p;

/**
 * Receives the errors the P2P kernel notifies for a task.
 */
public interface PostP2PEventListener {

	public abstract void onError(String hashid, String what, String extra);

}
