/*
 * Keeps the app's local records in one shared database: favorites, watch history, media downloads,
 * push messages, app downloads, cookies and local videos. Most public methods open the DAO for one
 * table from the FSDb singleton, run one operation, and on any exception log at debug level and
 * return a fallback of false, null or 0. Some writes then ask FSRemote to fetch details for the
 * new row. init must run before the rest: it opens the database, then queues delayed background
 * tasks that re-request details for rows each DAO reports as uncompleted, and asks the server for
 * updates on favorites. destroy releases the database.
 */
package com.obrilor.video.local;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.obrilor.http.FSHttpParams;
import com.obrilor.video.config.FSConfig;
import com.obrilor.video.config.FSPreference;
import com.obrilor.video.das.FSDas;
import com.obrilor.video.das.FSDasReq;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.db.FSAppDownloadDao;
import com.obrilor.video.db.FSCookieDao;
import com.obrilor.video.db.FSDao;
import com.obrilor.video.db.FSDb;
import com.obrilor.video.db.FSDbAppDownloadEntity;
import com.obrilor.video.db.FSDbCookieEntity;
import com.obrilor.video.db.FSDbDownloadEntity;
import com.obrilor.video.db.FSDbFavoriteEntity;
import com.obrilor.video.db.FSDbHistoryEntity;
import com.obrilor.video.db.FSDbLocalVideoEntity;
import com.obrilor.video.db.FSDbPushEntity;
import com.obrilor.video.db.FSDbType;
import com.obrilor.video.db.FSDownloadDao;
import com.obrilor.video.db.FSFavoriteDao;
import com.obrilor.video.db.FSHistoryDao;
import com.obrilor.video.db.FSLocalVideoDao;
import com.obrilor.video.db.FSPushDao;
import com.obrilor.video.entity.FSBaseEntity;
import com.obrilor.video.entity.FSMediaUpdateEntity;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.task.FSExecutor;
import com.obrilor.video.task.FSTask;

import java.util.List;

/**
 * The class holds no state of its own; every call reaches the database through FSDb.getInstance(),
 * so all instances share the same tables.
 */
public class FSLocalImpl extends FSLocal
{
    /**
     * Log tag used by every FSLogcat call in this class, including those inside the scheduled
     * tasks and the network callback.
     */
    private static final String			TAG	= "FSLocalImpl";

    /**
     * The database must be initialised first because each sync step opens a DAO. Each sync catches
     * its own exceptions, so one failing table does not stop the later ones from being scheduled.
     */
    public void							init(Context context) {
        FSDb.getInstance().init(context);
        syncFavoriteMediaDetail();
        syncFavoriteMediaUpdate();
        syncHistoryMediaDetail();
        syncDownloadMediaDetail();
    }

    /**
     * Opens the database without scheduling any sync tasks or issuing the favorite-update request
     * that init performs.
     */
    public void initDb(Context context){
        FSDb.getInstance().init(context);
    }

    /**
     * Favorites for media and videos share one table and are told apart by the type name stored
     * with each row. The lookup by type and ID keeps a second call for the same media from adding
     * a duplicate row.
     */
    public void addMediaFavorite(String mediaID, String mediaName) {
        try {
            FSFavoriteDao dao = (FSFavoriteDao) FSDb.getInstance().open(FSDao.Dao.FAVORITE);
            if (!dao.exist(FSDbType.MediaType.MEDIA.getName(), mediaID)) {
                FSDbFavoriteEntity entity = new FSDbFavoriteEntity();
                entity.setType(FSDbType.MediaType.MEDIA.getName());
                entity.setMediaID(mediaID);
                entity.setMediaName(mediaName);
                dao.insert(entity);
            }
            // This runs whether or not the row already existed, so adding a favorite again still
            // refreshes its details from the server.
            FSRemote.syncMediaFavoriteDetail(mediaID);
        } catch (Exception e) {
            FSLogcat.d(TAG, e.getMessage());
        }
    }

    /**
     * False is returned both when no row matches and when the DAO throws, so the caller cannot
     * tell the two apart.
     */
    public boolean hasMediaFavorite(String mediaID) {
        try {
            FSFavoriteDao dao = (FSFavoriteDao) FSDb.getInstance().open(FSDao.Dao.FAVORITE);
            return dao.exist(FSDbType.MediaType.MEDIA.getName(), mediaID);
        } catch (Exception e) {
            FSLogcat.d(TAG, e.getMessage());
        }
        return false;
    }

    /**
     * Same flow as addMediaFavorite but with the VIDEO type. The video ID is stored through
     * setMediaID, so lookups by media ID also cover videos.
     */
    public void addVideoFavorite(String videoID, String videoName) {
        try {
            FSFavoriteDao dao = (FSFavoriteDao) FSDb.getInstance().open(FSDao.Dao.FAVORITE);
            if (!dao.exist(FSDbType.MediaType.VIDEO.getName(), videoID)) {
                FSDbFavoriteEntity entity = new FSDbFavoriteEntity();
                entity.setType(FSDbType.MediaType.VIDEO.getName());
                entity.setMediaID(videoID);
                entity.setMediaName(videoName);
                dao.insert(entity);
            }
            // As with media, the remote sync runs even when the favorite was already present.
            FSRemote.syncVideoFavoriteDetail(videoID);
        } catch (Exception e) {
            FSLogcat.d(TAG, e.getMessage());
        }
    }

    public boolean hasVideoFavorite(String videoID) {
        try {
            FSFavoriteDao dao = (FSFavoriteDao) FSDb.getInstance().open(FSDao.Dao.FAVORITE);
            return dao.exist(FSDbType.MediaType.VIDEO.getName(), videoID);
        } catch (Exception e) {
            FSLogcat.d(TAG, e.getMessage());
        }
        return false;
    }

    /**
     * Returns null rather than an empty list when the query throws, so callers must check for
     * null.
     */
    public List<FSDbFavoriteEntity> getFavorites() {
        try {
            FSFavoriteDao dao = (FSFavoriteDao) FSDb.getInstance().open(FSDao.Dao.FAVORITE);
            return dao.select();
        } catch (Exception e) {
            FSLogcat.d(TAG, e.getMessage());
        }
        return null;
    }

    /**
     * Removes by type and media ID, so a video favorite with the same ID is left alone;
     * delFavorite removes by row ID instead.
     */
    public void delMediaFavorite(String mediaID) {
        try {
            FSFavoriteDao dao = (FSFavoriteDao) FSDb.getInstance().open(FSDao.Dao.FAVORITE);
            dao.delete(FSDbType.MediaType.MEDIA.getName(), mediaID);
        } catch (Exception e) {
            FSLogcat.d(TAG, e.getMessage());
        }
    }

    public void delVideoFavorite(String videoID) {
        try {
            FSFavoriteDao dao = (FSFavoriteDao) FSDb.getInstance().open(FSDao.Dao.FAVORITE);
            dao.delete(FSDbType.MediaType.VIDEO.getName(), videoID);
        } catch (Exception e) {
            FSLogcat.d(TAG, e.getMessage());
        }
    }

    /**
     * A result of 0 may mean either no unchecked rows or a database failure.
     */
    public int getFavoriteNewUpdateNum() {
        try {
            FSFavoriteDao dao = (FSFavoriteDao) FSDb.getInstance().open(FSDao.Dao.FAVORITE);
            return dao.getUncheckedNum();
        } catch (Exception e) {
            FSLogcat.d(TAG, e.getMessage());
        }
        return 0;
    }

    /**
     * Sets the row's flag to "0". syncFavoriteMediaUpdate writes "1" into the same position of
     * dao.update for medias the server reports, so this call clears that mark for one record.
     */
    public void updateFavoriteRecordCheckked(int recordID) {
        try {
            FSFavoriteDao dao = (FSFavoriteDao) FSDb.getInstance().open(FSDao.Dao.FAVORITE);
            dao.update(recordID, "0");
        } catch (Exception e) {
            FSLogcat.d(TAG, e.getMessage());
        }
    }

    public void delFavorite(int recordID) {
        try {
            FSFavoriteDao dao = (FSFavoriteDao) FSDb.getInstance().open(FSDao.Dao.FAVORITE);
            dao.delete(recordID);
        } catch (Exception e) {
            FSLogcat.d(TAG, e.getMessage());
        }
    }

    public void clearFavorites() {
        try {
            FSFavoriteDao dao = (FSFavoriteDao) FSDb.getInstance().open(FSDao.Dao.FAVORITE);
            dao.clear();
        } catch (Exception e) {
            FSLogcat.d(TAG, e.getMessage());
        }
    }

    /**
     * Looks up the media's history with a null episode and compares only the first row returned.
     * Three cases follow: no row means insert plus a remote detail sync; a different episode means
     * the stored episode is replaced; the same episode means nothing is written.
     */
    public void addMediaHistory(FSLocalType.VHistory history) {
        try {
            FSHistoryDao dao = (FSHistoryDao) FSDb.getInstance().open(FSDao.Dao.HISTORY);
            List<FSDbHistoryEntity> entities = dao.select(FSDbType.MediaType.MEDIA.getName(),
                                                          history.getMediaID(),
                                                          null);
            FSDbHistoryEntity entity = new FSDbHistoryEntity(history);
            if (entities.size() == 0) {
                dao.insert(entity);
                // The remote detail sync happens only on the first insert, not when the episode
                // changes.
                FSRemote.syncMediaHistoryDetail(history);
            }
            else if (!entities.get(0).getEpisodeNum().equals(history.getEpisodeNum())) {
                dao.updateEpisode(history.getMediaID(), entity);
            }
        } catch (Exception e) {
            FSLogcat.d(TAG, e.getMessage());
        }
    }

    /**
     * Returns the first matching row, or null when nothing matches or the query throws.
     */
    public FSDbHistoryEntity getMediaHistory(String mediaID, String episodeNum) {
        try {
            FSHistoryDao dao = (FSHistoryDao) FSDb.getInstance().open(FSDao.Dao.HISTORY);
            List<FSDbHistoryEntity> entities = dao.select(FSDbType.MediaType.MEDIA.getName(),
                                                          mediaID,
                                                          episodeNum);
            if (entities.size() == 0) {
                return null;
            }
            return entities.get(0);
        } catch (Exception e) {
            FSLogcat.d(TAG, e.getMessage());
        }
        return null;
    }

    public boolean hasMediaHistory(String mediaID) {
        try {
            FSHistoryDao dao = (FSHistoryDao) FSDb.getInstance().open(FSDao.Dao.HISTORY);
            return dao.exist(FSDbType.MediaType.MEDIA.getName(), mediaID);
        } catch (Exception e) {
            FSLogcat.d(TAG, e.getMessage());
        }
        return false;
    }

    /**
     * Updates the row identified by media ID and episode number. Unlike addMediaHistory, no type
     * filter is passed, so the DAO's own update decides which rows match.
     */
    public void updateMediaHistory(String mediaID, String episodeNum, int playPos, int mediaTime) {
        try {
            FSHistoryDao dao = (FSHistoryDao) FSDb.getInstance().open(FSDao.Dao.HISTORY);
            dao.update(mediaID, episodeNum, playPos, mediaTime);
        } catch (Exception e) {
            FSLogcat.d(TAG, e.getMessage());
        }
    }

    /**
     * Unlike favorites, the remote sync runs only when a new row is inserted; calling again for an
     * existing video does nothing.
     */
    public void addVideoHistory(String videoID, String videoName) {
        try {
            FSHistoryDao dao = (FSHistoryDao) FSDb.getInstance().open(FSDao.Dao.HISTORY);
            if (!dao.exist(FSDbType.MediaType.VIDEO.getName(), videoID)) {
                FSDbHistoryEntity entity = new FSDbHistoryEntity(videoID, videoName);
                dao.insert(entity);
                FSRemote.syncVideoHistoryDetail(videoID);
            }
        } catch (Exception e) {
            FSLogcat.d(TAG, e.getMessage());
        }
    }

    /**
     * Queries with a null episode because video history carries no episode; only the first row is
     * returned.
     */
    public FSDbHistoryEntity getVideoHistory(String videoID) {
        try {
            FSHistoryDao dao = (FSHistoryDao) FSDb.getInstance().open(FSDao.Dao.HISTORY);
            List<FSDbHistoryEntity> entities = dao.select(FSDbType.MediaType.VIDEO.getName(),
                                                          videoID,
                                                          null);
            if (entities.size() == 0) {
                return null;
            }
            return entities.get(0);
        } catch (Exception e) {
            FSLogcat.d(TAG, e.getMessage());
        }
        return null;
    }

    /**
     * The video counterpart of updateMediaHistory, keyed by ID alone with no episode number.
     */
    public void updateVideoHistory(String videoID, int playPos, int mediaTime) {
        try {
            FSHistoryDao dao = (FSHistoryDao) FSDb.getInstance().open(FSDao.Dao.HISTORY);
            dao.update(videoID, playPos, mediaTime);
        } catch (Exception e) {
            FSLogcat.d(TAG, e.getMessage());
        }
    }

    /**
     * False here also covers a DAO failure, as with hasMediaHistory.
     */
    public boolean hasVideoHistory(String videoID) {
        try {
            FSHistoryDao dao = (FSHistoryDao) FSDb.getInstance().open(FSDao.Dao.HISTORY);
            return dao.exist(FSDbType.MediaType.VIDEO.getName(), videoID);
        } catch (Exception e) {
            FSLogcat.d(TAG, e.getMessage());
        }
        return false;
    }

    public List<FSDbHistoryEntity> getViewHistories() {
        try {
            FSHistoryDao dao = (FSHistoryDao) FSDb.getInstance().open(FSDao.Dao.HISTORY);
            return dao.select();
        } catch (Exception e) {
            FSLogcat.d(TAG, e.getMessage());
        }
        return null;
    }

    /**
     * Removes by row ID, so it works for media and video rows alike.
     */
    public void delViewHistory(int recordID) {
        try {
            FSHistoryDao dao = (FSHistoryDao) FSDb.getInstance().open(FSDao.Dao.HISTORY);
            dao.delete(recordID);
        } catch (Exception e) {
            FSLogcat.d(TAG, e.getMessage());
        }
    }

    public void clearViewHistory() {
        try {
            FSHistoryDao dao = (FSHistoryDao) FSDb.getInstance().open(FSDao.Dao.HISTORY);
            dao.clear();
        } catch (Exception e) {
            FSLogcat.d(TAG, e.getMessage());
        }
    }

    /**
     * A download is identified by media ID, episode and definition code together. The same episode
     * in two definitions therefore makes two rows, while a repeat of the same triple inserts
     * nothing.
     */
    public void addMediaDownload(FSLocalType.DTask task, FSLocalCallback.AddDTaskCallBack callBack) {
        try {
            FSDownloadDao dao = (FSDownloadDao) FSDb.getInstance().open(FSDao.Dao.DOWNLOAD);
            if (!dao.exist(task.getMediaID(), task.getEpisodeNum(), task.getDefinitionCode())) {
                FSDbDownloadEntity entity = new FSDbDownloadEntity(task);
                dao.insert(entity);
            }
            // Both remote calls run even for an existing row. If the DAO throws earlier, neither
            // call runs and callBack is never handed to FSRemote.
            FSRemote.syncMediaDownloadDetail(task);
            FSRemote.syncMediaDownloadAddr(task, callBack);
        } catch (Exception e) {
            FSLogcat.d(TAG, e.getMessage());
        }
    }

    /**
     * This overload is chosen by an int second argument and writes the download state; the String
     * overload below writes the file path instead.
     */
    public void updateMediaDownload(int recordID, int downloadState) {
        try {
            FSDownloadDao dao = (FSDownloadDao) FSDb.getInstance().open(FSDao.Dao.DOWNLOAD);
            dao.update(recordID, downloadState);
        } catch (Exception e) {
            FSLogcat.d(TAG, e.getMessage());
        }
    }

    public void updateMediaDownload(int recordID, String downloadPath) {
        try {
            FSDownloadDao dao = (FSDownloadDao) FSDb.getInstance().open(FSDao.Dao.DOWNLOAD);
            dao.update(recordID, downloadPath);
        } catch (Exception e) {
            FSLogcat.d(TAG, e.getMessage());
        }
    }

    public List<FSDbDownloadEntity> getMediaDownloads() {
        try {
            FSDownloadDao dao = (FSDownloadDao) FSDb.getInstance().open(FSDao.Dao.DOWNLOAD);
            return dao.select();
        } catch (Exception e) {
            FSLogcat.d(TAG, e.getMessage());
        }
        return null;
    }

    /**
     * Returns the download rows for one media, presumably across episodes and definitions as the
     * DAO selects them; null on failure.
     */
    public List<FSDbDownloadEntity> getMediaDownloads(String mediaID) {
        try {
            FSDownloadDao dao = (FSDownloadDao) FSDb.getInstance().open(FSDao.Dao.DOWNLOAD);
            return dao.select(mediaID);
        } catch (Exception e) {
            FSLogcat.d(TAG, e.getMessage());
        }
        return null;
    }

    public void delMediaDownloads(int recordID) {
        try {
            FSDownloadDao dao = (FSDownloadDao) FSDb.getInstance().open(FSDao.Dao.DOWNLOAD);
            dao.delete(recordID);
        } catch (Exception e) {
            FSLogcat.d(TAG, e.getMessage());
        }
    }

    public void clearMediaDownloads() {
        try {
            FSDownloadDao dao = (FSDownloadDao) FSDb.getInstance().open(FSDao.Dao.DOWNLOAD);
            dao.clear();
        } catch (Exception e) {
            FSLogcat.d(TAG, e.getMessage());
        }
    }

    /**
     * No existence check is made, so callers that want one row per message should call
     * existPushRecord first. The timestamp is recorded in milliseconds since the epoch at insert
     * time.
     */
    public boolean addPushRecord(String messageID) {
        try {
            FSPushDao dao = (FSPushDao) FSDb.getInstance().open(FSDao.Dao.PUSH);

            FSDbPushEntity entity = new FSDbPushEntity();
            entity.setMessageID(messageID);
            entity.setPushTM(System.currentTimeMillis());
            dao.insert(entity);
            // True only means the insert did not throw.
            return true;
        } catch (Exception e) {
            FSLogcat.d(TAG, e.getMessage());
        }
        return false;
    }

    /**
     * A DAO failure also returns false, so a message could then be treated as unseen.
     */
    public boolean existPushRecord(String messageID) {
        try {
            FSPushDao dao = (FSPushDao) FSDb.getInstance().open(FSDao.Dao.PUSH);
            return dao.exist(messageID);
        } catch (Exception e) {
            FSLogcat.d(TAG, e.getMessage());
        }
        return false;
    }

    /**
     * Delegates the cutoff to the DAO; the pushTM values written by addPushRecord are epoch
     * milliseconds.
     */
    public void clearPushRecord(long beforeTM) {
        try {
            FSPushDao dao = (FSPushDao) FSDb.getInstance().open(FSDao.Dao.PUSH);
            dao.clear(beforeTM);
        } catch (Exception e) {
            FSLogcat.d(TAG, e.getMessage());
        }
    }

    /**
     * This and the next three methods pass ContentValues, selection strings and arguments straight
     * to the push DAO, in the shape of a ContentProvider's insert, delete, update and query. On
     * failure they return 0 or null.
     */
    public long insertPushRecord(ContentValues values) {
        try {
            FSPushDao dao = (FSPushDao) FSDb.getInstance().open(FSDao.Dao.PUSH);
            return dao.insert(values);
        } catch (Exception e) {
            FSLogcat.d(TAG, e.getMessage());
        }
        return 0;
    }

    public int deletePushRecord(String selection, String[] selectionArgs) {
        try {
            FSPushDao dao = (FSPushDao) FSDb.getInstance().open(FSDao.Dao.PUSH);
            return dao.delete(selection, selectionArgs);
        } catch (Exception e) {
            FSLogcat.d(TAG, e.getMessage());
        }
        return 0;
    }

    public int updatePushRecord(ContentValues values, String selection, String[] selectionArgs) {
        try {
            FSPushDao dao = (FSPushDao) FSDb.getInstance().open(FSDao.Dao.PUSH);
            return dao.update(values, selection, selectionArgs);
        } catch (Exception e) {
            FSLogcat.d(TAG, e.getMessage());
        }
        return 0;
    }

    /**
     * The caller owns the returned Cursor and must close it; null is returned if the query throws.
     */
    public Cursor queryPushRecord(String[] projection,
                                  String selection,
                                  String[] selectionArgs,
                                  String sortOrder) {
        try {
            FSPushDao dao = (FSPushDao) FSDb.getInstance().open(FSDao.Dao.PUSH);
            return dao.query(projection, selection, selectionArgs, sortOrder);
        } catch (Exception e) {
            FSLogcat.d(TAG, e.getMessage());
        }
        return null;
    }

    /**
     * App downloads are keyed by ID and version, so a new version of the same app gets its own row
     * and a repeat of the same pair is skipped.
     */
    public void addAppDownloadRecord(FSDbAppDownloadEntity entity) {
        try {
            FSAppDownloadDao dao = (FSAppDownloadDao) FSDb.getInstance().open(FSDao.Dao.APP_DOWNLOAD);
            if (!dao.exist(entity.getId(), entity.getVersion())) {
                dao.insert(entity);
            }
        } catch (Exception e) {
            FSLogcat.d(TAG, e.getMessage());
        }
    }

    public void deleteAppDownloadRecord(String appID, String appVersion) {
        try {
            FSAppDownloadDao dao = (FSAppDownloadDao) FSDb.getInstance().open(FSDao.Dao.APP_DOWNLOAD);
            dao.delete(appID, appVersion);
        } catch (Exception e) {
            FSLogcat.d(TAG, e.getMessage());
        }
    }

    /**
     * The overload taking an int updates the download state; the one taking a String updates the
     * package name of the same ID and version row.
     */
    public void updateAppDownload(String appID, String appVersion, int downloadState) {
        try {
            FSAppDownloadDao dao = (FSAppDownloadDao) FSDb.getInstance().open(FSDao.Dao.APP_DOWNLOAD);
            dao.updateState(appID, appVersion, downloadState);
        } catch (Exception e) {
            FSLogcat.d(TAG, e.getMessage());
        }
    }

    public void updateAppDownload(String appID, String appVersion, String packageName) {
        try {
            FSAppDownloadDao dao = (FSAppDownloadDao) FSDb.getInstance().open(FSDao.Dao.APP_DOWNLOAD);
            dao.updatePackageName(appID, appVersion, packageName);
        } catch (Exception e) {
            FSLogcat.d(TAG, e.getMessage());
        }
    }

    public void updateAppSize(String appID, String appVersion, int appSize) {
        try {
            FSAppDownloadDao dao = (FSAppDownloadDao) FSDb.getInstance().open(FSDao.Dao.APP_DOWNLOAD);
            dao.updateAppSize(appID, appVersion, appSize);
        } catch (Exception e) {
            FSLogcat.d(TAG, e.getMessage());
        }
    }

    public List<FSDbAppDownloadEntity> getAppDownloads() {
        try {
            FSAppDownloadDao dao = (FSAppDownloadDao) FSDb.getInstance().open(FSDao.Dao.APP_DOWNLOAD);
            return dao.select();
        } catch (Exception e) {
            FSLogcat.d(TAG, e.getMessage());
        }
        return null;
    }

    /**
     * Deleting first makes this a replace: any record the DAO matches for this entity is removed
     * before the new one goes in. If the insert then throws, the old cookie is already gone.
     */
    public void addCookie(FSDbCookieEntity entity) {
        try {
            FSCookieDao dao = (FSCookieDao) FSDb.getInstance().open(FSDao.Dao.COOKIE);
            dao.delete(entity);
            dao.insert(entity);
        } catch (Exception e) {
            FSLogcat.d(TAG, e.getMessage());
        }
    }

    public List<FSDbCookieEntity> getCookies() {
        try {
            FSCookieDao dao = (FSCookieDao) FSDb.getInstance().open(FSDao.Dao.COOKIE);
            return dao.select();
        } catch (Exception e) {
            FSLogcat.d(TAG, e.getMessage());
        }
        return null;
    }

    /**
     * Removes cookies according to the DAO's comparison with beforeTM.
     */
    public void clearCookies(long beforeTM) {
        try {
            FSCookieDao dao = (FSCookieDao) FSDb.getInstance().open(FSDao.Dao.COOKIE);
            dao.clear(beforeTM);
        } catch (Exception e) {
            FSLogcat.d(TAG, e.getMessage());
        }
    }

    /**
     * Returns null if the query throws, so callers must not assume a list.
     */
    public List<FSDbLocalVideoEntity> getAllLocalVideos() {
        try {
            FSLocalVideoDao dao = (FSLocalVideoDao) FSDb.getInstance().open(FSDao.Dao.LOCAL_VIDEO);
            return dao.getAllLocalVideos();
        } catch (Exception e) {
            FSLogcat.d(TAG, e.getMessage());
        }
        return null;
    }

    /**
     * Inserts the whole list in one DAO call; duplicate handling is left to the DAO.
     */
    public void addLocalVideos(List<FSDbLocalVideoEntity> entityList) {
        try {
            FSLocalVideoDao dao = (FSLocalVideoDao) FSDb.getInstance().open(FSDao.Dao.LOCAL_VIDEO);
            dao.insert(entityList);
        } catch (Exception e) {
            FSLogcat.d(TAG, e.getMessage());
        }
    }

    /**
     * Passes the list to the DAO's deleteVideoFiles.
     */
    public void deleteLocalVideos(List<FSDbLocalVideoEntity> entityList) {
        try {
            FSLocalVideoDao dao = (FSLocalVideoDao) FSDb.getInstance().open(FSDao.Dao.LOCAL_VIDEO);
            dao.deleteVideoFiles(entityList);
        } catch (Exception e) {
            FSLogcat.d(TAG, e.getMessage());
        }
    }

    public void deleteAllVideos(){
        try {
            FSLocalVideoDao dao = (FSLocalVideoDao) FSDb.getInstance().open(FSDao.Dao.LOCAL_VIDEO);
            dao.deleteAllLocalVideos();
        } catch (Exception e) {
            FSLogcat.d(TAG, e.getMessage());
        }
    }

    /**
     * Releases the shared database. Tasks already submitted by the sync methods are not cancelled
     * here.
     */
    public void 							destroy() {
        FSDb.getInstance().destroy();
    }

    /**
     * Queues one background task per uncompleted favorite, each starting later than the last. With
     * a configured delay of 10 and a step of 5, three rows are submitted with delays 10, 15 and
     * 20.
     */
    private void							syncFavoriteMediaDetail() {
        try {
            int delaySeconds = FSConfig.getInstance().getInt(FSConfig.ConfigID.LOCALIZE_SYNC_DELAY_SECONDS);
            int stepSeconds = FSConfig.getInstance().getInt(FSConfig.ConfigID.LOCALIZE_SYNC_STEP_SECONDS);

            FSFavoriteDao dao = (FSFavoriteDao) FSDb.getInstance().open(FSDao.Dao.FAVORITE);
            List<FSDbFavoriteEntity> entities = dao.selectUncompleted();
            for (FSDbFavoriteEntity entity : entities) {
                // FSTask carries a single obj, so type and ID are packed into an Object[] when the
                // task is created and unpacked by position inside proc.
                FSExecutor.getInstance().submit(new FSTask(new Object[] {entity.getType(),
                        entity.getMediaID()}) {
                    public void proc() {
                        try {
                            String mediaType = (String) ((Object[]) obj)[0];
                            String mediaID = (String) ((Object[]) obj)[1];
                            // Media favorites and video favorites use different remote calls. Any
                            // other stored type is only logged, so that row stays uncompleted
                            // until a later run.
                            if (mediaType.equals(FSDbType.MediaType.MEDIA.getName())) {
                                FSRemote.syncMediaFavoriteDetail(mediaID);
                            }
                            else if (mediaType.equals(FSDbType.MediaType.VIDEO.getName())) {
                                FSRemote.syncVideoFavoriteDetail(mediaID);
                            }
                            else {
                                FSLogcat.e(TAG, "unknown media type: " + mediaType);
                            }
                        } catch (Exception e) {
                            FSLogcat.e(TAG, e.getMessage());
                        }
                    }
                }, delaySeconds);
                // The step is added after submitting, so the first task uses the base delay
                // unchanged.
                delaySeconds = delaySeconds + stepSeconds;
            }
        } catch (Exception e) {
            FSLogcat.d(TAG, e.getMessage());
        }
    }

    /**
     * Sends the IDs of favorites the DAO returns from selectNotEndsMedias in one request, along
     * with the last stored check time. The reply marks updated rows and moves that check time
     * forward.
     */
    private void							syncFavoriteMediaUpdate() {
        try {
            FSFavoriteDao dao = (FSFavoriteDao) FSDb.getInstance().open(FSDao.Dao.FAVORITE);
            List<FSDbFavoriteEntity> entities = dao.selectNotEndsMedias();
            if (entities.size() > 0) {
                // Builds a comma-separated list with no leading comma; IDs 12, 34 and 56 become
                // "12,34,56".
                String ids = "";
                for (FSDbFavoriteEntity entity : entities) {
                    if (ids.equals("")) {
                        ids = ids + entity.getMediaID();
                    }
                    else {
                        ids = ids + "," + entity.getMediaID();
                    }
                }
                // The request is asynchronous, so init returns before either callback runs.
                FSDas.getInstance().get(FSDasReq.PM_MEDIA_UPDATE,
                                        FSHttpParams
                                                .newParams()
                                                .put("ids", ids)
                                                .put("ts",
                                                     FSPreference
                                                             .getInstance()
                                                             .getString(FSPreference.PrefID.PREF_FAVORITE_UPDATE_LAST_CHECK_TIME)),
                                        new FSHandler() {
                                            public void onSuccess(FSHandler.SResp sresp) {
                                                try {
                                                    FSMediaUpdateEntity entity = (FSMediaUpdateEntity) sresp.getEntity();
                                                    // The DAO is opened again inside the callback rather
                                                    // than reusing the one from the enclosing method.
                                                    FSFavoriteDao dao = (FSFavoriteDao) FSDb.getInstance().open(FSDao.Dao.FAVORITE);
                                                    for (FSBaseEntity.Media media : entity.getMedias()) {
                                                        // Each returned media has its row flagged "1" and
                                                        // receives the server's update and end values;
                                                        // getFavoriteNewUpdateNum and
                                                        // updateFavoriteRecordCheckked work with the same
                                                        // flag.
                                                        dao.update(media.getId(),
                                                                   "1",
                                                                   media.getUpdate(),
                                                                   media.getIsend());
                                                    }
                                                    // The stored time advances only after every row
                                                    // update succeeds. If one throws, the old time is
                                                    // kept and the next run asks again from it.
                                                    FSPreference
                                                            .getInstance()
                                                            .putString(FSPreference.PrefID.PREF_FAVORITE_UPDATE_LAST_CHECK_TIME,
                                                                       String
                                                                               .valueOf(entity
                                                                                                .getTs()));
                                                } catch (Exception e) {
                                                    FSLogcat.e(TAG, e.getMessage());
                                                }
                                            }

                                            // On failure the stored time is left unchanged, so the
                                            // next init repeats the same window.
                                            public void onFailed(FSHandler.EResp eresp) {
                                                FSLogcat.e(TAG, eresp.getErrMsg());
                                            }
                                        });
            }
            else {
                // With no favorites to check, the current time in seconds (milliseconds divided by
                // 1000) is stored so the next request starts from now.
                FSPreference
                        .getInstance()
                        .putString(FSPreference.PrefID.PREF_FAVORITE_UPDATE_LAST_CHECK_TIME,
                                   String.valueOf(System.currentTimeMillis() / 1000));
            }
        } catch (Exception e) {
            FSLogcat.d(TAG, e.getMessage());
        }
    }

    /**
     * Works like syncFavoriteMediaDetail but wraps each history row in a VHistory. Media rows are
     * synced with the whole record, while video rows pass only the ID.
     */
    private void							syncHistoryMediaDetail() {
        try {
            // Each sync method reads the delay settings again and starts from the base delay, so
            // tasks from different tables run over the same time span.
            int delaySeconds = FSConfig.getInstance().getInt(FSConfig.ConfigID.LOCALIZE_SYNC_DELAY_SECONDS);
            int stepSeconds = FSConfig.getInstance().getInt(FSConfig.ConfigID.LOCALIZE_SYNC_STEP_SECONDS);

            FSHistoryDao dao = (FSHistoryDao) FSDb.getInstance().open(FSDao.Dao.HISTORY);
            List<FSDbHistoryEntity> entities = dao.selectUncompleted();
            for (FSDbHistoryEntity entity : entities) {
                FSLocalType.VHistory ventity = new FSLocalType.VHistory(entity);
                FSExecutor.getInstance().submit(new FSTask(ventity) {
                    public void proc() {
                        try {
                            FSLocalType.VHistory ventity = (FSLocalType.VHistory) obj;
                            if (ventity.getMediaType().equals(FSDbType.MediaType.MEDIA.getName())) {
                                FSRemote.syncMediaHistoryDetail(ventity);
                            }
                            else if (ventity
                                    .getMediaType()
                                    .equals(FSDbType.MediaType.VIDEO.getName())) {
                                FSRemote.syncVideoHistoryDetail(ventity.getMediaID());
                            }
                            else {
                                FSLogcat.e(TAG, "unknown media type: " + ventity.getMediaType());
                            }
                        } catch (Exception e) {
                            FSLogcat.e(TAG, e.getMessage());
                        }
                    }
                }, delaySeconds);
                delaySeconds = delaySeconds + stepSeconds;
            }
        } catch (Exception e) {
            FSLogcat.d(TAG, e.getMessage());
        }
    }

    /**
     * Every uncompleted download is resent to syncMediaDownloadDetail with no type check. Unlike
     * addMediaDownload, this path neither syncs the download address nor has a callback to pass
     * on.
     */
    private void							syncDownloadMediaDetail() {
        try {
            int delaySeconds = FSConfig.getInstance().getInt(FSConfig.ConfigID.LOCALIZE_SYNC_DELAY_SECONDS);
            int stepSeconds = FSConfig.getInstance().getInt(FSConfig.ConfigID.LOCALIZE_SYNC_STEP_SECONDS);

            FSDownloadDao dao = (FSDownloadDao) FSDb.getInstance().open(FSDao.Dao.DOWNLOAD);
            List<FSDbDownloadEntity> entities = dao.selectUncompleted();
            for (FSDbDownloadEntity entity : entities) {
                FSLocalType.DTask dentity = new FSLocalType.DTask(entity);
                FSExecutor.getInstance().submit(new FSTask(dentity) {
                    public void proc() {
                        try {
                            FSLocalType.DTask dentity = (FSLocalType.DTask) obj;
                            FSRemote.syncMediaDownloadDetail(dentity);
                        } catch (Exception e) {
                            FSLogcat.e(TAG, e.getMessage());
                        }
                    }
                }, delaySeconds);
                // Same staggering as the other syncs: the nth row waits for the base delay plus
                // n−1 steps.
                delaySeconds = delaySeconds + stepSeconds;
            }
        } catch (Exception e) {
            FSLogcat.d(TAG, e.getMessage());
        }
    }

}
