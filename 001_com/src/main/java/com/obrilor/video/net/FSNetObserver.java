package com.obrilor.video.net;

/**
 * Is told when the network changes.
 */
public abstract class FSNetObserver {

    public enum NetAction {
        CHANGED
    }

    public abstract void notify(NetAction action);
}
