/*
 * Holds app-wide identity and environment values (client type, version, partner, device MAC,
 * fudid, session id, network type) in one lazily created instance that other code reads through
 * synchronized getters. One of the init overloads has to run first, because the MAC lookup and the
 * network detection both read the Context it stores. The MAC comes from the Wi-Fi hardware when
 * that value is usable; otherwise it comes from a value kept in FSPreference, or from a random one
 * saved there, so the id stays the same across runs. As an FSNetObserver, it works out the network
 * type again in notify whenever a network action arrives.
 */
package com.obrilor.video.config;

import android.content.Context;

import com.obrilor.video.net.FSNetObserver;
import com.obrilor.video.util.FSDevice;
import com.obrilor.video.util.FSString;

public class FSApp extends FSNetObserver {
	//Default mac address
	private final String DEFAULT_MAC = "000000000000";
	
	//Net type enum
	public enum NetType {
		/**
		 * These codes are what getNetCode and getNetCodeStr return, e.g. WIFI gives 1 and "1",
		 * UNKNOWN gives -1.
		 */
		WIFI (1, "wifi"),
		MOBILE(2, "mobile"),
		UNKNOWN(-1, "unknown");
	
		private int code;
		private String name;		
		
		NetType(int code, String name) {
			this.code = code;
			this.name = name;
		}
		
		public int getCode() {
			return code;
		}
		
		public String getName() {
			return name;
		}
	}
	
	private Context context = null;
	private String type = "unknown";
	private String version = "0.0.0.0";
	private String partner = null;
	/**
	 * refreshMac calls equalsIgnoreCase on this field, so it must hold a non-null value by then.
	 */
	private String mac = "000000000000";//must not empty
	private String fudid = "";
	private NetType net = NetType.UNKNOWN;
	private String sid = "0";
	private boolean mainStartted = false;

	/**
	 * Created on the first getInstance call and reused by every later call.
	 */
	private static FSApp instance = null;
	
	public static FSApp getInstance() {
		if (instance == null)
			instance = new FSApp();
		
		return instance;
	}
	
	@Override
	public void notify(NetAction action) {
		// The action itself is ignored; the current connection type is read again from the stored
		// context.
		setNet(getNetType());
	}
	
	/**
	 * The context is assigned first because getInitMac and getNetType read it. Partner is left
	 * untouched, so it stays null unless the six-argument overload has run.
	 */
	public void init(Context context, String type, String version, String fudid, String sid) {
		this.context = context;
		this.type = type;
		this.version = version;
		this.mac = getInitMac();
		this.fudid = fudid;
		this.net = getNetType();
		this.sid = sid;
	}
	
	/**
	 * Same steps as the other overload, plus the partner value.
	 */
	public void init(Context context, String type, String version, String partner, String fudid, String sid) {
		this.context = context;
		this.type = type;
		this.version = version;
		this.partner = partner;
		this.mac = getInitMac();
		this.fudid = fudid;
		this.net = getNetType();
		this.sid = sid;
	}
	
	//获得真实的或模拟的MAC地址
	private String getInitMac() {
		String tmpMac;
		
		tmpMac = FSDevice.Wifi.getMacAddress(context);
		
		// A null, empty or DEFAULT_MAC hardware value is treated as unusable, and the persisted
		// preference is used instead.
		if (tmpMac == null || tmpMac.equals("") || tmpMac.equals(DEFAULT_MAC)) {			
			tmpMac = FSPreference.getInstance().getString(FSPreference.PrefID.PREF_MAC);
			// If the preference also holds DEFAULT_MAC, a random address is generated and saved,
			// so later launches reuse it instead of making a new one.
			if (tmpMac.equals(DEFAULT_MAC)) {
				tmpMac = FSString.randomMacAddress();
				FSPreference.getInstance().putString(FSPreference.PrefID.PREF_MAC, tmpMac);
			}
		} else {
			// A usable hardware MAC is saved only when it differs ignoring case, so it becomes the
			// fallback when Wi-Fi later reports none.
			String tmpPrefMac = FSPreference.getInstance().getString(FSPreference.PrefID.PREF_MAC);
			if (!tmpPrefMac.equalsIgnoreCase(tmpMac)) {
				FSPreference.getInstance().putString(FSPreference.PrefID.PREF_MAC, tmpMac);
			}
		}
		
		return tmpMac;
	}
	
	/**
	 * Replaces the cached MAC only when the hardware gives a usable value that differs ignoring
	 * case; otherwise a random or persisted MAC stays in place. It reads through the passed
	 * context, not the stored one.
	 */
	public synchronized void refreshMac(Context context) {
		String tmpMac = FSDevice.Wifi.getMacAddress(context);
		
		if (tmpMac != null && !tmpMac.equals("") && !tmpMac.equals(DEFAULT_MAC)) {
			if (!mac.equalsIgnoreCase(tmpMac)) {
				this.mac = tmpMac;
				
				String tmpPrefMac = FSPreference.getInstance().getString(FSPreference.PrefID.PREF_MAC);
				if (!tmpPrefMac.equalsIgnoreCase(mac)) {
					FSPreference.getInstance().putString(FSPreference.PrefID.PREF_MAC, mac);
				}
			}
		}
	}
	
	public synchronized void setType(String type) {
		this.type = type;
	}
	
	public synchronized void setVersion(String version) {
		this.version = version;
	}
	
	public synchronized void setMac(String mac) {
		this.mac = mac;
	}
	
	public synchronized void setNet(NetType net) {
		this.net = net;
	}
	
	public synchronized Context getContext() {
		return context;
	}
	
	public synchronized String getType() {
		return type;
	}
	
	public synchronized String getVersion() {
		return version;
	}
	
	public synchronized String getPartner() {
		return partner;
	}
	
	public synchronized String getMac() {
		return mac;
	}
	
	public synchronized String getFudid() {
		return fudid;
	}
	
	public synchronized NetType getCurrentNetType() {
		return net;
	}
	
	public synchronized int getNetCode() {
		return net.getCode();
	}
	
	public synchronized String getNetCodeStr() {
		return String.valueOf(net.getCode());
	}
	
	public synchronized String getNetTypeName() {
		return net.getName();
	}
	
	public synchronized String getSid() {
		return sid;
	}
	
	/**
	 * Only the context is cleared; the other cached values stay readable.
	 */
	public void destroy() {
		context = null;
	}
	
	public boolean isMainStartted() {
		return mainStartted;
	}
	
	public void setMainStartted(boolean mainStartted) {
		this.mainStartted = mainStartted;
	}
	
	/**
	 * Maps the FSDevice network type onto NetType; any type other than WIFI or MOBILE becomes
	 * UNKNOWN.
	 */
	private NetType getNetType() {
		NetType retType = NetType.UNKNOWN;
		
		FSDevice.Network.Type type = FSDevice.Network.getType(context);
		if (type == FSDevice.Network.Type.WIFI) {
			retType = NetType.WIFI;
		} else if (type == FSDevice.Network.Type.MOBILE) {
			retType = NetType.MOBILE;
		} else {
			retType = NetType.UNKNOWN;
		}
		
		return retType;
	}
}
