/*
 * Fetches the ad configuration, builds ad request URLs, downloads ad material files into a local
 * cache and preloads a queue of materials. init runs three steps in order. syncAdConfig stores one
 * request URL per ad slot in preferences, preparePublicParams fills the shared publicParams, and
 * syncPreloadAds asks for the preload list. getBaseUrl joins a stored slot URL with the user id
 * and publicParams, so its query string is complete only after preparePublicParams has run.
 * loadMaterial names cached files by the SHA-1 of the material URL, and OnPreloadMaterial chains
 * loadMaterial calls through the rest of the preload list one download at a time.
 */
package com.obrilor.video.ad;

import android.content.Context;

import com.obrilor.http.FSHttp;
import com.obrilor.http.FSHttpHandler;
import com.obrilor.http.FSHttpParams;
import com.obrilor.http.FSHttpRequest;
import com.obrilor.http.FSHttpResponse;
import com.obrilor.video.apk.FSApk;
import com.obrilor.video.config.FSApp;
import com.obrilor.video.config.FSConfig;
import com.obrilor.video.config.FSDirMgmt;
import com.obrilor.video.config.FSPreference;
import com.obrilor.video.das.FSDas;
import com.obrilor.video.das.FSDasReq;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.entity.FSAdConfigEntity;
import com.obrilor.video.entity.FSAdEntity;
import com.obrilor.video.entity.FSAdPreloadEntity;
import com.obrilor.video.init.FSAppInfo;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.logger.FSLogger;
import com.obrilor.video.util.FSDevice;
import com.obrilor.video.util.FSDigest;
import com.obrilor.video.util.FSDir;
import com.obrilor.video.util.FSScreen;
import com.obrilor.video.util.FSString;

import java.io.File;
import java.util.List;

/**
 * Concrete FSAd that reads and writes its state through the FSPreference and FSConfig singletons;
 * the only instance state is publicParams.
 */
public class FSAdImpl extends FSAd {

    private static final String TAG = "FSADImpl";

    /**
     * Device and app fields appended to every URL that getBaseUrl builds. It stays empty until
     * init has called preparePublicParams, so URLs built earlier carry only the uid.
     */
    private FSHttpParams publicParams = new FSHttpParams();

    @Override
    public void init(Context ctx, FSAppInfo appInfo) {

        // preparePublicParams has no try of its own, so an exception there skips syncPreloadAds
        // and can leave publicParams partly filled; syncAdConfig and syncPreloadAds catch their
        // own errors.
        try {

            //adconfig
            syncAdConfig(appInfo);

            //public params
            preparePublicParams(ctx, appInfo);

            //ad preload. do not care whether it is finished
            syncPreloadAds();

        } catch (Exception e) {

            FSLogcat.e(TAG, e.getMessage());
        }
    }

    private String getBaseUrl(Ad ads) {

        String baseUrl = "";

        switch (ads) {

            case AD_LAUNCH:
                baseUrl = FSPreference.getInstance().getString(FSPreference.PrefID.PREF_AD_LAUNCH);
                break;

            case AD_GUIDE:
                baseUrl = FSPreference.getInstance().getString(FSPreference.PrefID.PREF_AD_GUIDE);
                break;

            case AD_ICON:
                baseUrl = FSPreference.getInstance().getString(FSPreference.PrefID.PREF_AD_ICON);
                break;

            case AD_FOCUS_IMG:
                baseUrl = FSPreference.getInstance().getString(FSPreference.PrefID.PREF_AD_FOCUS_IMG);
                break;

            case AD_FOCUS_VIDEO:
                baseUrl = FSPreference.getInstance().getString(FSPreference.PrefID.PREF_AD_FOCUS_VIDEO);
                break;

            case AD_ONLINE_PREROLL:
                baseUrl = FSPreference.getInstance().getString(FSPreference.PrefID.PREF_AD_ONLINE_PREROLL);
                break;

            case AD_LOCAL_PREROLL:
                baseUrl = FSPreference.getInstance().getString(FSPreference.PrefID.PREF_AD_LOCAL_PREROLL);
                break;

            case AD_ONLINE_PAUSE:
                baseUrl = FSPreference.getInstance().getString(FSPreference.PrefID.PREF_AD_ONLINE_PAUSE);
                break;

            case AD_LOCAL_PAUSE:
                baseUrl = FSPreference.getInstance().getString(FSPreference.PrefID.PREF_AD_LOCAL_PAUSE);
                break;

            case AD_FEED:
                baseUrl = FSPreference.getInstance().getString(FSPreference.PrefID.PREF_AD_FEED);
                break;

            case AD_PRELOAD_MATERIAL:
                baseUrl = FSPreference.getInstance().getString(FSPreference.PrefID.PREF_AD_PRELOAD_URL);
                break;

            case AD_APD_LAUNCH:

                baseUrl = FSPreference.getInstance().getString(FSPreference.PrefID.PREF_AD_APD_LAUNCH);
                break;

            case AD_APD_ONLINE_PREROLL:

                baseUrl = FSPreference.getInstance().getString(FSPreference.PrefID.PREF_AD_APD_ONLINE_PREROLL);
                break;

            case AD_APD_LOCAL_PREROLL:

                baseUrl = FSPreference.getInstance().getString(FSPreference.PrefID.PREF_AD_APD_LOCAL_PREROLL);
                break;

            // A slot without a case keeps the empty base, so the result is only the "?uid=..."
            // query string.
            default:
                break;
        }

        try {

            // The uid goes first, and mergeToEnd appends the shared public params after it.
            FSHttpParams params = FSHttpParams
                    .newParams()
                    .put("uid", FSPreference.getInstance().getString(FSPreference.PrefID.PREF_USER_ID))
                    .mergeToEnd(publicParams);

            // The separator depends on whether the stored URL already has a query string, so both
            // forms give a valid query.
            if (baseUrl.contains("?")) {

                baseUrl += "&" + params.encode();

            } else {

                baseUrl += "?" + params.encode();
            }

        } catch (Exception e) {

            // If building or encoding the params fails, the base URL is returned without the uid
            // and public params.
            FSLogcat.e(TAG, e.getMessage());
        }

        return baseUrl;
    }

    /**
     * Public entry point that restarts the preload chain, for example after init; any failure is
     * logged only.
     */
    @Override
    public void syncPreloadAds() {

        try {

            syncPreloadMaterials();

        } catch (Exception e) {

            FSLogcat.e(TAG, e.getMessage());
        }
    }

    /**
     * Requests the ad strategy for a slot and reports the first parsed FSAdEntity, or null for an
     * empty answer, to the callback.
     */
    @Override
    public void loadStrategy(Ad adId, FSHttpParams params, final FSAdCallBack.OnLoadStrategy callback) {

        String url = "";

        try {

            url = getBaseUrl(adId);
            if (params != null) {

                // getBaseUrl normally leaves a query string on the URL, so extra params are always
                // joined with "&".
                url += "&" + params.encode();
            }

            // The callback is passed into the handler and comes back as obj in onSuccess and
            // onFailed, which cast it back to OnLoadStrategy.
            FSDas.getInstance().get(url, FSAdEntity.class,
                    new FSHandler(callback, null) {

                        @Override
                        public void onSuccess(SResp sresp) {

                            FSAdCallBack.OnLoadStrategy callBack = (FSAdCallBack.OnLoadStrategy) obj;
                            try {

                                // The response entity is read as a list of FSAdEntity, and only
                                // its first element is passed on.
                                List<FSAdEntity> ads = (List<FSAdEntity>) sresp.getEntity();
                                if (ads != null && ads.size() > 0) {

                                    callBack.notifySuccess(ads.get(0));
                                    FSLogger.getInstance().logs(FSLogger.LT.AD_LOAD_STRATEGY,
                                            "load strategy: " + sresp.getUrl()
                                                    + " success"
                                                    + ", ad list size: " + ads.get(0).getAd_list().size()
                                                    + ", time used: " + sresp.getTimeUsed() + "ms"
                                    );

                                } else {

                                    // A null or empty list still counts as success, so callers of
                                    // notifySuccess must handle a null entity.
                                    callBack.notifySuccess(null);
                                    FSLogger.getInstance().logs(FSLogger.LT.AD_LOAD_STRATEGY,
                                            "load strategy: " + sresp.getUrl()
                                                    + " success"
                                                    + ", empty ad list"
                                                    + ", time used: " + sresp.getTimeUsed() + "ms"
                                    );
                                }

                            } catch (Exception e) {

                                // Any exception while handling the response, such as a failed
                                // cast, is turned into a failure with the exception message.
                                callBack.notifyFailed(FSString.wrap(e.getMessage()));
                                FSLogger.getInstance().logs(FSLogger.LT.AD_LOAD_STRATEGY,
                                        "load strategy: " + sresp.getUrl() + " success"
                                                + ", msg: " + FSString.wrap(e.getMessage())
                                                + "time used: " + sresp.getTimeUsed() + "ms"
                                );
                            }
                        }

                        @Override
                        public void onFailed(EResp eresp) {

                            // Request-level failures pass the server or transport error message
                            // straight through.
                            FSAdCallBack.OnLoadStrategy callBack = (FSAdCallBack.OnLoadStrategy) obj;
                            try {

                                callBack.notifyFailed(eresp.getErrMsg());
                                FSLogger.getInstance().logf(FSLogger.LT.AD_LOAD_STRATEGY,
                                        "load strategy: " + eresp.getUrl() + " failed"
                                                + ", msg: " + eresp.getErrMsg()
                                );

                            } catch (Exception e) {

                                callBack.notifyFailed(FSString.wrap(e.getMessage()));
                                FSLogger.getInstance().logf(FSLogger.LT.AD_LOAD_STRATEGY,
                                        "load strategy: " + eresp.getUrl() + " failed"
                                                + ", msg: " + FSString.wrap(e.getMessage())
                                );
                            }

                        }
                    }
            );

        } catch (Exception e) {

            // Reached when the request cannot be issued at all, for example while building the
            // URL; this uses the callback argument directly because there is no handler yet.
            callback.notifyFailed(FSString.wrap(e.getMessage()));
            FSLogger.getInstance().loge(FSLogger.LT.AD_LOAD_STRATEGY,
                    "load strategy: " + url
                            + " failed"
                            + ", msg: " + FSString.wrap(e.getMessage())
            );
        }
    }

    /**
     * Resolves a material URL to a local file. A file named "<sha1>.<type name>" in the type's
     * directory is a finished download and a cache hit. A bare "<sha1>" file is a download that
     * has not finished. Otherwise the download goes into the bare name and is renamed when it
     * completes.
     */
    @Override
    public void loadMaterial(Type type, String material, FSAdCallBack.OnLoadMaterial callback) {

        try {

            String urlSha1 = FSDigest.sha1(material);
            String dir = FSDirMgmt.getInstance().getPath(type.getDir());
            String fileName = urlSha1 + "." + type.getName();

            // The directory is created before any existence check, so the checks and the download
            // target a path that exists.
            FSDir.createDirs(dir);
            File f = new File(dir + "/" + fileName);
            if (f.exists()) {

                // A cache hit reports the absolute path with a time used of 0, and no request is
                // made.
                callback.notifySuccess(new FSAdCallBack.OnLoadMaterial.SLMResp(material, f.getAbsolutePath(), 0));
                FSLogger.getInstance().logs(FSLogger.LT.AD_LOAD_MATERIAL,
                        "success: load material: " + material + ". msg: cache found.");
                return;
            }

            // The bare SHA-1 name is the in-progress file; while it exists, the call fails rather
            // than start a second download to the same path.
            f = new File(dir + "/" + urlSha1);
            if (f.exists()) {

                callback.notifyFailed(new FSAdCallBack.OnLoadMaterial.ELMResp(material, "download not completed.", 0));
                FSLogger.getInstance().logf(FSLogger.LT.AD_LOAD_MATERIAL,
                        "failed: load material: " + material + ". msg: download not completed.");
                return;
            }

            // The download writes to dir/urlSha1. The handler carries {type, callback} as obj, so
            // the callbacks can recover both without capturing locals.
            FSHttp.defaultHttpClient().get(material, dir, urlSha1, false,
                    new FSHttpHandler(new Object[]{type, callback}) {

                        @Override
                        public void onSuccess(FSHttpRequest req, FSHttpResponse resp) {

                            try {

                                Object[] args = (Object[]) obj;

                                // Renaming the finished file to add the type extension is what
                                // later calls see as a cache hit.
                                File tmpFile = new File(resp.getLocalFile());
                                File f = new File(resp.getLocalFile() + "." + ((Type) args[0]).getName());
                                tmpFile.renameTo(f);
                                // Success is judged by whether the renamed file exists, not by the
                                // value renameTo returns.
                                if (!f.exists()) {

                                    throw new Exception("get material failed.");
                                }

                                ((FSAdCallBack.OnLoadMaterial) args[1]).notifySuccess(
                                        new FSAdCallBack.OnLoadMaterial.SLMResp(req.getUrlString(), f.getAbsolutePath(), resp.getTimeUsed())
                                );
                                FSLogger.getInstance().logs(FSLogger.LT.AD_LOAD_MATERIAL,
                                        "success: load material: " + req.getUrlString()
                                                + ", time used: " + resp.getTimeUsed() + "ms"
                                );

                            } catch (Exception e) {

                                // On any exception while finishing, the callback gets the
                                // exception message and the response's time used.
                                Object[] args = (Object[]) obj;
                                ((FSAdCallBack.OnLoadMaterial) args[1]).notifyFailed(
                                        new FSAdCallBack.OnLoadMaterial.ELMResp(req.getUrlString(), FSString.wrap(e.getMessage()), resp.getTimeUsed())
                                );
                                FSLogger.getInstance().logf(FSLogger.LT.AD_LOAD_MATERIAL,
                                        "load material: " + req.getUrlString()
                                                + " failed, msg: " + FSString.wrap(e.getMessage())
                                );
                            }
                        }

                        @Override
                        public void onError(FSHttpRequest req, String errMsg) {

                            // Transport errors report a time used of -1 because no response timing
                            // is available.
                            try {

                                // obj holds {type, callback}
                                ((FSAdCallBack.OnLoadMaterial) ((Object[]) obj)[1]).notifyFailed(
                                        new FSAdCallBack.OnLoadMaterial.ELMResp(req.getUrlString(), errMsg, -1)
                                );

                                FSLogger.getInstance().loge(FSLogger.LT.AD_LOAD_MATERIAL,
                                        "load material: " + req.getUrlString()
                                                + " failed, msg: " + errMsg
                                );

                            } catch (Exception e) {
                            }
                        }

                        // A response judged failed reports its message and timing; the bare
                        // temporary file is not removed here.
                        @Override
                        public void onFailed(FSHttpRequest req, FSHttpResponse resp) {

                            try {

                                ((FSAdCallBack.OnLoadMaterial) ((Object[]) obj)[1]).notifyFailed(
                                        new FSAdCallBack.OnLoadMaterial.ELMResp(
                                                req.getUrlString(), resp.getMsg(), resp.getTimeUsed()));

                                FSLogger.getInstance().logf(FSLogger.LT.AD_LOAD_MATERIAL,
                                        "load material: " + req.getUrlString()
                                                + " failed, msg: " + resp.getMsg()
                                );

                            } catch (Exception e) {
                            }
                        }

                        // Retries are only logged; the material callback is not notified until
                        // onSuccess, onFailed or onError runs.
                        @Override
                        public void onRetry(FSHttpRequest req, String reason) {

                            try {

                                FSLogger.getInstance().logf(FSLogger.LT.AD_LOAD_MATERIAL,
                                        "load material: " + req.getUrlString()
                                                + " failed, msg: " + reason
                                                + ", will retry later."
                                );

                            } catch (Exception e) {
                            }
                        }
                    }
            );

        } catch (Exception e) {

            // Covers failures before the request, such as hashing or directory lookup, and reports
            // a time used of -1.
            callback.notifyFailed(new FSAdCallBack.OnLoadMaterial.ELMResp(material, FSString.wrap(e.getMessage()), -1));

            FSLogger.getInstance().loge(FSLogger.LT.AD_LOAD_MATERIAL,
                    "load material: " + material
                            + " failed, msg: " + FSString.wrap(e.getMessage())
            );
        }
    }

    /**
     * Hands the APK download straight to FSApk; title and the metered-network flag are passed
     * through unchanged.
     */
    @Override
    public void loadApk(String remoteApk, String title, boolean allowedMeteredNetwork) {

        FSApk.getInstance().download(remoteApk, title, allowedMeteredNetwork);
        FSLogcat.d(TAG, "download apk: " + remoteApk);
    }

    /**
     * Has nothing to release: the only instance state is publicParams, and the pending handlers
     * are not tracked.
     */
    @Override
    public void destroy() {

    }

    //-----------------------------------------------------------------------------

    private void syncAdConfig(FSAppInfo appInfo) {

        // The config is fetched again only once at least the configured time limit has passed
        // since the last successful update.
        try {

            //check update condition
            long lastTM = FSPreference.getInstance().getLong(FSPreference.PrefID.PREF_AD_CONFIG_UPDATE_TM);
            // The config is fetched only when at least the configured limit has passed since the
            // stored time. Example: with a limit of 3600000 ms and a last update 1000 ms ago, 1000
            // < 3600000 and the method returns.
            if (System.currentTimeMillis() - lastTM
                    < FSConfig.getInstance().getLong(FSConfig.ConfigID.AD_CONFIG_UPDATE_TIME_LIMIT)) {

                //return for the time limit
                return;
            }

            // The config request names the client type, the file "<client>-aconfig", JSON format
            // and the app version.
            FSHttpParams params = FSHttpParams
                    .newParams()
                    .put("client", appInfo.getAppType().getName())
                    .put("file", appInfo.getAppType().getName() + "-aconfig")
                    .put("fmt", "json")
                    .put("ver", appInfo.getVersion());

            // The params are joined with "?", so the AD_CONFIG path must not already carry a query
            // string.
            String url = FSDasReq.AD_CONFIG.getPath() + "?" + params.encode();

            FSDas.getInstance().get(url, FSAdConfigEntity.class,
                    new FSHandler() {

                        @Override
                        public void onSuccess(SResp sresp) {

                            try {

                                // A null entity makes the first getter throw; the catch only logs
                                // it and the update time is not stored.
                                FSAdConfigEntity entity = (FSAdConfigEntity) sresp.getEntity();

                                // store every ad url the config provides
                                if (entity.getLaunch_pic_ad() != null) {
                                    // Each field is written only when present, so a config that
                                    // omits a slot keeps the URL stored earlier for it.
                                    FSPreference.getInstance().putString(
                                            FSPreference.PrefID
                                                    .PREF_AD_LAUNCH, entity.getLaunch_pic_ad()
                                    );
                                }

                                if (entity.getGuide_pic_ad() != null) {
                                    FSPreference.getInstance().putString(
                                            FSPreference.PrefID
                                                    .PREF_AD_GUIDE, entity.getGuide_pic_ad()
                                    );
                                }

                                if (entity.getIcon_ad() != null) {
                                    FSPreference.getInstance().putString(
                                            FSPreference.PrefID
                                                    .PREF_AD_ICON, entity.getIcon_ad()
                                    );
                                }

                                if (entity.getFrontpage_focus_ad() != null) {
                                    FSPreference.getInstance().putString(
                                            FSPreference.PrefID
                                                    .PREF_AD_FOCUS_IMG, entity.getFrontpage_focus_ad()
                                    );
                                }

                                if (entity.getFrontpage_video_ad() != null) {
                                    FSPreference.getInstance().putString(
                                            FSPreference.PrefID
                                                    .PREF_AD_FOCUS_VIDEO, entity.getFrontpage_video_ad()
                                    );
                                }

                                if (entity.getOnline_preroll_ad() != null) {
                                    FSPreference.getInstance().putString(
                                            FSPreference.PrefID
                                                    .PREF_AD_ONLINE_PREROLL, entity.getOnline_preroll_ad()
                                    );
                                }

                                if (entity.getOnline_pause_ad() != null) {
                                    FSPreference.getInstance().putString(
                                            FSPreference.PrefID
                                                    .PREF_AD_ONLINE_PAUSE, entity.getOnline_pause_ad()
                                    );
                                }

                                if (entity.getLocal_preroll_ad() != null) {
                                    FSPreference.getInstance().putString(
                                            FSPreference.PrefID
                                                    .PREF_AD_LOCAL_PREROLL, entity.getLocal_preroll_ad()
                                    );
                                }

                                if (entity.getLocal_pause_ad() != null) {
                                    FSPreference.getInstance().putString(
                                            FSPreference.PrefID
                                                    .PREF_AD_LOCAL_PAUSE, entity.getLocal_pause_ad()
                                    );
                                }

                                if (entity.getFrontpage_feed_ad() != null) {
                                    FSPreference.getInstance().putString(
                                            FSPreference.PrefID
                                                    .PREF_AD_FEED, entity.getFrontpage_feed_ad()
                                    );
                                }

                                // Stored for other readers; getBaseUrl has no slot that reads this
                                // key.
                                if (entity.getMma_config() != null) {
                                    FSPreference.getInstance().putString(
                                            FSPreference.PrefID
                                                    .PREF_AD_MMA_URL, entity.getMma_config()
                                    );
                                }

                                // This is the base URL that syncPreloadMaterials later reads
                                // through getBaseUrl(AD_PRELOAD_MATERIAL).
                                if (entity.getAd_preload_url() != null) {
                                    FSPreference.getInstance().putString(
                                            FSPreference.PrefID
                                                    .PREF_AD_PRELOAD_URL, entity.getAd_preload_url()
                                    );
                                }

                                if (entity.getApd_launch_pic_ad() != null) {
                                    FSPreference.getInstance().putString(
                                            FSPreference.PrefID
                                                    .PREF_AD_APD_LAUNCH, entity.getApd_launch_pic_ad()
                                    );
                                }

                                if (entity.getApd_online_preroll_ad() != null) {
                                    FSPreference.getInstance().putString(
                                            FSPreference.PrefID
                                                    .PREF_AD_APD_ONLINE_PREROLL, entity.getApd_online_preroll_ad()
                                    );
                                }

                                if (entity.getApd_local_preroll_ad() != null) {
                                    FSPreference.getInstance().putString(
                                            FSPreference.PrefID
                                                    .PREF_AD_APD_LOCAL_PREROLL, entity.getApd_local_preroll_ad()
                                    );
                                }

                                // The timestamp is written only after every field has been stored,
                                // so a failed or partial sync is tried again on the next init.
                                FSPreference.getInstance().putLong(FSPreference.PrefID.PREF_AD_CONFIG_UPDATE_TM,
                                        System.currentTimeMillis());
                            } catch (Exception e) {

                                FSLogcat.e(TAG, e.getMessage());
                            }
                        }

                        // A failed request is only logged and the timestamp stays as it was, so
                        // the rate limit does not delay the next attempt.
                        @Override
                        public void onFailed(EResp eResp) {

                            FSLogcat.e(TAG, eResp.getErrMsg());
                        }
                    }
            );

        } catch (Exception e) {

            FSLogcat.e(TAG, e.getMessage());
        }
    }

    /**
     * Fetches the preload material list and starts the first download; OnPreloadMaterial then
     * takes the remaining items one at a time.
     */
    private void syncPreloadMaterials() {

        try {

            final String url = getBaseUrl(Ad.AD_PRELOAD_MATERIAL);

            FSDas.getInstance().get(url, FSAdPreloadEntity.class, new FSHandler(this) {

                @Override
                public void onSuccess(SResp sresp) {

                    try {

                        FSLogger.getInstance().logs(FSLogger.LT.AD_LOAD_PRELOAD,
                                "ad preload config: " + sresp.getUrl()
                                        + " success, time used: "
                                        + sresp.getTimeUsed()
                        );

                        FSAdPreloadEntity preloadEntity = (FSAdPreloadEntity) sresp.getEntity();
                        if (preloadEntity != null) {

                            List<FSAdPreloadEntity.Material> materials = preloadEntity.getMaterial_list();
                            if (materials != null && materials.size() > 0) {

                                FSAdPreloadEntity.Material material = materials.get(0);
                                String adMaterialUrl = material.getUrl();
                                String type = "";

                                int pos = adMaterialUrl.lastIndexOf(".");
                                if (pos != -1) {

                                    type = adMaterialUrl.substring(pos + 1);
                                }

                                // The first item is removed before its download starts, so the
                                // list handed to OnPreloadMaterial holds only the items still to
                                // load.
                                materials.remove(0);
                                // The chain starts only on WiFi; on other networks nothing is
                                // downloaded and the rest of the list is dropped. preloadNext
                                // makes no network check, so a chain that has started keeps going.
                                if (FSApp.getInstance().getCurrentNetType()
                                        == FSApp.NetType.WIFI) {

                                    // The call goes through FSAd.getInstance() rather than this,
                                    // so the registered instance handles the download.
                                    FSAd.getInstance().loadMaterial(
                                            FSAd.getAdType(type),
                                            adMaterialUrl,
                                            new OnPreloadMaterial(materials)
                                    );
                                }
                            }
                        }

                    } catch (Exception e) {

                        // Exceptions while reading the list are logged as an error, even though
                        // the config request itself succeeded.
                        FSLogger.getInstance().loge(FSLogger.LT.AD_LOAD_PRELOAD,
                                "ad preload config: " + sresp.getUrl()
                                        + " success, time used: "
                                        + sresp.getTimeUsed()
                                        + ", exception: " + FSString.wrap(e.getMessage())
                        );

                        FSLogcat.e(TAG, e.getMessage());
                    }
                }

                @Override
                public void onFailed(EResp eresp) {

                    FSLogger.getInstance().logf(FSLogger.LT.AD_LOAD_PRELOAD,
                            "ad preload config: " + eresp.getUrl()
                            + " failed, msg: " + FSString.wrap(eresp.getErrMsg())
                    );

                    FSLogcat.e(TAG, eresp.getErrMsg());
                }
            });

        } catch (Exception e) {

            FSLogcat.e(TAG, e.getMessage());
        }
    }

    /**
     * Fills the shared params for getBaseUrl: device ids, app client and version, model, screen
     * size, channel, OS details and network access. idfa and ispirvated are sent empty, and access
     * is "1" on WiFi and "0" on any other network.
     */
    private void preparePublicParams(Context ctx, FSAppInfo appInfo) {

        publicParams.put("mac", FSApp.getInstance().getMac())
                .put("client", appInfo.getAppType().getName())
                .put("ver", appInfo.getVersion())
                .put("dev", FSDevice.OS.getModel())
                .put("screen", getScreen(ctx))
                .put("mchannel", FSConfig.getInstance().getString(FSConfig.ConfigID.CHANNEL_ID))
                .put("idfa", "")
                .put("aid", FSDevice.OS.getAndroidID(ctx))
                .put("fudid", FSApp.getInstance().getFudid())
                .put("os", "android")
                .put("osver", FSDevice.OS.getVersion())
                .put("imei", FSDevice.Dev.getDeviceID(ctx))
                .put("ispirvated", "")
                .put("access", FSDevice.Network.getType(ctx) == FSDevice.Network.Type.WIFI ? "1" : "0");

        // ptnr is added only when a partner is set, so requests without one carry no ptnr key at
        // all.
        if (FSApp.getInstance().getPartner() != null) {

            publicParams.put("ptnr", FSApp.getInstance().getPartner());
        }
    }

    /**
     * Puts the larger dimension first, so the value does not change with orientation. Example:
     * 1080 wide and 1920 high gives "1920*1080"; equal sides give width first.
     */
    private String getScreen(Context ctx) {

        //only width * height, larger side first
        int w = FSScreen.getScreenWidth(ctx);
        int h = FSScreen.getScreenHeight(ctx);
        if (h > w) {

            return h + "*" + w;

        } else {

            return w + "*" + h;
        }
    }

    /**
     * Material callback that walks a shared list of materials. Each finished download, successful
     * or failed, starts the next one, so downloads run one after another and stop when the list is
     * empty. Because it is an inner class, each instance is tied to an FSAdImpl.
     */
    public class OnPreloadMaterial extends FSAdCallBack.OnLoadMaterial {

        /**
         * The list passed in from syncPreloadMaterials is used and shrunk in place, one item per
         * download.
         */
        private List<FSAdPreloadEntity.Material> materials;

        public OnPreloadMaterial(List<FSAdPreloadEntity.Material> materials) {

            this.materials = materials;
        }

        /**
         * Takes and removes the head item, derives its type from the last dot as
         * syncPreloadMaterials does, and loads it with this same callback. Any Throwable is
         * swallowed, which ends the chain without a log entry.
         */
        private void preloadNext() {

            try {

                if (materials != null && materials.size() > 0) {

                    FSAdPreloadEntity.Material material = materials.get(0);
                    String adMaterialUrl = material.getUrl();
                    String type = "";

                    int pos = adMaterialUrl.lastIndexOf(".");
                    if (pos != -1) {

                        type = adMaterialUrl.substring(pos + 1);
                    }

                    materials.remove(0);
                    // Passing this keeps the same callback and list for every later step of the
                    // chain.
                    FSAd.getInstance().loadMaterial(FSAd.getAdType(type), adMaterialUrl, this);
                }

            } catch (Throwable e) {
            }
        }

        /**
         * A successful download is logged before the chain moves on.
         */
        @Override
        public void onSuccess(SLMResp resp) {

            try {

                FSLogger.getInstance().logs(FSLogger.LT.AD_LOAD_PRELOAD,
                        "ad preload material: " + resp.getUrl()
                                + " success, time used: "
                                + resp.getTimeUsed()
                );

                preloadNext();

            } catch (Throwable e) {
            }
        }

        /**
         * A failed download is logged but does not stop the chain; the next material is still
         * tried.
         */
        @Override
        public void onFailed(ELMResp resp) {

            try {

                FSLogger.getInstance().logf(FSLogger.LT.AD_LOAD_PRELOAD,
                        "ad preload material: " + resp.getUrl()
                                + " failed, time used: "
                                + resp.getTimeUsed()
                );

                preloadNext();

            } catch (Throwable e) {
            }
        }
    }
}
