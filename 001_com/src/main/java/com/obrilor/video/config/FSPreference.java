/*
 * Keeps every app setting in one private SharedPreferences file, with each entry's key and string
 * default declared once in the PrefID enum. Typed getters parse that default into the requested
 * type and return it when the key is absent. Typed setters write one key and commit at once. init
 * must run with a Context before any get or put, since both use the handle it creates. update
 * fetches a server strategy through FSDas and, on success, overwrites the uc and the default play
 * and download definitions.
 */
package com.obrilor.video.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.obrilor.video.das.FSDas;
import com.obrilor.video.das.FSDasReq;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.entity.FSCRStrategyEntity;
import com.obrilor.video.exception.FSDasException;
import com.obrilor.video.logger.FSLogcat;

/**
 * 配置,偏好设置信息的存&取管理
 * 
 * 配置文件名,务必在类FSPreference有且只声明一处
 */

public class FSPreference {
	private final String TAG = "FSPreference";
	
    /**
     * 偏好文件名
     */
    private static final String PREF_OBRILOR = "obrilor";

    /**
     * Null until init runs; any get or put before that throws NullPointerException.
     */
    private SharedPreferences sp = null;


    /**
     * 请在此处声明所有偏好文件内容项
     * 请在此处声明所有偏好文件内容项
     * 请在此处声明所有偏好文件内容项
     */
    public enum PrefID {
        /**
         * 网卡地址,默认'000000000000'
         */
        PREF_MAC("pref_mac", "000000000000"),

        /**
         * 程序工作的路径,默认''
         */
        PREF_WORK_DIR("pref_work_dir", ""),

        /**
         * 程序媒体目录的路径,默认''
         */
        PREF_MEDIA_DIR("pref_media_dir", ""),

        /**
         * 配置文件上次更新时间戳,默认'0'
         */
        PREF_CONFIG_LAST_UPDATE_TIME("pref_config_last_update_time", "0"),

        /**
         * 缓存策略上次更新时间戳,默认'0'
         */
        PREF_CACHE_RULES_LAST_UPDATE_TIME("pref_cache_rules_last_update_time", "0"),

        /**
         * 是否接收推送,默认'true'
         */
        PREF_RECEIVE_PUSH("pref_receive_push", "true"),

        /**
         * 是否接收桌面右侧推送,默认'true'
         */
        PREF_RECEIVE_DESKTOP("pref_receive_desktop", "true"),

        /**
         * 是否只在wifi环境下下载,默认'true'
         */
        PREF_DOWNLOAD_ONLY_UNDER_WIFI("pref_download_only_under_wifi", "true"),

        /**
         * 指定同时下载影片的个数,默认'3'
         */
        PREF_NUM_OF_DOWNLOAD_MEANWHILE("pref_num_of_download_meanwhile", "3"),

        /**
         * 下载的存储路径,默认'SD卡'
         */
        PREF_PATH_OF_DOWNLOAD("pref_path_of_download", "SD卡"),

        /**
         * 下载时优先选择的清晰度,默认'流畅'
         */
        PREF_PRIOR_CODERATE_WHEN_DOWNLOAD("pref_prior_coderate_when_download", "流畅"),

        /**
         * 用户是否已登录,默认'false'
         */
        PREF_USER_IS_LOGINED("pref_user_is_logined", "false"),
        
        /**
         * 用户ID,默认''
         */
        PREF_USER_ID("pref_user_id", ""),

        /**
         * 用户名,默认''
         */
        PREF_USER_NAME("pref_user_name", ""),

        /**
         * 用户头像,默认''
         */
        PREF_USER_ICON("pref_user_icon", ""),

        /**
         * 用户token,默认''
         */
        PREF_USER_TOKEN("pref_user_token", ""),
        /**
		 * 用户登陆第三方平台方式
		 */
        //用户登陆的平台方式,默认""
        PREF_USER_LOGIN_PLATTYPE("pref_user_login_plattype", ""),
        /**
         * 搜索历史,默认''
         */
        PREF_SEARCH_HISTORY("pref_search_history", ""),

        /**
         * 新手引导标记,默认'0'
         */
        PREF_GUIDE_MARK("pref_guide_mark", "0"),
        
        PREF_PLAYER_FL_SCRN_GUIDER(	"player_fl_scrn_guider", "false"),
        
        /**
         * 更新的相关信息
         */
        PREF_UPDATE_INFO("pref_update_info", ""),
        
        /**
		 * 是否已升级媒体文件存储路径
		 */
		PREF_UPGRADE_MEDIA_PATH("pref_upgrade_mediapath", "false"),
		
		/**
		 * 是否已升级数据库
		 */
		PREF_UPGRADE_DATABASE("pref_upgrade_database", "false"),
		
		/**
		 * 是否已升级pad端p2proot路径
		 */
		PREF_UPGRADE_PAD_P2PROOT_PATH_DONE("pref_upgrade_pad_p2proot_path_done", "false"),
		
		/**
		 * 上次取消更新的时间
		 */
		PREF_UPDATE_CANCEL_LAST_TIME("pref_update_cancel_last_time", "0"),
		
		/**
		 * 是否存在更新
		 */
		PREF_UPDATE_IS_HAVE("pref_update_is_have", "false"),
		
		/**
         * uc,默认'99'
         */
        PREF_UC("pref_uc", "99"),
        /**
         * 播放时的默认清晰度,默认'sd'
         */
        PREF_PLAY_DEFAULT_DEFINITION("pref_play_default_definition", "sd"),
        /**
         * 下载时的默认清晰度,默认'sd'
         */
        PREF_DOWNLOAD_DEFAULT_DEFINITION("pref_download_default_definition", "sd"),
        /**
        * 上次查询收藏更新的时间(毫秒)
        */
        PREF_FAVORITE_UPDATE_LAST_CHECK_TIME("pre_favorite_update_last_check_time", "0"),

        /**
         * 广告配置更新时间,默认'0'
         */
        PREF_AD_CONFIG_UPDATE_TM("pref_ad_config_update_tm", "0"),

        /**
         * 启动页广告地址
         */
        PREF_AD_LAUNCH("pref_ad_launch", "http://pub.ads.example/interface/deliver?ap=ape_lp_v1&deliver_ver=v1"),
        
        /**
         * 新手引导广告地址
         */
        PREF_AD_GUIDE("pref_ad_guide", "http://pub.ads.example/interface/deliver?ap=ape_gp_v1&deliver_ver=v1"),
        
        /**
         * 图标广告地址
         */
        PREF_AD_ICON("pref_ad_icon", "http://pub.ads.example/interface/deliver?ap=ape_icon_v1&deliver_ver=v1"),

        /**
         * 聚焦图广告地址
         */
        PREF_AD_FOCUS_IMG("pref_ad_focus_img", "http://pub.ads.example/interface/deliver?ap=ape_fpf_v1&deliver_ver=v1"),
        
        /**
         * 聚焦视频广告地址
         */
        PREF_AD_FOCUS_VIDEO("pref_ad_focus_video", "http://pub.ads.example/interface/deliver?ap=ape_fpv_v1&deliver_ver=v1"),

        /**
         * 在线贴片广告地址
         */
        PREF_AD_ONLINE_PREROLL("pref_ad_online_preroll", "http://pub.ads.example/interface/deliver?ap=ape_opr_v1&deliver_ver=v1"),
        
        /**
         * 本地贴片广告地址
         */
        PREF_AD_LOCAL_PREROLL("pref_ad_local_preroll", "http://pub.ads.example/interface/deliver?ap=ape_lpr_v1&deliver_ver=v1"),
        
        /**
         * 在线暂停广告地址
         */
        PREF_AD_ONLINE_PAUSE("pref_ad_online_pause", "http://pub.ads.example/interface/deliver?ap=ape_ops_v1&deliver_ver=v1"),
        
        /**
         * 本地暂停广告地址
         */
        PREF_AD_LOCAL_PAUSE("pref_ad_local_pause", "http://pub.ads.example/interface/deliver?ap=ape_lps_v1&deliver_ver=v1"),
        
        /**
         * 信息流广告地址
         */
        PREF_AD_FEED("frontpage_feed_ad", "http://pub.ads.example/interface/deliver?ap=ape_fpd_v1&deliver_ver=v1"),
        
        /**
         * 播放页广告预加载地址
         */
        PREF_AD_PRELOAD_URL("pref_ad_preload_url", "http://pub.ads.example/interface/materials?ap=ape_opr_v1|ape_lpr_v1&client=aphone"),
        
        /**
         * 监测SDK配置地址
         */
        PREF_AD_MMA_URL("pre_ad_mma_url", "http://content.ads.example/home/app/sdkconfig.xml"),
        
        /**
         * apd启动页广告地址
         */
    	PREF_AD_APD_LAUNCH("pref_ad_apd_launch", "http://pub.ads.example/interface/deliver?ap=apd_lp_v1&deliver_ver=v1"),

    	/**
    	 * apd在线贴片广告地址
    	 */
    	PREF_AD_APD_ONLINE_PREROLL("pref_ad_apd_online_preroll", "http://pub.ads.example/interface/deliver?ap=apd_opr_v1&deliver_ver=v1"),
    	
    	/**
         * apd本地贴片广告地址
         */
    	PREF_AD_APD_LOCAL_PREROLL("pref_ad_apd_local_preroll", "http://pub.ads.example/interface/deliver?ap=apd_lpr_v1&deliver_ver=v1"),
    	
    	/**
         *是否扫描完成
         */
    	PREF_LOCAL_VIDEO_HAS_SCANED("pref_local_video_has_scaned", "false"),
    	
        /**
        * 点播放是否已显示提示
         */
    	PREF_CAN_PLAY_HAS_TIP("pref_can_play_tip", "false");
    	
    	
    	
        /**
         * The stored entry name is this string, not the constant's name, so renaming a constant
         * keeps saved values while changing the string abandons them.
         */
        private String key;
        /**
         * Defaults are kept as strings and parsed by whichever typed getter is used, so each must
         * fit that type: getInt on an entry defaulting to "" throws NumberFormatException.
         */
        private String defaultValue;

        private PrefID(String key, String defaultValue) {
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

    /**
     * Created lazily by getInstance; calling init once on this object makes the file available to
     * all callers.
     */
    private static FSPreference instance = null;

    public static FSPreference getInstance() {
        if (instance == null) {
            instance = new FSPreference();
        }
        return instance;
    }

    /**
     * All entries live in one private preferences file named by PREF_OBRILOR.
     */
    public void init(Context context) {
        sp = context
                .getSharedPreferences(PREF_OBRILOR, Context.MODE_PRIVATE);
    }

    /**
     * Results arrive through the FSHandler callbacks, which get this instance as obj. An
     * FSDasException while issuing the request is printed and otherwise ignored.
     */
    public void update() {
        try {
            FSDas.getInstance().get(FSDasReq.PO_INIT, null, new FSHandler(this) {
                @Override
                public void onSuccess(SResp sresp) {
                    try {
                        FSPreference pref = (FSPreference) this.obj;
                        // The response entity is cast to FSCRStrategyEntity; a failed cast or any
                        // other error in this block is only logged.
                        FSCRStrategyEntity entity = (FSCRStrategyEntity) sresp.getEntity();
                        // Each field is written only when the response carries it, so a partial
                        // response leaves the others as they were; e.g. a null uc keeps the last
                        // saved uc or the default "99".
                        if (entity.getUc() != null) {
                            pref.putString(PrefID.PREF_UC, entity.getUc());
                        }
                        if (entity.getPlay() != null) {
                            pref.putString(PrefID.PREF_PLAY_DEFAULT_DEFINITION, entity.getPlay());
                        }
                        if (entity.getDownload() != null) {
                            pref.putString(PrefID.PREF_DOWNLOAD_DEFAULT_DEFINITION, entity.getDownload());
                        }
                    } catch (Exception e) {
                        FSLogcat.e(TAG, e.getMessage());
                    }
                }

                @Override
                public void onFailed(EResp eresp) {
                    // On failure the error is only logged and stored values stay unchanged.
                    FSLogcat.e(TAG, eresp.getErrMsg());
                }
            });
        } catch (FSDasException e) {
            e.printStackTrace();
        }
    }

    /**
     * The default is parsed on every call, even when the key exists; e.g.
     * PREF_NUM_OF_DOWNLOAD_MEANWHILE returns 3 until a value is put. Reading a key stored as
     * another type throws ClassCastException, so each key must always be put and read with one
     * type.
     */
    public int getInt(PrefID id) {
        return sp.getInt(id.getKey(), Integer.parseInt(id.getDefaultValue()));
    }

    /**
     * Suited to timestamp entries such as PREF_CONFIG_LAST_UPDATE_TIME, whose "0" default parses
     * to 0L.
     */
    public long getLong(PrefID id) {
        return sp.getLong(id.getKey(), Long.parseLong(id.getDefaultValue()));
    }

    public float getFloat(PrefID id) {
        return sp.getFloat(id.getKey(), Float.parseFloat(id.getDefaultValue()));
    }

    /**
     * The only getter that parses nothing, so it works for any entry stored with putString,
     * including those whose default is "" or free text.
     */
    public String getString(PrefID id) {
        return sp.getString(id.getKey(), id.getDefaultValue());
    }

    /**
     * Boolean.parseBoolean gives true only for "true" in any letter case, so the "false" defaults
     * and any other text read as false.
     */
    public boolean getBoolean(PrefID id) {
        return sp.getBoolean(id.getKey(),
                Boolean.parseBoolean(id.getDefaultValue()));
    }

    /**
     * Each setter opens its own editor and commits synchronously, so the value is written when the
     * call returns; the boolean result of commit is not passed back to the caller.
     */
    public void putInt(PrefID id, int value) {
        Editor editor = sp.edit();
        editor.putInt(id.getKey(), value);
        editor.commit();
    }

    public void putLong(PrefID id, long value) {
        Editor editor = sp.edit();
        editor.putLong(id.getKey(), value);
        editor.commit();
    }

    public void putFloat(PrefID id, float value) {
        Editor editor = sp.edit();
        editor.putFloat(id.getKey(), value);
        editor.commit();
    }

    /**
     * FSDirMgmt stores its chosen work and media paths through this method.
     */
    public void putString(PrefID id, String value) {
        Editor editor = sp.edit();
        editor.putString(id.getKey(), value);
        editor.commit();
    }

    public void putBoolean(PrefID id, boolean value) {
        Editor editor = sp.edit();
        editor.putBoolean(id.getKey(), value);
        editor.commit();
    }
}
