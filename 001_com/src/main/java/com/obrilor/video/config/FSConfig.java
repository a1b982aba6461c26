/*
 * Supplies typed configuration values keyed by ConfigID, layering three sources: defaults built
 * into the enum, a config.ini in the app assets, and a config.ini in the CONFIG work directory.
 * Both files are loaded into one Properties table, and the work-directory file is loaded second,
 * so its keys win. update downloads a new file at most once per CONFIG_UPDATE_TIME_LIMIT into a
 * .tmp file. ConfigUpdateHandler.onSuccess then has replaceLocalConfigFile check the new file and
 * move it over the work-directory config.ini. The in-memory table is not reloaded by this, so the
 * new values apply only after a later init. The getters parse the stored string and fall back to a
 * default when a key is missing or malformed.
 */
package com.obrilor.video.config;

import android.content.Context;
import android.content.res.AssetManager;

import com.obrilor.http.FSHttp;
import com.obrilor.http.FSHttpHandler;
import com.obrilor.http.FSHttpParams;
import com.obrilor.http.FSHttpRequest;
import com.obrilor.http.FSHttpResponse;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.logger.FSLogger;
import com.obrilor.video.util.FSString;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class FSConfig {
	//ID
	public enum ConfigID {
		//SID
		CHANNEL_ID				                (	"SID", 							"0"),
		
		//app通用数值
		APP_REPORT_MAX_RETRY_COUNT              (   "app_report_max_retry_count",   "3"			),
		DUMP_FILE_EXPIRE_TIME                   (   "dump_file_expire_time",   		"259200000"	),
		
		//app通用URL
		URL_UPDATE_CONFIG               (   "url_update_config",    		"http://config.example/v5/config/general"		),
		URL_UPDATE_CACHE_RULES          (   "url_udpate_cache_rules",    	"http://config.example/v5/config/cache" 			),
		URL_POST_DUMP_FILE              (   "url_post_dump_file",	   		"http://log.example/app/index.php?type=crash"		),
		URL_POST_LOG_FILE               (   "url_post_log_file",		   	"http://log.example/app/index.php?type=log"		),
		
		/**
		 * update compares this against elapsed milliseconds, so the default 259200000 means 72
		 * hours between downloads.
		 */
		CONFIG_UPDATE_TIME_LIMIT        (   "config_update_time_limit",     "259200000"			),
		CACHE_RULE_UPDATE_TIME_LIMIT    (   "cache_rule_update_time_limit"	,"259200000"			),
		
		//bootstrap
		APK_OBRILOR_VIDEO_PAD_URL              (   "apk_obrilor_video_pad_url",       "http://update.example/partner/download.php?pn=apad"			),
		APK_OBRILOR_VIDEO_PHONE_URL            (   "apk_obrilor_video_phone_url",     "http://update.example/partner/download.php?pn=aphone"			),
		
		//广告
		AD_CONFIG_UPDATE_TIME_LIMIT             (   "ad_config_update_time_limit",  "86400000") ,
		AD_LAUNCH_WAIT_TIMEOUT                  (   "ad_launch_wait_timeout",       "1000")     ,
		AD_LAUNCH_MAXTIME                       (   "ad_launch_maxtime",            "3")          ,
		AD_CLEAN_APK_TIME_LIMIT                 (   "ad_clean_apk_time_limit",      "86400000")   ,
		AD_REPORT_MAX_RETRY_COUNT               (   "ad_report_max_retry_count",    "3"),

		//service
		LOCALIZE_SYNC_DELAY_SECONDS             (   "localize_sync_delay_seconds",                  "10"),
		LOCALIZE_SYNC_STEP_SECONDS              (   "localize_sync_step_seconds",                   "2"),
		LOCALIZE_HISTORY_COMPLETE_TIME_RANGE_SECONDS (   "localize_history_complete_time_range_seconds", "5"),
		
		//player
		PLAYER_ONLINE_PREROLL_TIMEOUT           (   "player_online_preroll_timeout",            "5000"),
		PLAYER_LOCAL_PREROLL_TIMEOUT           (   "player_local_preroll_timeout",            "3000"),
		
		//app内置信息
		APP_PACK_TIMESTAMP              ( "app_pack_timestamp",      	"0" ),    	//内置时间戳
		APP_REVIEW_STRATEGY_TIME_LIMIT ("app_review_strategy_time_limit", "0"),
		
		//widget
		WIDGET_AFINAL_LOAD_CORE_THREAD_SIZE     (   "widget_afinal_load_core_thread_size",         "6"),
		WIDGET_AFINAL_LOAD_THREAD_SIZE          (   "widget_afinal_load_thread_size",              "16"),
		WIDGET_IAMGELOADER_MEMORY_CACHE_SIZE    (   "widget_imageloader_memory_cache_size",         "8"),
		WIDGET_IAMGELOADER_DISK_CACHE_SIZE      (   "widget_imageloader_disk_cache_size",           "16"),
		WIDGET_IAMGELOADER_LOAD_THREAD_SIZE     (   "widget_imageloader_load_thread_size",         "5"),

		//CORE
		P2P_CALLBACK_TIMEOUT                    ("p2p_callbck_timeout",        "60000"),
		;

		/**
		 * key is the property name looked up in the loaded files. The no-default getters parse
		 * defaultValue, so it must parse as the type asked for; e.g. getInt on a URL id would
		 * throw NumberFormatException from Integer.valueOf.
		 */
		private String key;
		private String defaultValue;
		
		ConfigID(String key, String defaultValue) {
			this.key = key;
			this.defaultValue = defaultValue;
		}
		
		public String getKey() {
			return key;
		}
		
		public String getDefaultValue() {
			return defaultValue;
		}
	}
	
	//CONSTS
	private static final String TAG = "FSConfig";
	/**
	 * The same name serves the asset, the work-directory file and, with ".tmp" added, the download
	 * target.
	 */
	private final String CONFIG_FILE_NAME = "config.ini";
	
	/**
	 * Both init loads share this table; load adds and overwrites keys, so keys found only in the
	 * asset file survive the second load.
	 */
	private Properties properties = new Properties();
	
	//单例工厂
	private static FSConfig instance = null;
	public static FSConfig getInstance() {
		if (instance == null)
			instance = new FSConfig();
		
		return instance;
	}
	
	//Methods
		//template methods
	public void init(Context context) {
		// The order matters: the outer file is loaded after the inner one so that its values
		// override the asset values.
		initWithInner(context);
		initWithOuter();		
	}
	
	public void update() {
		try {
			long lastUpdateTM = FSPreference.getInstance().getLong(FSPreference.PrefID.PREF_CONFIG_LAST_UPDATE_TIME);
			// Example: last update at time T with the default limit; a call at T plus 1000 ms
			// returns here without any request.
			if ((System.currentTimeMillis() - lastUpdateTM) < getLong(ConfigID.CONFIG_UPDATE_TIME_LIMIT)) {
				return;
			}
			
			// The timestamp is stored before the request is made, so a failed download still waits
			// the full interval before the next try.
			FSPreference.getInstance().putLong(FSPreference.PrefID.PREF_CONFIG_LAST_UPDATE_TIME, System.currentTimeMillis());			
			// The cl and ve query values come from FSApp, so they only carry real values after
			// FSApp.init has run.
			String remoteFile = new StringBuilder().append(getString(ConfigID.URL_UPDATE_CONFIG))
					.append("?")
					.append(FSHttpParams.newParams()
							.put("cl", FSApp.getInstance().getType())
							.put("ve", FSApp.getInstance().getVersion())
							.encode()).toString();
			// The response goes to config.ini.tmp, so the live config.ini is untouched until the
			// handler checks the download.
			String localFile = new StringBuilder().append(CONFIG_FILE_NAME).append(".tmp").toString();
			
			FSHttp.defaultHttpClient().get(
					remoteFile, 
					FSDirMgmt.getInstance().getPath(FSDirMgmt.WorkDir.CONFIG), localFile, 
					false, 
					new ConfigUpdateHandler(this));
		} catch (Exception e) {
			FSLogcat.e(TAG, e.getMessage());
		}
	}
	
	/**
	 * A missing asset or a read error is ignored; lookups then fall back to the enum defaults.
	 */
	private void initWithInner(Context context) {
		InputStream is = null;
		
		try {
			AssetManager am = context.getAssets();
			is = am.open(CONFIG_FILE_NAME);
			
			properties.load(is);
		} catch (Exception e) {
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					//Do nothing
				}
			}
		}
	}
	
	/**
	 * On a first run this file does not exist until a download has been moved into place; the
	 * resulting exception is ignored.
	 */
	private void initWithOuter() {
		InputStream is = null;
		
		try {
			String path = FSDirMgmt.getInstance().getPath(FSDirMgmt.WorkDir.CONFIG);
			is = new FileInputStream(new StringBuilder(path).append("/")
										  .append(CONFIG_FILE_NAME).toString());
			
			properties.load(is);
		} catch (Exception e) {
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					//Do nothing
				}
			}
		}
	}
	
	/**
	 * Rejects the download unless the file exists, is non-empty and parses to at least one key. A
	 * rejected file is deleted and the current config.ini is kept.
	 */
	private void replaceLocalConfigFile(String path) {
		File remoteNew = new File(path);
		try {
			if (!remoteNew.exists()) {
				return;
			}
			
			if (remoteNew.length() == 0) {
				remoteNew.delete();
				return;
			}
			
			// This local table shadows the field, so checking the download never changes the live
			// values.
			Properties properties = new Properties();
			try (FileInputStream in = new FileInputStream(remoteNew)) {
				properties.load(in);
			}
			if (properties.isEmpty()) {
				remoteNew.delete();
				return;
			}
			
			String localPath = new StringBuilder().append(FSDirMgmt.getInstance().getPath(FSDirMgmt.WorkDir.CONFIG))
					.append("/")
					.append(CONFIG_FILE_NAME).toString();
			File localOld = new File(localPath);			
			if (localOld.exists()) {
				// The old file is deleted first so that the rename below has no existing target.
				localOld.delete();
			}
			
			remoteNew.renameTo(localOld);
		} catch (Exception e) {
			// On any exception, the partly handled temp file is removed so it is not left behind.
			try {
				if (remoteNew.exists())
					remoteNew.delete();
			} catch (Exception e1) {
			}
			FSLogcat.e(TAG, e.getMessage());
		}
	}
	
		//interface methods
	public int getInt(ConfigID id) {
		// The default is parsed from the enum string; e.g. AD_LAUNCH_WAIT_TIMEOUT with no key set
		// gives 1000.
		return getInt(id, Integer.valueOf(id.getDefaultValue()).intValue());
	}
	
	public long getLong(ConfigID id) {
		return getLong(id, Long.valueOf(id.getDefaultValue()).longValue());
	}
	
	public float getFloat(ConfigID id) {
		return getFloat(id, Float.valueOf(id.getDefaultValue()).floatValue());
	}
	
	public String getString(ConfigID id) {
		return properties.getProperty(id.getKey(), id.getDefaultValue());
	}
	
	public boolean getBoolean(ConfigID id) {
		// Boolean.valueOf gives false for any string other than "true" (any case), so a
		// non-boolean default yields false.
		return getBoolean(id, Boolean.valueOf(id.getDefaultValue()).booleanValue());
	}
	
	public int getInt(ConfigID id, int defaultValue) {
		// A value that is present but cannot be parsed, such as "abc" or "3.5", returns
		// defaultValue instead of throwing.
		String val = properties.getProperty(id.getKey(), null);
		if (val != null) {
			try {
				return Integer.valueOf(val).intValue();
			} catch (Exception e) {
				//Do nothing
				return defaultValue;
			}
		} else {
			return defaultValue;
		}
	}
	
	public long getLong(ConfigID id, long defaultValue) {
		String val = properties.getProperty(id.getKey(), null);
		if (val != null) {
			try {
				return Long.valueOf(val).longValue();
			} catch (Exception e) {
				//Do nothing
				return defaultValue;
			}
		} else {
			return defaultValue;
		}
	}
	
	public float getFloat(ConfigID id, float defaultValue) {
		String val = properties.getProperty(id.getKey(), null);
		if (val != null) {
			try {
				return Float.valueOf(val).floatValue();
			} catch (Exception e) {
				//Do nothing
				return defaultValue;
			}
		} else {
			return defaultValue;
		}
	}
	
	public String getString(ConfigID id, String defaultValue) {
		return properties.getProperty(id.getKey(), defaultValue);
	}
	
	public boolean getBoolean(ConfigID id, boolean defaultValue) {
		String val = properties.getProperty(id.getKey(), null);
		if (val != null) {
			// Only "true" or "false" in any case is accepted; values such as "1" or "yes" fall
			// back to defaultValue.
			if (val.compareToIgnoreCase("true") == 0) {
				return true;
			} else if (val.compareToIgnoreCase("false") == 0) {
				return false;
			} else {
				return defaultValue;
			}
		} else {
			return defaultValue;
		}
	}
	
	//Http handler
	public static class ConfigUpdateHandler extends FSHttpHandler {
		/**
		 * The instance whose replaceLocalConfigFile runs after a successful download.
		 */
		private FSConfig config = null;
		
		public ConfigUpdateHandler(FSConfig config) {
			this.config = config;
		}
		
		@Override
		public void onError(FSHttpRequest req, String err) {
			// The error, failure and retry callbacks only log. Because update stored the timestamp
			// beforehand, no new attempt is made until the interval passes.
			FSLogger.getInstance().loge(FSLogger.LT.CONFIG_UPDATE, 
					new StringBuilder().append("configure update: ").append(req.getUrlString())
						.append(" failed, error: ").append(FSString.wrap(err)).toString());
		}
		
		@Override
		public void onFailed(FSHttpRequest req, FSHttpResponse resp) {
			FSLogger.getInstance().logf(FSLogger.LT.CONFIG_UPDATE,
					new StringBuilder().append("configure update: ").append(req.getUrlString())
							.append(" failed, time used: ").append(resp.getTimeUsed()).append("ms")
							.append(", error: ").append(FSString.wrap(resp.getMsg()))
							.toString());
		}
		
		@Override
		public void onRetry(FSHttpRequest req, String reason) {
			FSLogger.getInstance().logi(FSLogger.LT.CONFIG_UPDATE,
					new StringBuilder().append("configure update: ").append(req.getUrlString())
							.append(" retry, reason: ").append(FSString.wrap(reason))
							.toString());
		}

		@Override
		public void onSuccess(FSHttpRequest req, FSHttpResponse resp) {
			try {
				// The download succeeded, so the log entry is written with logs even if the swap
				// throws; in that case the exception message is added to it.
				this.config.replaceLocalConfigFile(resp.getLocalFile());
				
				FSLogger.getInstance().logs(FSLogger.LT.CONFIG_UPDATE, 
						new StringBuilder().append("configure update: ").append(req.getUrlString())
							.append(" success, time used: ").append(resp.getTimeUsed()).append("ms")
						.toString());
			} catch (Exception e) {
				FSLogger.getInstance().logs(FSLogger.LT.CONFIG_UPDATE, 
						new StringBuilder().append("configure update: ").append(req.getUrlString())						
							.append(" success, time used: ").append(resp.getTimeUsed()).append("ms")
							.append(", error: ").append(FSString.wrap(e.getMessage()))
						.toString());
			}
		}
	}
}
