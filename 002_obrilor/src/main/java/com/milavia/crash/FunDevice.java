package com.milavia.crash;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * Device facts the P2P kernel is initialised with.
 */
public class FunDevice {

	public static class Network {
		/**
		 * The Wi-Fi MAC address ("aa:bb:..."), or null when unknown.
		 */
		public static String getMacAddress(Context context) {
			WifiManager wifi = (WifiManager) context.getApplicationContext()
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
			return info == null ? null : info.getMacAddress();
		}

		/**
		 * The first IPv4 address that is not loopback, or null when there is none.
		 */
		public static String getIPAddress() {
			try {
				for (NetworkInterface nif : Collections.list(NetworkInterface
						.getNetworkInterfaces())) {
					for (InetAddress address : Collections.list(nif
							.getInetAddresses())) {
						if (!address.isLoopbackAddress()
								&& address instanceof Inet4Address) {
							return address.getHostAddress();
						}
					}
				}
			} catch (SocketException e) {
				e.printStackTrace();
			}
			return null;
		}
	}

	public static class Dev {
		/**
		 * The app's version name, "" when it can't be read.
		 */
		public static String getBestvVersionCode(Context context) {
			try {
				String name = context.getPackageManager().getPackageInfo(
						context.getPackageName(), 0).versionName;
				return name == null ? "" : name;
			} catch (PackageManager.NameNotFoundException e) {
				return "";
			}
		}
	}
}
