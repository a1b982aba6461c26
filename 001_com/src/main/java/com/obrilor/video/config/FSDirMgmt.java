/*
 * Chooses and creates the app's two storage trees, each under ROOT_DIR on a chosen storage volume.
 * The work tree holds caches, ads, dumps, logs, config, game packages, updates and thumbnails, and
 * the media tree holds media. init sets ROOT_DIR from the app type. It then keeps each path saved
 * in FSPreference if that path is still writable, and otherwise selects a volume and saves the
 * result, before building every subfolder listed in the WorkDir and MediaDir enums. Callers get
 * ready paths through getPath, which recreates missing folders on each call, and clean queues a
 * CleanTask on FSExecutor that prunes old files from chosen work subfolders.
 */
package com.obrilor.video.config;

import android.content.Context;

import com.obrilor.video.fudid.FSAppType;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.logger.FSLogger;
import com.obrilor.video.task.FSExecutor;
import com.obrilor.video.task.FSTask;
import com.obrilor.video.util.FSDevice;
import com.obrilor.video.util.FSDevice.FileSystem.Volume;
import com.obrilor.video.util.FSDir;
import com.obrilor.video.util.FSString;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 管理程序的工作目录和媒体目录
 *
 */
public class FSDirMgmt {

    private final String TAG = "FSDirMgmt";

    /**
     * 顶层的root目录，init时根据应用类型确定，工作目录和媒体目录都在其下
     */
    private String ROOT_DIR = "/funshionxm";

    /**
     * 程序的工作目录
     */
    private String workDir = null;
    /**
     * 程序的媒体目录
     */
    private String mediaDir = null;

    /**
     * Created lazily by getInstance; all path state lives in this one shared object, so the
     * choices made by init are what every later getPath call sees.
     */
    private static FSDirMgmt instance = null;

    public static FSDirMgmt getInstance() {
        if (instance == null) {
            instance = new FSDirMgmt();
        }
        return instance;
    }

    /**
     * Returns true only when both paths were settled, but both creation calls run before that
     * check, so a partly failed init still builds folders under whatever path each field holds.
     */
    public boolean init(Context context,FSAppType appType) {
        // ROOT_DIR is set before the two init steps because both append it to the chosen volume
        // path, e.g. "/mnt/sdcard" + "/obrilor/pad" for APAD.
        ROOT_DIR = getRootDirByApp(appType);
        boolean _workDirOK = initWorkDir(context);
        boolean _mediaDirOK = initMediaDir(context);
        // Creation must follow both init steps because it builds under the workDir and mediaDir
        // fields those steps set.
        createWorkDirs();
        createMediaDirs();
        if (_workDirOK && _mediaDirOK) {
            return true;
        }
        return false;
    }

    /**
     * Maps the app type to the root appended under each volume. APAD gets "/obrilor/pad"; APHONE
     * and any other type get "/obrilor". A null appType makes the switch throw, and the catch
     * keeps "/obrilor".
     */
    private String getRootDirByApp(FSAppType appType){
        String rootDir = "/obrilor";
        try{
            switch (appType){
                case APHONE:
                    rootDir = "/obrilor";
                    break;
                case APAD:
                    rootDir = "/obrilor/pad";
                    break;
                default:
                    break;
            }
        }catch(Exception e){

        }
        return rootDir;
    }

    /**
     * Reruns path selection with the current ROOT_DIR but creates no folders; getPath creates them
     * on demand. Returns true only if both paths were settled.
     */
    public boolean initDirs(Context context) {
        boolean _workDirOK = initWorkDir(context);
        boolean _mediaDirOK = initMediaDir(context);
        if (_workDirOK && _mediaDirOK) {
            return true;
        }
        return false;
    }

    /**
     * Keeps the saved work path when it is non-empty and writable. Otherwise it asks selectWorkDir
     * for a volume, appends ROOT_DIR and saves the result at once, e.g. volume "/mnt/sdcard" gives
     * "/mnt/sdcard/obrilor". Returns false only when no volume is found, and then workDir keeps
     * the unusable saved value.
     */
    private boolean initWorkDir(Context context) {
        workDir = getWorkDir();

        // 程序初始化时，自动选择一个合适的workDir，写入参数配置文件
        if (workDir == null || workDir.equals("")
                || !FSDevice.FileSystem.isWritable(workDir)) {
            String deviceRootDir = selectWorkDir(context);
            if (deviceRootDir != null) {
                workDir = deviceRootDir + ROOT_DIR;
                saveWorkDir(workDir); // 成功选择一个workDir，立即保存参数
                FSLogger.getInstance().logd(FSLogger.LT.NORMAL,
                        "init with new selected work dir: " + workDir);
            } else {
                FSLogger.getInstance().logd(FSLogger.LT.NORMAL,
                        "fatal: init with new selected work dir failed");
                return false;
            }
        } else {
            FSLogger.getInstance().logd(FSLogger.LT.NORMAL,
                    "init with last selected work dir: " + workDir);
        }

        return true;
    }

    /**
     * Follows the same flow as initWorkDir, except that the new path is saved only when nothing
     * was stored before. If a stored path exists but is not writable, the replacement is used for
     * this run only and the stored value stays, so the next init checks it again.
     */
    private boolean initMediaDir(Context context) {
        mediaDir = getMediaDir();
        boolean dirNotSelected = mediaDir == null || mediaDir.equals("");

        // 程序初始化时，自动选择一个合适的mediaDir，写入参数配置文件
        if (dirNotSelected
                || !FSDevice.FileSystem.isWritable(mediaDir)) {

            String deviceRootDir = selectMediaDir(context);
            if (deviceRootDir != null) {
                mediaDir = deviceRootDir + ROOT_DIR;
                if (dirNotSelected) {
                    saveMediaDirPref(mediaDir); // 之前未选择过mediaDir，立即保存参数
                }
                FSLogger.getInstance().logd(FSLogger.LT.NORMAL,
                        "init with new selected media dir: " + mediaDir);
            } else {
                FSLogger.getInstance().logd(FSLogger.LT.NORMAL,
                        "fatal: init with new selected media dir failed");
                return false;
            }
        } else {
            FSLogger.getInstance().logd(FSLogger.LT.NORMAL,
                    "init with last selected media dir: " + mediaDir);
        }

        return true;
    }

    /**
     * 创建工作目录
     *
     * @return
     */
    private boolean createWorkDirs() {
        if (workDir == null) {
            return false;
        }
        FSDir.createDirs(workDir); // 创建主目录
        // Every enum path starts with '/', so plain concatenation gives full paths such as
        // "/mnt/sdcard/obrilor/cache/das"; ROOT's empty path makes its pass recreate the base
        // folder itself.
        for (WorkDir workDir : WorkDir.values()) {
            String dir = this.workDir + workDir.getPath();
            FSDir.createDirs(dir);
        }
        return true;
    }

    /**
     * 创建媒体目录
     *
     * @return
     */
    private boolean createMediaDirs() {
        if (mediaDir == null) {
            return false;
        }
        FSDir.createDirs(mediaDir); // 创建主目录
        // MediaDir holds only MEDIA, so this adds a single "/media" folder under the media root.
        for (MediaDir mediaDir : MediaDir.values()) {
            String dir = this.mediaDir + mediaDir.getPath();
            FSDir.createDirs(dir);
        }
        return true;
    }

    /**
     * Makes sure the base and the child folder exist on every call, e.g. workDir
     * "/mnt/sdcard/obrilor" with CACHE_IMG gives "/mnt/sdcard/obrilor/cache/img". Creation
     * failures are only logged and the path is still returned; while workDir is null the result is
     * an empty string.
     */
    public String getPath(WorkDir type) {
        String child = "";
        if (workDir != null) {
            boolean isDone = FSDir.createDirs(this.workDir);
            if (!isDone) {
                FSLogcat.e(TAG, "create work directory: " + workDir
                        + " failed!");
            }
            child = this.workDir + type.getPath();
            isDone = FSDir.createDirs(child);
            if (!isDone) {
                FSLogcat.e(TAG, "create directory: " + child + " failed!");
            }

        }
        return child;
    }

    /**
     * Media counterpart of getPath(WorkDir), with the same creation on every call, failures only
     * logged, and an empty string while mediaDir is null.
     */
    public String getPath(MediaDir type) {
        String child = "";
        if (mediaDir != null) {
            boolean isDone = FSDir.createDirs(this.mediaDir);
            if (!isDone) {
                FSLogcat.e(TAG, "create media directory: " + mediaDir
                        + " failed!");
            }
            child = this.mediaDir + type.getPath();
            isDone = FSDir.createDirs(child);
            if (!isDone) {
                FSLogcat.e(TAG, "create media directory: " + child
                        + " failed!");
            }
        }
        return child;
    }

    /**
     * When no path was ever stored, the PrefID default "" comes back, which initWorkDir treats as
     * unset.
     */
    private String getWorkDir() {
        return FSPreference.getInstance().getString(FSPreference.PrefID.PREF_WORK_DIR);
    }

    private void saveWorkDir(String workDir) {
        FSPreference.getInstance().putString(FSPreference.PrefID.PREF_WORK_DIR, workDir);
    }

    /**
     * Reads the preference, not the mediaDir field, so getMediaDirVolume reports the stored path
     * even when this run fell back to another media path.
     */
    private String getMediaDir() {
        return FSPreference.getInstance().getString(FSPreference.PrefID.PREF_MEDIA_DIR);
    }

    /**
     * 获取媒体目录的存储分区
     * 
     * @return
     */
    public String getMediaDirVolume() {
        // The volume is the stored path up to the last ROOT_DIR, e.g. "/mnt/sdcard/obrilor" gives
        // "/mnt/sdcard". An empty preference, or a path stored under a different root, gives "".
        String mediaDirPath = getMediaDir();
        int pos = mediaDirPath.lastIndexOf(ROOT_DIR);
        if (pos >= 0) {
            return mediaDirPath.substring(0, pos);
        } else {
            return "";
        }
    }

    /**
     * Writes the preference only; the mediaDir field and its folders are left to the caller.
     */
    private void saveMediaDirPref(String mediaDir) {
        FSPreference.getInstance().putString(FSPreference.PrefID.PREF_MEDIA_DIR, mediaDir);
    }

    /**
     * 保存强制选择的媒体目录
     * 
     * @param mediaDir
     * @return
     */
    public boolean saveMediaDir(String mediaDir) {
        // The argument is a volume path, e.g. "/mnt/sdcard2", and ROOT_DIR is appended to it.
        String dir = mediaDir + ROOT_DIR;
        FSDir.createDirs(dir);
        // Success is judged by whether the folder exists after the create attempt, not by the
        // return value of createDirs, so an already existing folder also passes.
        if (!FSDir.exist(dir)) {
            return false;
        } else {
            // Only on success are the field, the media subfolders and the preference updated; on
            // failure the previous media path stays in use.
            this.mediaDir = dir;
            createMediaDirs();
            FSPreference.getInstance().putString(FSPreference.PrefID.PREF_MEDIA_DIR,
                    this.mediaDir);
            return true;
        }
    }

    /**
     * 选择work目录，仅在初始化时调用
     * 
     * @param context
     * @return
     */
    private String selectWorkDir(Context context) {
        // 如果有外置SD卡，自动选择外置SD卡
        final Volume _external = FSDevice.FileSystem.getExternalStorage();
        // An external storage volume is returned at once, with no check of writability or free
        // space.
        if (_external != null) {
            return _external.getPath();
        }

        // 如果没有外置SD卡，自动选择可用空间最多的SDC
        Volume selectedSDC = null;

        // 没有挂载点，主动返回错误
        Volume[] sdcs = FSDevice.FileSystem.getVolumeList(context, ".*sdcard.*");
        if (sdcs == null) {
            return null;
        }

        // 有挂载点，从可写的卷中选择可用空间最多的sdc
        for (final Volume sdc : sdcs) {
            // A volume whose state is unknown has no free space to compare.
            if (sdc.getState() == null || !FSDevice.FileSystem.isWritable(sdc.getPath())) {
                continue;
            }

            // The first eligible volume seeds the pick, and later ones replace it only with
            // strictly more free space. So 2 GB then 5 GB picks the 5 GB volume, while 5 GB then 5
            // GB keeps the first.
            if (selectedSDC == null) {
                selectedSDC = sdc;
                continue;
            }

            if (sdc.getState().getAvailable() > selectedSDC.getState()
                    .getAvailable()) {
                selectedSDC = sdc;
            }
        }

        // 没有可写的卷，自动取应用存储的路径
        if (selectedSDC == null) {
            // With no writable sdcard volume, the app's own data directory is the fallback; if
            // that is null too, the method returns null and initWorkDir fails.
            selectedSDC = FSDevice.FileSystem.getAppDataDir(context);
        }

        return selectedSDC != null ? selectedSDC.getPath() : null;
    }

    /**
     * 选择媒体目录，仅在初始化时调用
     * 
     * @param context
     * @return
     */
    private String selectMediaDir(Context context) {
        Volume selectedSDC = null;

        // Candidates come from getValidVolumes, so the external volume, when present, must compete
        // on writability and free space here instead of winning outright as in selectWorkDir.
        List<Volume> sdcs = getValidVolumes(context);

        // 从可写的卷中选择可用空间最多的sdc
        for (final Volume sdc : sdcs) {
            if (!FSDevice.FileSystem.isWritable(sdc.getPath())) {
                continue;
            }

            if (selectedSDC == null) {
                selectedSDC = sdc;
                continue;
            }

            // Strictly greater free space replaces the pick, so ties keep the earlier volume.
            if (sdc.getState().getAvailable() > selectedSDC.getState()
                    .getAvailable()) {
                selectedSDC = sdc;
            }
        }

        // 没有可写的卷，自动取应用媒体存储的路径
        if (selectedSDC == null) {
            // The fallback here is the app's media directory rather than the data directory used
            // for work paths.
            selectedSDC = FSDevice.FileSystem.getAppMediaDir(context);
        }

        return selectedSDC != null ? selectedSDC.getPath() : null;
    }

    /**
     * Lists the external volume first, if any. It then adds each sdcard-matching volume that has a
     * known state, at least MIN_SPACE_LIMIT free and is not already listed. Being public, the list
     * is usable by callers as well as by selectMediaDir.
     */
    public List<Volume> getValidVolumes(Context context) {
        List<Volume> validVol = new ArrayList<Volume>();
        final Volume _external = FSDevice.FileSystem.getExternalStorage();
        if (_external != null) {
            validVol.add(_external);
        }

        // 1024 * 1024 = 1048576, in whatever unit getAvailable reports; volumes with less are
        // dropped.
        long MIN_SPACE_LIMIT = 1024 * 1024L;
        Volume[] sdcs = FSDevice.FileSystem.getVolumeList(context, ".*sdcard.*");

        if (sdcs != null) {

            for (final Volume sdc : sdcs) {
                if (sdc.getState() == null)
                    continue;
                if (sdc.getState().getAvailable() < MIN_SPACE_LIMIT) {
                    continue;
                }

                // Relies on Volume.equals, so a volume equal to the external one or to an earlier
                // sdcard entry is not added twice.
                boolean hasExist = false;
                for (Volume vol : validVol) {
                    if (vol.equals(sdc)) {
                        hasExist = true;
                        break;
                    }
                }

                if (!hasExist) {
                    // The captured group is the last path segment containing "sdcard", up to
                    // "sdcard" and its trailing digits, e.g. "/mnt/sdcard2" gives "sdcard2". When
                    // a name is found it replaces the volume's name, and the volume is added
                    // either way.
                    String identity = FSString.group(sdc.getPath(),
                            ".*[/\\\\]([^/\\\\]*sdcard\\d*).*");
                    if (identity != null) {
                        sdc.setName(identity);
                    }
                    validVol.add(sdc);
                }
            }
        }
        return validVol;
    }

    /**
     * 清理工作目录
     */
    public void clean() {
        try {
            // Cleaning runs as a CleanTask on FSExecutor; a failure to submit is only logged, so
            // callers never see an exception.
            FSExecutor.getInstance().submit(new CleanTask(this), 10L);
        } catch (Exception e) {
            FSLogcat.e(TAG, e.getMessage());
        }
    }

    /**
     * 媒体目录
     * 
     * @warning path 前务必加上'/', 否则外部调用时无法明确该目录是workDir的哪个子目录
     * 
     */
    public enum MediaDir {
        /**
         * The only media subfolder; createMediaDirs builds it under the media root.
         */
        MEDIA("/media");

        /**
         * 路径名
         */
        private String path;

        MediaDir(String path) {
            this.path = path;
        }

        public String getPath() {
            return this.path;
        }
    }

    /**
     * 工作目录
     * 
     * @warning path 前务必加上'/', 否则外部调用时无法明确该目录是workDir的哪个子目录
     * 
     */
    public enum WorkDir {
        /**
         * ROOT's empty path makes getPath(WorkDir.ROOT) return the work root itself.
         */
        ROOT(""),
        // 网络缓存
        CACHE("/cache"),
        /**
         * Derived entries read their parent's path while the enum initializes, so each must be
         * declared after its parent; a simple-name reference to a later constant would not
         * compile.
         */
        CACHE_DAS(CACHE.getPath() + "/das"), // DAS缓存
        CACHE_IMG(CACHE.getPath() + "/img"), // 图片缓存
        CACHE_COOKIE(CACHE.getPath() + "/cookie"), // Cookie缓存

        // 广告缓存
        AD("/ad"),
        AD_APK(AD.getPath() + "/apk"), // 广告安装包
        AD_IMG(AD.getPath() + "/img"), // 广告图片
        AD_VIDEO(AD.getPath() + "/video"), // 广告视频
        AD_OTHER(AD.getPath() + "/other"), // 其它广告类型

        // 调试
        DUMP_APP("/dump/app"), // APP dump目录
        DUMP_P2P("/dump/p2p"), // P2P dump目录
        DUMP_FFMPEG("/dump/ffmpeg"), // FFMPEG dump目录

        // 日志
        LOG("/log"),

        // 配置
        CONFIG("/config"),

        // 游戏目录
        GAME_APK("/game/apk"), // 游戏安装包

        // 升级目录
        UPDATE("/update"),

        //本地下载的电影视频缩略图
        THUMBNAILS("/local/thumbnails"),//影视图片
        ;
        /**
         * 路径名
         */
        private String path;

        WorkDir(String path) {
            this.path = path;
        }

        public String getPath() {
            return this.path;
        }
    }

    /**
     * 按照文件上次修改时间清理各缓存目录
     * 
     */
    private class CleanTask extends FSTask {
        /**
         * 86,400,000 ms; because the field is a long, products such as 30 days (2,592,000,000)
         * exceed the int range without overflow.
         */
        private final long MILLISECONDS_A_DAY = 1000 * 60 * 60 * 24L;

        /**
         * Receives the outer FSDirMgmt as obj, and proc casts it back.
         */
        public CleanTask(Object obj) {
            this.obj = obj;
        }

        @Override
        public void proc() {
            // Any exception ends the task silently, so folders after the failing call are not
            // cleared this run.
            try {

                // Paths come from getPath, which recreates each folder before it is cleared; the
                // third argument is an age in milliseconds, e.g. 15 days is 1,296,000,000.
                FSDirMgmt dirMgr = (FSDirMgmt) obj;
                // cache
                FSDir.clear(dirMgr.getPath(WorkDir.CACHE_DAS), null,
                        MILLISECONDS_A_DAY * 15);
                FSDir.clear(dirMgr.getPath(WorkDir.CACHE_IMG), null,
                        MILLISECONDS_A_DAY * 15);
                FSDir.clear(dirMgr.getPath(WorkDir.CACHE_COOKIE), null,
                        MILLISECONDS_A_DAY * 15);

                // AD
                FSDir.clear(dirMgr.getPath(WorkDir.AD_APK), null,
                    MILLISECONDS_A_DAY * 3);
                // Ad packages use a 3-day age, while ad images, video and other ad files keep 30
                // days, logs and updates 7.
                FSDir.clear(dirMgr.getPath(WorkDir.AD_IMG), null,
                        MILLISECONDS_A_DAY * 30);
                FSDir.clear(dirMgr.getPath(WorkDir.AD_VIDEO), null,
                        MILLISECONDS_A_DAY * 30);
                FSDir.clear(dirMgr.getPath(WorkDir.AD_OTHER), null,
                        MILLISECONDS_A_DAY * 30);

                // LOG
                FSDir.clear(dirMgr.getPath(WorkDir.LOG), null,
                        MILLISECONDS_A_DAY * 7);

                // UPDATE
                FSDir.clear(dirMgr.getPath(WorkDir.UPDATE), null,
                        MILLISECONDS_A_DAY * 7);

            } catch (Exception e) {

            }
        }
    }

}
