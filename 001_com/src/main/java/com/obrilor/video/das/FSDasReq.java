/*
 * Lists the remote endpoints as enum constants, each bundling three fixed values: the full request
 * URL, a maximum retry count, and the entity class the response is to be mapped into. Constant
 * names group by prefix: PO config, PM media, PV video, PS search and PU user, plus update,
 * ad-config, push and hot-app endpoints. In this code only the constructor writes the three fields
 * and only the getters read them, so every caller sees the same fixed table. FSDas's request-based
 * get and post overloads take one of these constants in place of a raw URI, class and retry count.
 */
package com.obrilor.video.das;

import com.obrilor.video.entity.FSAdConfigEntity;
import com.obrilor.video.entity.FSBaseEntity;
import com.obrilor.video.entity.FSCRStrategyEntity;
import com.obrilor.video.entity.FSChannelsEntity;
import com.obrilor.video.entity.FSHomePageEntity;
import com.obrilor.video.entity.FSHotAppEntity;
import com.obrilor.video.entity.FSMediaAlbumEntity;
import com.obrilor.video.entity.FSMediaCommentEntity;
import com.obrilor.video.entity.FSMediaDownloadEntity;
import com.obrilor.video.entity.FSMediaEntity;
import com.obrilor.video.entity.FSMediaEpisodeEntity;
import com.obrilor.video.entity.FSMediaFiltersEntity;
import com.obrilor.video.entity.FSMediaPlayEntity;
import com.obrilor.video.entity.FSMediaRecommendEntity;
import com.obrilor.video.entity.FSMediaRelateEntity;
import com.obrilor.video.entity.FSMediaRetrievalEntity;
import com.obrilor.video.entity.FSMediaTopEntity;
import com.obrilor.video.entity.FSMediaTopicEntity;
import com.obrilor.video.entity.FSMediaTopicsEntity;
import com.obrilor.video.entity.FSMediaUpdateEntity;
import com.obrilor.video.entity.FSMediaVideoEntity;
import com.obrilor.video.entity.FSPersonalEntity;
import com.obrilor.video.entity.FSPushEntity;
import com.obrilor.video.entity.FSSearchHintWordEntity;
import com.obrilor.video.entity.FSSearchHotWordEntity;
import com.obrilor.video.entity.FSSearchMediaEntity;
import com.obrilor.video.entity.FSSearchVideoEntity;
import com.obrilor.video.entity.FSUpdateObrilorAppEntity;
import com.obrilor.video.entity.FSUploadLogEntity;
import com.obrilor.video.entity.FSUserLoginEntity;
import com.obrilor.video.entity.FSUserLoginPlatformEntity;
import com.obrilor.video.entity.FSVideoAlbumEntity;
import com.obrilor.video.entity.FSVideoDownloadEntity;
import com.obrilor.video.entity.FSVideoEntity;
import com.obrilor.video.entity.FSVideoFiltersEntity;
import com.obrilor.video.entity.FSVideoPlayEntity;
import com.obrilor.video.entity.FSVideoRelateEntity;
import com.obrilor.video.entity.FSVideoRetrievalEntity;
import com.obrilor.video.entity.FSVideoTopicEntity;
import com.obrilor.video.entity.FSVideoTopicsEntity;

/**
 * Retry counts take only two values here. Startup configuration (init, channel, homepage,
 * personal, ad config) and every play or download source lookup use 3; all the rest use 1,
 * including log upload, search and user writes such as likes, comments and favorites. Only the two
 * user login endpoints use https. Several constants share an entity class: all like, comment-post,
 * favorite and feedback calls map to FSBaseEntity, and the three media play variants map to
 * FSMediaPlayEntity. So the class alone does not identify the endpoint.
 */
public enum FSDasReq {
    /**
     * 上传日志
     */
    PO_UPLOAD_LOG("http://po.vendor.example/v5/config/log", 1, FSUploadLogEntity.class),

    /**
     * 初始化
     */
    PO_INIT("http://po.vendor.example/v5/config/init", 3, FSCRStrategyEntity.class),

    /**
     * 频道
     */
    PO_CHANNEL("http://po.vendor.example/v5/config/channel", 3, FSChannelsEntity.class),

    /**
     * 频道(v6)
     */
    PO_CHANNEL_V6("http://po.vendor.example/v6/config/channel", 3, FSChannelsEntity.class),

    /**
     * 主页
     */
    PO_HOME("http://po.vendor.example/v5/config/homepage", 3, FSHomePageEntity.class),

    /**
     * 个人
     */
    PO_PERSONAL("http://po.vendor.example/v5/config/personal", 3, FSPersonalEntity.class),

    /**
     * 媒体话题列表
     */
    PM_MEDIA_TOPICS("http://pm.vendor.example/v5/media/topics", 1, FSMediaTopicsEntity.class),

    /**
     * 媒体话题
     */
    PM_MEDIA_TOPIC("http://pm.vendor.example/v5/media/topic", 1, FSMediaTopicEntity.class),

    /**
     * 媒体
     */
    PM_MEDIA("http://pm.vendor.example/v5/media/profile", 1, FSMediaEntity.class),

    /**
     * 媒体正片
     */
    PM_MEDIA_EPISODE("http://pm.vendor.example/v5/media/episode", 1, FSMediaEpisodeEntity.class),

    /**
     * 获取媒体播放源
     */
    PM_MEDIA_PLAY("http://pm.vendor.example/v5/media/play", 3, FSMediaPlayEntity.class),

    /**
     * 获取媒体播放源(mplay)
     */
    PM_MEDIA_MPLAY("http://pm.vendor.example/v5/media/mplay", 3, FSMediaPlayEntity.class),

    /**
     * 获取媒体播放源(pmplay)
     */
    PM_MEDIA_PMPLAY("http://pm.vendor.example/v5/media/pmplay", 3, FSMediaPlayEntity.class),

    /**
     * 获取媒体下载源
     */
    PM_MEDIA_DOWNLOAD("http://pm.vendor.example/v5/media/download", 3, FSMediaDownloadEntity.class),

    /**
     * 获取媒体下载源(mdownload)
     */
    PM_MEDIA_MDOWNLOAD("http://pm.vendor.example/v5/media/mdownload", 3, FSMediaDownloadEntity.class),

    /**
     * 媒体列表过滤条件
     */
    PM_MEDIA_FILTERS("http://pm.vendor.example/v5/media/filters", 1, FSMediaFiltersEntity.class),

    /**
     * 媒体列表
     */
    PM_MEDIA_RETRIEVAL("http://pm.vendor.example/v5/media/retrieval", 1, FSMediaRetrievalEntity.class),

    /**
     * 媒体TOP列表
     */
    PM_MEDIA_TOP("http://pm.vendor.example/v5/media/top", 1, FSMediaTopEntity.class),

    /**
     * 媒体相关推荐
     */
    PM_MEDIA_RECOMMEND("http://pm.vendor.example/v5/media/recommend", 1, FSMediaRecommendEntity.class),

    /**
     * 正片相关推荐
     */
    PM_MEDIA_RELATE("http://pm.vendor.example/v5/media/relate", 1, FSMediaRelateEntity.class),

    /**
     * 追剧(获取正片最新信息)
     */
    PM_MEDIA_UPDATE("http://pm.vendor.example/v5/media/update", 1, FSMediaUpdateEntity.class),

    /**
     * 媒体专辑列表
     */
    PM_MEDIA_ALBUM("http://pm.vendor.example/v5/media/album", 1, FSMediaAlbumEntity.class),

    /**
     * 视频话题列表
     */
    PV_VIDEO_TOPICS("http://pv.vendor.example/v5/video/topics", 1, FSVideoTopicsEntity.class),

    /**
     * 视频话题
     */
    PV_VIDEO_TOPIC("http://pv.vendor.example/v5/video/topic", 1, FSVideoTopicEntity.class),

    /**
     * 视频详情
     */
    PV_VIDEO("http://pv.vendor.example/v5/video/profile", 1, FSVideoEntity.class),

    /**
     * 视频播放地址
     */
    PV_VIDEO_PLAY("http://pv.vendor.example/v5/video/play", 3, FSVideoPlayEntity.class),

    /**
     * 视频下载地址
     */
    PV_VIDEO_DOWNLOAD("http://pv.vendor.example/v5/video/download", 3, FSVideoDownloadEntity.class),

    /**
     * 视频列表过滤
     */
    PV_VIDEO_FILTERS("http://pv.vendor.example/v5/video/filters", 1, FSVideoFiltersEntity.class),

    /**
     * 视频列表
     */
    PV_VIDEO_RETRIEVAL("http://pv.vendor.example/v5/video/retrieval", 1, FSVideoRetrievalEntity.class),

    /**
     * 视频推荐
     */
    PV_VIDEO_RELATE("http://pv.vendor.example/v5/video/relate", 1, FSVideoRelateEntity.class),

    /**
     * 专辑视频信息
     */
    PV_MEDIA_VIDEO("http://pv.vendor.example/v5/video/advance", 1, FSMediaVideoEntity.class),

    /**
     * 专辑视频列表
     */
    PV_VIDEO_ALBUM("http://pv.vendor.example/v5/video/album", 1, FSVideoAlbumEntity.class),

    /**
     * 媒体搜索
     */
    PS_SEARCH_MEDIA("http://ps.vendor.example/v5/search/media", 1, FSSearchMediaEntity.class),

    /**
     * 视频搜索
     */
    PS_SEARCH_VIDEO("http://ps.vendor.example/v5/search/video", 1, FSSearchVideoEntity.class),

    /**
     * 关键字
     */
    PS_SEARCH_HINTWORD("http://ps.vendor.example/v5/search/suggestions", 1, FSSearchHintWordEntity.class),

    /**
     * 热门搜索词
     */
    PS_SEARCH_HOTWORD("http://ps.vendor.example/v5/search/hotword", 1, FSSearchHotWordEntity.class),

    /**
     * 第三方平台登录
     */
    PU_USER_PLATFORM("https://pu.vendor.example/v5/user/platform", 1, FSUserLoginPlatformEntity.class),

    /**
     * 用户登录
     */
    PU_USER_LOGIN("https://pu.vendor.example/v5/user/login", 1, FSUserLoginEntity.class),

    /**
     * 媒体评论详情及回复
     */
    PU_MEDIA_COMMENT("http://pu.vendor.example/v5/user/mediacomment", 1, FSMediaCommentEntity.class),

    /**
     * 视频评论详情及回复
     */
    PU_VIDEO_COMMENT("http://pu.vendor.example/v5/user/videocomment", 1, FSMediaCommentEntity.class),

    /**
     * 用户给媒体点赞
     */
    PU_LIKE_MEDIA("http://pu.vendor.example/v5/user/likemedia", 1, FSBaseEntity.class),

    /**
     * 用户给视频点赞
     */
    PU_LIKE_VIDEO("http://pu.vendor.example/v5/user/likevideo", 1, FSBaseEntity.class),

    /**
     * 用户发布评论
     */
    PU_COMMENT_MEDIA("http://pu.vendor.example/v5/user/commentmedia", 1, FSBaseEntity.class),

    /**
     * 用户发布评论
     */
    PU_COMMENT_VIDEO("http://pu.vendor.example/v5/user/commentvideo", 1, FSBaseEntity.class),

    /**
     * 添加媒体收藏
     */
    PU_ADD_FAVORITE_MEDIA("http://pu.vendor.example/v5/user/addmediafav", 1, FSBaseEntity.class),

    /**
     * 添加视频收藏
     */
    PU_ADD_FAVORITE_VIDEO("http://pu.vendor.example/v5/user/addvideofav", 1, FSBaseEntity.class),

    /**
     * 删除媒体收藏
     */
    PU_DEL_FAVORITE_MEDIA("http://pu.vendor.example/v5/user/delmediafav", 1, FSBaseEntity.class),

    /**
     * 删除视频收藏
     */
    PU_DEL_FAVORITE_VIDEO("http://pu.vendor.example/v5/user/delvideofav", 1, FSBaseEntity.class),

    /**
     * 同步媒体收藏
     */
    PU_SYNC_FAVORITE_MEDIA("http://pu.vendor.example/v5/user/syncmediafav", 1, FSBaseEntity.class),

    /**
     * 同步视频收藏
     */
    PU_SYNC_FAVORITE_VIDEO("http://pu.vendor.example/v5/user/syncvideofav", 1, FSBaseEntity.class),

    /**
     * 用户意见反馈
     */
    PU_FEEDBACK("http://pu.vendor.example/v5/user/feedback", 1, FSBaseEntity.class),

    /**
     * 版本更新检测
     */
    UD_UPDATE("http://update.vendor.example/update/check_android.php", 1, FSUpdateObrilorAppEntity.class),


    /**
     * 配置项
     */
    AD_CONFIG("http://conf.vendor.example/interface/config", 3, FSAdConfigEntity.class),

    /**
     * 推送内容API
     */
    PP_PUSH_CONTENT("http://push.vendor.example/push", 1, FSPushEntity.class),

    /**
     * 首页热门应用API
     */
    HOMEPAGE_HOT_APP("http://agc.vendor.example/api/hotapp/", 1, FSHotAppEntity.class)

    ;

    /**
     * Holds a complete absolute URL with scheme and host, not a path relative to a base. The null
     * initializer is always replaced, because every constant passes a string literal to the
     * constructor.
     */
    private String path = null;

    /**
     * Holds the bound handed to the request layer, either 1 or 3 in this table. The initializer of
     * 1 is overwritten by the constructor for every constant, so it never shows through.
     */
    private int maxRetryCount = 1;

    /**
     * Names the type the response body is mapped into. It is typed Class<?> so that one enum can
     * hold constants whose entity types are unrelated.
     */
    private Class<?> entityClass = null;

    /**
     * Enum constructors are implicitly private, so the endpoints are exactly the constants listed
     * above. Adding an endpoint means adding a constant with all three arguments, which are stored
     * as given.
     */
    FSDasReq(String path, int maxRetryCount, Class<?> entityClass) {
        this.path = path;
        this.maxRetryCount = maxRetryCount;
        this.entityClass = entityClass;
    }

    /**
     * Returns the full URL ready to request. For example, PO_INIT gives the v5 config init URL on
     * the po host, and PU_USER_LOGIN gives an https URL.
     */
    public String getPath() {
        return path;
    }


    /**
     * Reads the per-endpoint bound. For example, PM_MEDIA_PLAY returns 3 while PM_MEDIA returns 1,
     * and the values line up with the maxRetryCount parameter of FSDas's URI-based get overloads.
     */
    public int getMaxRetryCount() {
        return maxRetryCount;
    }


    /**
     * Returns the mapping target, which may be shared between constants. For example,
     * PU_MEDIA_COMMENT and PU_VIDEO_COMMENT both return FSMediaCommentEntity.class.
     */
    public Class<?> getEntityClass() {
        return entityClass;
    }

}
