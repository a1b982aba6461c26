/*
 * Shared constants for the device-id code: three id version numbers, app-type codes for the kinds
 * of device, and a 16-byte default id. Values are 16-bit shorts so they fit the two-byte fields
 * used elsewhere.
 */
package com.obrilor.fudid;

public interface fconstant {

	/**
	 * 当前我们设备ID的版本0
	 */
	public static final short FUDID_VERSION0 = 0x0000;// 16 bit
	
	/**
	 * 当前我们设备ID的版本1
	 */
	public static final short FUDID_VERSION1 = 0x0001;// 16 bit

	/**
	 * 当前我们设备ID的版本2
	 */
	public static final short FUDID_VERSION2 = 0x0002;// 16 bit

	/**
	 * 当前我们设备所对应的设备类型，不知道该类型
	 */
	public static final short FUDID_APP_TYPE_UNKNOWN = 0x0001;
	/**
	 * 当前我们设备所对应的设备类型，对应的苹果iPhone设备
	 */
	public static final short FUDID_APP_TYPE_IPHONE = 0x0001;
	/**
	 * 当前我们设备所对应的设备类型，对应的苹果iPad设备
	 */
	public static final short FUDID_APP_TYPE_IPAD = 0x0002;
	/**
	 * 当前我们设备所对应的设备类型，对应的Android Phone设备
	 */
	public static final short FUDID_APP_TYPE_APHONE = 0x0003;
	/**
	 * 当前我们设备所对应的设备类型，对应的Android Pad设备
	 */
	public static final short FUDID_APP_TYPE_APAD = 0x0004;
	/**
	 * 当前我们设备所对应的设备类型，对应的Windows Phone设备
	 */
	public static final short FUDID_APP_TYPE_WPHONE = 0x0005;
	/**
	 * 当前我们设备所对应的设备类型，对应的Windows Pad设备
	 */
	public static final short FUDID_APP_TYPE_WPAD = 0x0006;

	/**
	 * A public static final array can still have its contents changed by any caller, so copy it
	 * with fstring.copy before altering it.
	 */
	public static final byte[] FUDID_UDID_DEFAULT = new byte[] { 0x12, (byte) 0xB3, (byte) 0xD1, (byte) 0x90, 
										0x1D, 0x7F, 0x57, 0x20, (byte) 0xD1, (byte) 0xA2, (byte) 0x82, 0x6D, 
										(byte) 0x91, (byte) 0xEF, (byte) 0xA3, (byte) 0x87 };
	
}
