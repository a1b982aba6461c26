package com.obrilor.video.local;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.obrilor.video.db.FSDbAppDownloadEntity;
import com.obrilor.video.db.FSDbCookieEntity;
import com.obrilor.video.db.FSDbDownloadEntity;
import com.obrilor.video.db.FSDbFavoriteEntity;
import com.obrilor.video.db.FSDbHistoryEntity;
import com.obrilor.video.db.FSDbLocalVideoEntity;

import java.util.List;

/**
 * Local storage facade for favorites, history, downloads, push records, app downloads, cookies and
 * local videos. getInstance always yields an FSLocalImpl.
 */
public abstract class FSLocal {
	
	private static FSLocal instance;
	
	/**
	 * Created lazily on first call; every caller then shares the same object.
	 */
	public static FSLocal getInstance() {
		if (instance == null) {
			instance = new FSLocalImpl();
		}
		return instance;
	}

	public abstract void init(Context context);
	
	public abstract void initDb(Context context);
	
    /**************************媒体收藏操作相关**************************************************************************/
	
	/** 
	 * 增加节目收藏
	 * 
	 * @param mediaID	媒体id
	 * @param mediaName	媒体名称
	 */
	public abstract void addMediaFavorite(String mediaID, String mediaName);
	
	/**
	 * 该媒体是否已收藏
	 * 
	 * @param mediaID
	 * @return
	 */
	public abstract boolean hasMediaFavorite(String mediaID);
	
	/**
	 * 删除媒体收藏
	 * @param mediaID
	 */
	public abstract void delMediaFavorite(String mediaID);
	
	
    /**************************片花/视频收藏操作相关*********************************************************************/
	
	/**
	 * 增加片花收藏
	 * 
	 * @param  videoID 片花id
	 * @param  title   片花名称
	 */
	public abstract void addVideoFavorite(String videoID, String title);
	
	/**
	 * 该视频是否已收藏
	 * @param  videoID 视频id
	 * @return true已收藏
	 */
	public abstract boolean hasVideoFavorite(String videoID);
	
	/**
	 * 删除视频收藏
	 * @param videoID
	 */
	public abstract void delVideoFavorite(String videoID);
	
    /**************************收藏操作即相关*********************************************************************/
	
	/**
	 * 显示收藏记录
	 * 
	 * @return 返回收藏记录列表
	 */
	public abstract List<FSDbFavoriteEntity> getFavorites();
	
	/**
     * 收藏记录最新更新数量标记
     * 
     * 如果收藏记录有更新，则该数值返回更新的个数，如果没有更新则返回0
     * @return
     */
    public abstract int getFavoriteNewUpdateNum();
    
    /**
     * 更新收藏记录最新数量标记，即收藏记录“new”重置
     * @param favoriteNewUpdateNum 最新更新标记
     */
    public abstract void updateFavoriteRecordCheckked(int favoriteNewUpdateNum);
	
	
	/**
	 * 删除一条收藏记录
	 * 
	 * @param collectCode 收藏代码，参考{@link FSDbType.CollectCode}
	 */
	public abstract void delFavorite(int collectCode);
	
	/**
	 * 清空所有收藏记录
	 */
	public abstract void clearFavorites();
	
    /**************************媒体历史相关*******************************************************************/
	
	/**
	 * 添加媒体剧集历史记录
	 * @param vHistory 剧集历史记录
	 */
	public abstract void addMediaHistory(FSLocalType.VHistory vHistory);
	
	/**
	 * 读取剧集历史记录
	 * 
	 * @param mediaID
	 * @param mediaType 媒体类型
	 * @return
	 */
	public abstract FSDbHistoryEntity getMediaHistory(String mediaID, String mediaType);
	
	/**
	 * Updates the saved playback position and duration of one media history entry. Both values
	 * should use the same unit.
	 */
	public abstract void updateMediaHistory(String mediaID, String mediaName, int currentPosition, int duration);
	
	/**
	 * 判断媒体历史记录是否存在
	 * @param mediaID
	 * @return
	 */
	public abstract boolean hasMediaHistory(String mediaID);
	
    /**************************视频历史相关*******************************************************************/

	/**
	 * 添加视频历史记录
	 * @param videoID
	 * @param time
	 */
	public abstract void addVideoHistory(String videoID, String time);
	
	/**
	 * Video counterpart of updateMediaHistory, keyed by videoID.
	 */
	public abstract void updateVideoHistory(String videoID, int currentPosition, int duration);
	
	/**
	 * 读取视频历史记录
	 * 
	 * @param videoID
	 * @return
	 */
	public abstract FSDbHistoryEntity getVideoHistory(String videoID);
	
	/**
	 * 判断已经存在的视频历史记录
	 * @param videoID
	 * @return
	 */
	public abstract boolean hasVideoHistory(String videoID);
	
    /**************************历史记录显示管理*******************************************************************/

	public abstract List<FSDbHistoryEntity> getViewHistories();
	
	public abstract void delViewHistory(int mark);
	
	public abstract void clearViewHistory();



    /**************************下载相关*******************************************************************/

    /**
     * 添加剧集下载
     * @param task 待下载数据
     * @param callBack 回调接口响应
     */
    public abstract void addMediaDownload(FSLocalType.DTask task, FSLocalCallback.AddDTaskCallBack callBack);

    /**
     * 更新视频下载状态
     * @param taskID 任务id
     * @param state 下载状态,参考：{@link FSDbType.DstateCode}
     */
    public abstract void updateMediaDownload(int taskID, int state);

    /**
     * 更新下载任务路径
     * @param taskID
     * @param localPath
     */
    public abstract void updateMediaDownload(int taskID, String localPath);

    /**
     * Returns every download task. The overload below returns only the tasks of one mediaID.
     */
    public abstract List<FSDbDownloadEntity> getMediaDownloads();

    public abstract List<FSDbDownloadEntity> getMediaDownloads(String mediaID);

    /**
     * 删除下载任务
     * @param collectCode 收藏代码，参考：{@link FSDbType.CollectCode}
     */
    public abstract void delMediaDownloads(int collectCode);

    /**
     * 清除所有下载任务
     */
    public abstract void clearMediaDownloads();

    /**************************PUSH操作相关*******************************************************************/

    /**
	 * 保存点播功能推送消息到数据库中
	 * @param id
	 */
	public abstract boolean addPushRecord(String id);
	
	/**
	 * 判断推送消息是否已经保存至数据库
	 * @param id
	 * @return
	 */
	public abstract boolean existPushRecord(String id);
	
	/**
	 * 删除过期推送
	 *
	 * @param time 有效时间范围
	 */
	public abstract void clearPushRecord(long time);
	
	/**
	 * The four push record methods below take raw SQLite style arguments: ContentValues rows, a
	 * where clause with '?' placeholders, and whereArgs filling them in order.
	 */
	public abstract long insertPushRecord(ContentValues values);
	
	/**
	 * Returns an int count.
	 */
	public abstract int deletePushRecord(String whereClause, String[] whereArgs);
	
	public abstract int updatePushRecord(ContentValues values, String whereClause,String[] whereArgs);
	
	/**
	 * The caller owns the returned Cursor and has to close it.
	 */
	public abstract Cursor queryPushRecord(String[] columns, String selection,String[] selectionArgs, String sortOrder);
	
    /**************************App下载相关*******************************************************************/

	/**
	 * 添加一条app下载任务
	 * 
	 * @param appRecord 添加的app下载任务信息：{@link FSDbAppDownloadEntity}
	 */
	public abstract void addAppDownloadRecord(FSDbAppDownloadEntity appRecord);
	
	/**
	 * 删除一条app下载任务信息
	 * 
	 * @param appID app id
	 * @param updateVersion app version
	 */
	public abstract void deleteAppDownloadRecord(String appID, String updateVersion);

	/**
	 * 更新app下载状态
	 * @param appID app id
	 * @param updateVersion app version
	 * @param downloadState app下载状态，参考：{@link FSDbType.DstateCode}
	 */
	public abstract void updateAppDownload(String appID, String updateVersion, int downloadState);
	/**
	 * @param appID
	 * @param updateVersion
	 * @param path 当前app下载路径，更新下载路径
	 */
	public abstract void updateAppDownload(String appID, String updateVersion, String path);
	/**
	 * 更新APP大小
	 * @param appID
	 * @param updateVersion
	 * @param size 当前app大小
	 */
	public abstract void updateAppSize(String appID, String updateVersion, int size);
	/**
	 * 获取所有app下载信息列表
	 * @return 返回所有app下载信息列表
	 */
	public abstract List<FSDbAppDownloadEntity> getAppDownloads();
	
    /**************************cookie相关**********************************************************************/
	/**
	 * 添加cookie
	 * @param cookie
	 */
	public abstract void addCookie(FSDbCookieEntity cookie);
	
	/**
	 * 获取所有cookie列表
	 */
	public abstract List<FSDbCookieEntity> getCookies();
	/**
	 * 根据最新更新时间，删除本地cookie列表
	 * @param expire
	 */
	public abstract void clearCookies(long expire);


    /**************************本地video相关**********************************************************************/
    /**
     * 获取所有本地视频列表
     *
     * @return 本地视频列表
     */
    public abstract List<FSDbLocalVideoEntity> getAllLocalVideos();

    /**
     * 新增本地视频列表
     *
     * @param localVideos 本地视频列表
     */
    public abstract void addLocalVideos(List<FSDbLocalVideoEntity> localVideos);

    /**
     * 删除本地视频列表
     *
     * @param localVideos 本地视频列表
     */
    public abstract void deleteLocalVideos(List<FSDbLocalVideoEntity> localVideos);

    /**
     * 清空本地视频所有数据
     */
    public abstract void deleteAllVideos();

    /**************************释放数据库**********************************************************************/

    public abstract void destroy();

}
