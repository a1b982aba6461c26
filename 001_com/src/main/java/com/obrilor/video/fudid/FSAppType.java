package com.obrilor.video.fudid;

import com.obrilor.fudid.fconstant;

/**
 * The kind of app: its name for the servers and its fudid type.
 */
public enum FSAppType {
    APHONE("aphone", fconstant.FUDID_APP_TYPE_APHONE),
    APAD("apad", fconstant.FUDID_APP_TYPE_APAD);

    private final String name;
    private final short type;

    FSAppType(String name, short type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public short getType() {
        return type;
    }
}
