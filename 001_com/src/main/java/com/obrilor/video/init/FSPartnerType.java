package com.obrilor.video.init;

/**
 * The partner the app is built for.
 */
public enum FSPartnerType {
    XIAOMI("xiaomi");

    private final String name;

    FSPartnerType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
