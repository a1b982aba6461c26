/*
 * Mutable holder for an application's type, version and partner name; the two-argument constructor
 * leaves partner null.
 */
package com.obrilor.video.init;

import com.obrilor.video.fudid.FSAppType;

/**
 * 应用程序基本信息，包含应用类型、应用版本和合作方
 */
public class FSAppInfo {

    private FSAppType appType = null;
    private String    version = null;
    private String    partner = null;

    public FSAppInfo(FSAppType appType, String version) {
    	this.appType = appType;
        this.version = version;
    }
    
    public FSAppInfo(FSAppType appType, String version, FSPartnerType partner) {
        this.appType = appType;
        this.version = version;
        // Stores only the partner's name, so the partner argument must not be null or getName
        // throws.
        this.partner = partner.getName();
    }

    public FSAppType getAppType() {
        return this.appType;
    }

    public void setAppType(FSAppType appType) {
        this.appType = appType;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
    
    public void setPartner(String partner) {
    	this.partner = partner;
    }

    public String getPartner() {
    	return partner;
    }
    
}
