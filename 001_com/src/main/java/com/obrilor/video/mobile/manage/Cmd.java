package com.obrilor.video.mobile.manage;

import com.obrilor.video.mobile.p2p.FSP2P;

/**
 * A call to the P2P engine that CmdService runs at once or queues until the engine is ready.
 */
public abstract class Cmd {
	protected final int cmdId;

	public Cmd(int cmdId) {
		this.cmdId = cmdId;
	}

	public abstract void run(FSP2P down);
}
