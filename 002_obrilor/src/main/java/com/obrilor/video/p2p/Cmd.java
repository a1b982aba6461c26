/*
 * Deferred call into FSP2P: subclasses hold arguments and apply them in run.
 */
package com.obrilor.video.p2p;

public abstract class Cmd {
	public abstract void run(FSP2P downloader);
}
