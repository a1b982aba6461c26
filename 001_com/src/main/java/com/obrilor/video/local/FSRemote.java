/*
 * Refreshes locally stored favorites, histories and download tasks with details fetched through
 * FSDas. Each method sends a request keyed by an id and passes any context into the handler
 * through the FSHandler constructor, where it is read back as obj. In onSuccess it builds a
 * database entity from the response and writes it through the matching DAO. Rows are only updated
 * when they already exist, never inserted. Request failures and handler exceptions are just
 * logged, except in syncMediaDownloadAddr, which reports request failures and missing addresses to
 * its callback.
 */
package com.obrilor.video.local;

import com.obrilor.http.FSHttpParams;
import com.obrilor.video.das.FSDas;
import com.obrilor.video.das.FSDasReq;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.db.FSDao;
import com.obrilor.video.db.FSDb;
import com.obrilor.video.db.FSDbDownloadEntity;
import com.obrilor.video.db.FSDbFavoriteEntity;
import com.obrilor.video.db.FSDbHistoryEntity;
import com.obrilor.video.db.FSDbType;
import com.obrilor.video.db.FSDownloadDao;
import com.obrilor.video.db.FSFavoriteDao;
import com.obrilor.video.db.FSHistoryDao;
import com.obrilor.video.entity.FSBaseEntity;
import com.obrilor.video.entity.FSMediaDownloadEntity;
import com.obrilor.video.entity.FSMediaEntity;
import com.obrilor.video.entity.FSVideoEntity;
import com.obrilor.video.exception.FSDasException;
import com.obrilor.video.logger.FSLogcat;

import java.util.List;

/**
 * 远程接口，主要执行远程同步操作
 *
 */
public class FSRemote {
	
	private static final String TAG = "FSRemote";
	
	/**
     * 详情获取，收藏节目数据同步，将节目详情更新到收藏数据库中
     * 
     * @param mediaID
     * @throws FSDasException 
     */
    public static void syncMediaFavoriteDetail(final String mediaID) throws FSDasException {
        FSDas.getInstance().get(FSDasReq.PM_MEDIA, FSHttpParams.newParams().put("id", mediaID), new FSHandler() {
            @Override
            public void onSuccess(SResp sResp) {
            	try {
            		// The cast assumes the PM_MEDIA response entity is an FSMediaEntity; a
            		// mismatch is caught and logged like any other error.
            		FSMediaEntity media = (FSMediaEntity) sResp.getEntity();
            		FSFavoriteDao favoriteDao = (FSFavoriteDao) FSDb.getInstance().open(FSDao.Dao.FAVORITE);
            		FSDbFavoriteEntity favorite = new FSDbFavoriteEntity(media);
            		// The existence check and update use the id read from the response entity, not
            		// the mediaID argument. A favorite that is not stored is left absent rather
            		// than created.
            		if(favoriteDao.exist(FSDbType.MediaType.MEDIA.getName(), favorite.getMediaID())){
            			favoriteDao.update(FSDbType.MediaType.MEDIA.getName(), favorite.getMediaID(), favorite);
            		}
            	} catch (Exception e) {
            		FSLogcat.e(TAG, e.getMessage());
				}
            }

            @Override
            public void onFailed(EResp eResp) {
            	FSLogcat.e(TAG, eResp.getErrMsg());
            }
        });
    }
    
    /**
     * 详情获取，收藏视频数据同步，将视频详情更新到收藏数据库中
     * 
     * @param videoID
     * @throws FSDasException 
     */
    public static void syncVideoFavoriteDetail(final String videoID) throws FSDasException {
    	FSDas.getInstance().get(FSDasReq.PV_VIDEO, FSHttpParams.newParams().put("id", videoID), new FSHandler() {
    		@Override
    		public void onSuccess(SResp sResp) {
    			try {
    				FSVideoEntity video = (FSVideoEntity) sResp.getEntity();
    				FSFavoriteDao favoriteDao = (FSFavoriteDao) FSDb.getInstance().open(FSDao.Dao.FAVORITE);
    				FSDbFavoriteEntity favorite = new FSDbFavoriteEntity(video);
    				// Same rule as for media favorites, under the video media type.
    				if(favoriteDao.exist(FSDbType.MediaType.VIDEO.getName(), favorite.getMediaID())){
    					favoriteDao.update(FSDbType.MediaType.VIDEO.getName(), favorite.getMediaID(), favorite);
    				}
    			} catch (Exception e) {
    				FSLogcat.e(TAG, e.getMessage());
    			}
    		}

    		@Override
    		public void onFailed(EResp eResp) {
    			FSLogcat.e(TAG, eResp.getErrMsg());
    		}
    	});
    }

    /**
     * 详情获取，剧集历史数据同步，将节目详情更新到历史数据库中
     * 
     * @param vHistory
     * @throws FSDasException 
     */
    public static void syncMediaHistoryDetail(final FSLocalType.VHistory vHistory) throws FSDasException {
        FSDas.getInstance().get(FSDasReq.PM_MEDIA, FSHttpParams.newParams().put("id", vHistory.getMediaID()), new FSHandler(vHistory) {
            @Override
            public void onSuccess(SResp sResp) {
            	try {
            		FSMediaEntity media = (FSMediaEntity) sResp.getEntity();
            		// The history passed to the constructor is read back from obj so the update is
            		// keyed by the requested media id.
            		FSLocalType.VHistory vHistory = (FSLocalType.VHistory) obj;
            		FSHistoryDao historyDao = (FSHistoryDao) FSDb.getInstance().open(FSDao.Dao.HISTORY);
            		FSDbHistoryEntity history = new FSDbHistoryEntity(media);
            		// Existence is checked with the id from the response, while the update below
            		// is keyed by the requested history's media id.
            		if(historyDao.exist(FSDbType.MediaType.MEDIA.getName(), history.getMediaID())){
            			historyDao.updateMedia(vHistory.getMediaID(), history);
            		}
            	} catch (Exception e) {
            		FSLogcat.e(TAG, e.getMessage());
            	}
            }

            @Override
            public void onFailed(EResp eResp) {
            	FSLogcat.e(TAG, eResp.getErrMsg());
            }
        });
    }
    
    /**
     * 详情获取，视频历史数据同步，将视频详情更新到本地视频历史信息中
     * 
     * @param videoID
     * @throws FSDasException 
     */
    public static void syncVideoHistoryDetail(final String videoID) throws FSDasException {
    	FSDas.getInstance().get(FSDasReq.PV_VIDEO, FSHttpParams.newParams().put("id", videoID), new FSHandler(videoID) {
    		@Override
    		public void onSuccess(SResp sResp) {
    			try {
    				FSVideoEntity video = (FSVideoEntity) sResp.getEntity();
    				String videoId = (String) obj;
    				FSHistoryDao historyDao = (FSHistoryDao) FSDb.getInstance().open(FSDao.Dao.HISTORY);
    				FSDbHistoryEntity history = new FSDbHistoryEntity(video);
    				// As with media history, the check uses the response video's id and the update
    				// uses the requested id carried in obj.
    				if(historyDao.exist(FSDbType.MediaType.VIDEO.getName(), video.getId())){
    					historyDao.updateVideo(videoId, history);
    				}
    			} catch (Exception e) {
    				FSLogcat.e(TAG, e.getMessage());
    			}
    		}

    		@Override
    		public void onFailed(EResp eResp) {
    			FSLogcat.e(TAG, eResp.getErrMsg());
    		}
    	});
    }
    
    /**
     * 详情获取，剧集下载数据同步，将节目详情更新到下载数据库中
     * 
     * @param task
     * @throws FSDasException 
     */
    public static void syncMediaDownloadDetail(final FSLocalType.DTask task) throws FSDasException {
    	FSDas.getInstance().get(FSDasReq.PM_MEDIA, FSHttpParams.newParams().put("id", task.getMediaID()), new FSHandler(task) {
    		@Override
    		public void onSuccess(SResp sResp) {
    			try {
    				FSMediaEntity media = (FSMediaEntity) sResp.getEntity();
    				FSLocalType.DTask task = (FSLocalType.DTask) obj;
    				FSDownloadDao downloadDao = (FSDownloadDao) FSDb.getInstance().open(FSDao.Dao.DOWNLOAD);
    				FSDbDownloadEntity download = new FSDbDownloadEntity(media);
    				// Download rows are matched by media id, episode number and definition code
    				// together, all taken from the task; the stored entity gets its details from
    				// the media response.
    				if(downloadDao.exist(task.getMediaID(), task.getEpisodeNum(), task.getDefinitionCode())){
    					downloadDao.update(task.getMediaID(), task.getEpisodeNum(), task.getDefinitionCode(), download);
    				}
    			} catch (Exception e) {
    				FSLogcat.e(TAG, e.getMessage());
    			}
    		}

    		@Override
    		public void onFailed(EResp eResp) {
    			FSLogcat.e(TAG, eResp.getErrMsg());
    		}
    	});
    }
    
    /**
     * 详情获取，剧集下载地址同步，获取剧集的下载地址，更新到数据库中
     * 
     * 优先选用与任务清晰度一致的下载地址，否则选用第一个
     * @param task
     * @param addDTaskCallBack
     * @throws FSDasException 
     */
    public static void syncMediaDownloadAddr(final FSLocalType.DTask task,final FSLocalCallback.AddDTaskCallBack addDTaskCallBack) throws FSDasException {
    	// Asks for the episode's download list with id and num. Task and callback travel together
    	// in an Object[] whose slots 0 and 1 both handlers unpack.
    	FSDas.getInstance().get(FSDasReq.PM_MEDIA_MDOWNLOAD, FSHttpParams.newParams().put("id", task.getMediaID())
    			.put("num", task.getEpisodeNum()), new FSHandler(new Object[]{task,addDTaskCallBack}) {
    		@Override
    		public void onSuccess(SResp sResp) {
    			try {
    				FSLocalType.DTask task = (FSLocalType.DTask) ((Object[])obj)[0];
    				FSLocalCallback.AddDTaskCallBack callBack=(FSLocalCallback.AddDTaskCallBack)((Object[])obj)[1];
    				FSDownloadDao downloadDao = (FSDownloadDao) FSDb.getInstance().open(FSDao.Dao.DOWNLOAD);
    				FSMediaDownloadEntity sdownload = (FSMediaDownloadEntity) sResp.getEntity();
    				List<FSBaseEntity.Download> downloads = sdownload.getMp4();
    				// A null or empty mp4 list is reported to the callback as failure code 101
    				// rather than left silent.
    				if(downloads==null||downloads.size()==0) {
    					callBack.onFailed(task,101,"no download address");
    					return;
    				}
    				// Without a definition code the first entry is taken as is.
    				if(task.getDefinitionCode()==null){
    					FSBaseEntity.Download download=downloads.get(0);
    					downloadDao.updateAddress(task.getMediaID(), task.getEpisodeNum(), task.getDefinitionCode(), new FSDbDownloadEntity(download));
    					// The address is stored before onSuccess runs, so the callback sees a
    					// database that already holds it.
    					callBack.onSuccess(task,download);
    				}else{
    					// Picks the first entry whose code equals the task's; if none matches,
    					// falls back to the first entry. Example: task code hd with entries sd, hd
    					// picks hd; a task code absent from sd, hd picks sd. Either way the row is
    					// still keyed by the task's own code.
    					for (FSBaseEntity.Download download : downloads) {
    						if(task.getDefinitionCode().equals(download.getCode())){
    							downloadDao.updateAddress(task.getMediaID(), task.getEpisodeNum(), task.getDefinitionCode(), new FSDbDownloadEntity(download));
    							callBack.onSuccess(task,download);
    							return;
    						}
						}
    					FSBaseEntity.Download download=downloads.get(0);
    					downloadDao.updateAddress(task.getMediaID(), task.getEpisodeNum(), task.getDefinitionCode(), new FSDbDownloadEntity(download));
    					callBack.onSuccess(task,download);
    				}
    			} catch (Exception e) {
    				// An exception here, such as a failed cast or DAO error, is only logged, and
    				// the callback may then never be called.
    				FSLogcat.e(TAG, e.getMessage());
    			}
    		}

    		@Override
    		public void onFailed(EResp eResp) {
    			try {
    				FSLocalType.DTask task = (FSLocalType.DTask) ((Object[])obj)[0];
    				FSLocalCallback.AddDTaskCallBack callBack=(FSLocalCallback.AddDTaskCallBack)((Object[])obj)[1];
    				// Forwards the request's own error code and message to the caller.
    				callBack.onFailed(task,eResp.getErrCode(),eResp.getErrMsg());
    			} catch (Exception e) {
    				FSLogcat.e(TAG, e.getMessage());
    			}
    		}
    	});
    }
}
