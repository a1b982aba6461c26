/*
 * Defines the public face of the ad component: slot identifiers, media categories tied to
 * FSDirMgmt work directories, a lazily created singleton, and a helper that sorts a file extension
 * into a media category. Callers get the shared object from getInstance, which always builds an
 * FSAdImpl, and use its abstract operations to load strategies, materials and APKs. Strategy and
 * material results come back through the FSAdCallBack types. getAdType stands apart from the
 * instance and needs no initialization, since its lookup table is filled when the class loads.
 */
package com.obrilor.video.ad;

import android.content.Context;

import com.obrilor.http.FSHttpParams;
import com.obrilor.video.config.FSDirMgmt;
import com.obrilor.video.init.FSAppInfo;
import com.obrilor.video.logger.FSLogcat;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 广告组件对外API
 */
public abstract class FSAd {
    private static final String TAG = "FSAd";

    /**
     * 广告位类型
     */
    public static enum Ad {
        /**
         * 启动图
         */
        AD_LAUNCH("launch_pic_ad"),
        /**
         * 引导图
         */
        AD_GUIDE("guide_pic_ad"),
        /**
         * 图标
         */
        AD_ICON("icon_ad"),
        /**
         * 首页焦点图
         */
        AD_FOCUS_IMG("frontpage_focus_ad"),
        /**
         * 首页焦点视频
         */
        AD_FOCUS_VIDEO("frontpage_video_ad"),
        /**
         * 线上播片前贴
         */
        AD_ONLINE_PREROLL("online_preroll_ad"),
        /**
         * 本地播片前贴
         */
        AD_LOCAL_PREROLL("local_preroll_ad"),
        /**
         * 线上播片暂停
         */
        AD_ONLINE_PAUSE("online_pause_ad"),
        /**
         * 本地播片暂停
         */
        AD_LOCAL_PAUSE("local_pause_ad"),
        /**
         * 信息流
         */
        AD_FEED("frontpage_feed_ad"),
        /**
         * 预加载素材
         */
        AD_PRELOAD_MATERIAL("ad_preload_material"),
        /**
         * APD启动图
         */
        AD_APD_LAUNCH("apd_launch_pic_ad"),
        /**
         * APD线上播片前贴
         */
        AD_APD_ONLINE_PREROLL("apd_online_preroll_ad"),
        /**
         * APD本地播片前贴
         */
        AD_APD_LOCAL_PREROLL("apd_local_preroll_ad");

        /**
         * Wire key of the slot, fixed per constant when the enum is initialized and returned
         * unchanged by getAds.
         */
        private String ads;

        private Ad(String ads) {
            this.ads = ads;
        }

        public String getAds() {
            return ads;
        }
    }

    /**
     * Pairs each media category with a work directory, so the category that getAdType returns also
     * selects a directory through getDir.
     */
    public static enum Type {
        IMG("img", FSDirMgmt.WorkDir.AD_IMG),
        VIDEO("video", FSDirMgmt.WorkDir.AD_VIDEO),
        OTHER("other", FSDirMgmt.WorkDir.AD_OTHER);

        private String name;
        private FSDirMgmt.WorkDir dir;

        private Type(String name, FSDirMgmt.WorkDir dir) {
            this.name = name;
            this.dir = dir;
        }

        public String getName() {
            return name;
        }

        public FSDirMgmt.WorkDir getDir() {
            return dir;
        }
    }

    /**
     * Null until the first getInstance call; after that it holds the only instance that method
     * hands out.
     */
    private static FSAd instance = null;

    /**
     * Creates the FSAdImpl on the first call and returns that same object on every later call;
     * there is no locking around the null check.
     */
    public static FSAd getInstance() {
        if (instance == null) {
            instance = new FSAdImpl();
        }

        return instance;
    }

	/**
	 * 组件初始化
	 * 需要提供给广告组件运行所需的Context和FSAppInfo
	 */
	public abstract void init(Context context, FSAppInfo appInfo);

	/**
	 * 同步预加载所有广告
	 */
	public abstract void syncPreloadAds();

	/**
	 * 向广告接入层加载广告策略
	 */
	public abstract void loadStrategy(Ad ad, FSHttpParams params, FSAdCallBack.OnLoadStrategy callback);

	/**
	 * 选择单个素材请求广告
	 */
	public abstract void loadMaterial(Type adType, String url, FSAdCallBack.OnLoadMaterial onLoadMaterial);

	/**
	 * 加载APK
	 */
	public abstract void loadApk(String remoteApk, String title, boolean allowedMeteredNetwork);

	/**
	 * 销毁广告组件，释放相关资源
	 */
	public abstract void destroy();

    /**
     * 获取素材多媒体类型 - 图片/视频
     */
    private static Map<String, Type> typeFormats = new HashMap<String, Type>();
    static {
        // Keys are lowercase because getAdType lowercases its input before the lookup; only these
        // four extensions map to IMG or VIDEO, and anything else falls through to OTHER.
        typeFormats.put("jpg", Type.IMG);
        typeFormats.put("png", Type.IMG);
        typeFormats.put("bmp", Type.IMG);
        typeFormats.put("mp4", Type.VIDEO);
    }

    /**
     * Example: "PNG" becomes "png" and gives IMG, "Mp4" gives VIDEO, "gif" is not a key and gives
     * OTHER; a null format throws inside the try and also ends as OTHER.
     */
    public static Type getAdType(String format) {
        try {
            format = format.toLowerCase(Locale.getDefault());
            return typeFormats.containsKey(format) ? typeFormats.get(format) : Type.OTHER;
        } catch (Exception e) {
            // After this log line the method falls through to the OTHER return below, so it never
            // throws to the caller.
            FSLogcat.e(TAG, e.getMessage());
        }

        return Type.OTHER;
    }
}
