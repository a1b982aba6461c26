package com.obrilor.video.upgrade;

/**
 * One step of upgrading the data an older version left.
 */
public interface FSUpgradeBase {

    void upgrade();
}
