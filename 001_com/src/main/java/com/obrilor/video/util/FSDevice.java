package com.obrilor.video.util;

import android.app.KeyguardManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Facts of the device, its network and its storage.
 */
public class FSDevice {

	public static class Wifi {

		/**
		 * The Wi-Fi MAC as 12 hex digits without separators; null when unknown.
		 */
		public static String getMacAddress(Context context) {
			try {
				WifiManager wifi = (WifiManager) context.getApplicationContext()
						.getSystemService(Context.WIFI_SERVICE);
				WifiInfo info = wifi.getConnectionInfo();
				String mac = info == null ? null : info.getMacAddress();
				return mac == null ? null : mac.replace(":", "").toLowerCase();
			} catch (Exception e) {
				return null;
			}
		}

		/**
		 * The first IPv4 address that is not loopback, or null.
		 */
		public static String getIPAddress(Context context) {
			try {
				for (NetworkInterface nif : Collections.list(NetworkInterface
						.getNetworkInterfaces())) {
					for (InetAddress address : Collections.list(nif.getInetAddresses())) {
						if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
							return address.getHostAddress();
						}
					}
				}
			} catch (Exception e) {
			}
			return null;
		}
	}

	public static class Dev {

		/**
		 * The phone's device id where it may be read, else the Android id; never null.
		 */
		@SuppressWarnings("deprecation")
		public static String getDeviceID(Context context) {
			String id = null;
			try {
				TelephonyManager tm = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				id = tm.getDeviceId();
			} catch (Exception e) {
			}
			return id == null || id.length() == 0 ? OS.getAndroidID(context) : id;
		}

		public static boolean isLockScreen(Context context) {
			KeyguardManager km = (KeyguardManager) context
					.getSystemService(Context.KEYGUARD_SERVICE);
			return km != null && km.isKeyguardLocked();
		}
	}

	public static class OS {

		/**
		 * Never null: "" when unknown.
		 */
		public static String getAndroidID(Context context) {
			return FSString.wrap(Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID));
		}

		public static String getVersion() {
			return Build.VERSION.RELEASE;
		}

		public static String getModel() {
			return Build.MODEL;
		}
	}

	public static class Network {

		public enum Type {
			WIFI, MOBILE, NONE
		}

		public static Type getType(Context context) {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
			if (info == null || !info.isConnected()) {
				return Type.NONE;
			}
			if (info.getType() == ConnectivityManager.TYPE_WIFI) {
				return Type.WIFI;
			}
			return info.getType() == ConnectivityManager.TYPE_MOBILE ? Type.MOBILE : Type.NONE;
		}
	}

	public static class FileSystem {

		/**
		 * True when path is a folder this process may write in.
		 */
		public static boolean isWritable(String path) {
			File dir = path == null ? null : new File(path);
			return dir != null && dir.isDirectory() && dir.canWrite();
		}

		/**
		 * The mounted primary external storage, or null.
		 */
		public static Volume getExternalStorage() {
			if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				return null;
			}
			File dir = Environment.getExternalStorageDirectory();
			return dir == null ? null : new Volume(dir.getPath());
		}

		/**
		 * The storage volumes whose path matches pathRegex; an empty array when none does.
		 */
		public static Volume[] getVolumeList(Context context, String pathRegex) {
			List<Volume> volumes = new ArrayList<Volume>();
			try {
				StorageManager sm = (StorageManager) context
						.getSystemService(Context.STORAGE_SERVICE);
				for (StorageVolume sv : sm.getStorageVolumes()) {
					File dir = sv.getDirectory();
					if (dir != null && dir.getPath().matches(pathRegex)) {
						volumes.add(new Volume(dir.getPath()));
					}
				}
			} catch (Exception e) {
			}
			return volumes.toArray(new Volume[0]);
		}

		/**
		 * The external storage and the other volumes, each once, that have at least minAvailable
		 * bytes free.
		 */
		public static List<Volume> getValidVolumes(Context context, long minAvailable) {
			List<Volume> valid = new ArrayList<Volume>();
			List<Volume> candidates = new ArrayList<Volume>();
			Volume external = getExternalStorage();
			if (external != null) {
				candidates.add(external);
			}
			Collections.addAll(candidates, getVolumeList(context, ".*"));
			for (Volume volume : candidates) {
				Volume.State state = volume.getState();
				if (state != null && state.getAvailable() >= minAvailable
						&& !valid.contains(volume)) {
					valid.add(volume);
				}
			}
			return valid;
		}

		public static Volume getAppDataDir(Context context) {
			return new Volume(context.getFilesDir().getPath());
		}

		/**
		 * The app's external files folder, or its data folder when there is none.
		 */
		public static Volume getAppMediaDir(Context context) {
			File dir = context.getExternalFilesDir(null);
			return dir != null ? new Volume(dir.getPath()) : getAppDataDir(context);
		}

		public static class Volume {
			private final String path;
			private String name;

			public Volume(String path) {
				this.path = path;
				this.name = new File(path).getName();
			}

			public String getPath() {
				return path;
			}

			public void setName(String name) {
				this.name = name;
			}

			/**
			 * The space of the volume, or null when its path doesn't exist.
			 */
			public State getState() {
				File dir = new File(path);
				return dir.exists() ? new State(dir.getUsableSpace()) : null;
			}

			@Override
			public boolean equals(Object o) {
				return o instanceof Volume && path.equals(((Volume) o).path);
			}

			@Override
			public int hashCode() {
				return path.hashCode();
			}

			public static class State {
				private final long available;

				State(long available) {
					this.available = available;
				}

				/**
				 * Free bytes.
				 */
				public long getAvailable() {
					return available;
				}
			}
		}
	}
}
