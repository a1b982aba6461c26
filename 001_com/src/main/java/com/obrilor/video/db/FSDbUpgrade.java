/*
 * Moves records from older database layouts into the current fs_download and fs_favorite tables,
 * then drops the old tables, guarded by a preference flag so it stops running once it completes.
 * upgradeDbData fixes the order of steps. Download rows come from a separate old database opened
 * through FSOldDbDownload, and favorite rows come from usersubscribe in the passed-in database;
 * both are written into that passed-in database. Per-row helpers map old columns onto an entity
 * and insert it, logging and skipping any row that throws, and isTableExist lets a missing old
 * table be skipped.
 */
package com.obrilor.video.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.obrilor.video.config.FSPreference;
import com.obrilor.video.logger.FSLogcat;

public class FSDbUpgrade {

    private static final String TAG = "FSDbUpgrade";

    /**
     * Target of all inserts, source of the favorite rows and the database whose old tables are
     * dropped; it is supplied by the caller and not closed here.
     */
    private SQLiteDatabase mDb;
    /**
     * Used only to open the old download database.
     */
    private Context mContext;

    public FSDbUpgrade(SQLiteDatabase db, Context context) {
        mDb = db;
        mContext = context;
    }

    public void upgradeDbData() {

        // Reads the completion flag; once it is true every later call returns at once, so rows are
        // not copied again.
        boolean result = FSPreference.getInstance().getBoolean(
                FSPreference.PrefID.PREF_UPGRADE_DATABASE);

        if (result)
            return;

        upgradeDownloadDb();

        upgradeFavoriteDb();

        // Must follow upgradeFavoriteDb, since usersubscribe is among the tables dropped here.
        deleteOldTables();

        // Set after the steps return even if single rows failed, because each step catches its own
        // exceptions; if the process stops before this line the flag stays false and the whole
        // migration runs again on the next call.
        FSPreference.getInstance().putBoolean(
                FSPreference.PrefID.PREF_UPGRADE_DATABASE, true);
    }

    /**
     * 下载历史表数据同步
     */
    private void upgradeDownloadDb() {
        Cursor cursor = null;
        SQLiteDatabase oldDbdownload = null;
        try {
            FSOldDbDownload fsOldDbDownload = new FSOldDbDownload(mContext);

            oldDbdownload = fsOldDbDownload.getWritableDatabase();

            // This transaction is on the old database only: it covers the read and the drop below,
            // while the inserts go to mDb outside it.
            oldDbdownload.beginTransaction();

            if (isTableExist(oldDbdownload, "download")) {

                String sqlQueryDownload = "select * from download;";

                cursor = oldDbdownload.rawQuery(sqlQueryDownload, null);

                // An empty table skips the loop but still reaches the drop.
                if (cursor != null && cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        syncDownloadTableData(oldDbdownload, cursor);
                    }
                }

            }

            // Runs whether or not the table existed; if anything above threw,
            // setTransactionSuccessful is skipped and endTransaction rolls the drop back, keeping
            // the old rows.
            oldDbdownload.execSQL("drop table if exists download");

            oldDbdownload.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            // Null when the old database could not be opened.
            if (oldDbdownload != null) {
                oldDbdownload.endTransaction();
            }

            if (cursor != null && !cursor.isClosed()) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    cursor = null;
                }
            }

            // Closed here because this method opened it, unlike mDb.
            if (oldDbdownload != null && oldDbdownload.isOpen()) {
                oldDbdownload.close();
            }

        }
    }

    /**
     * 收藏订阅表数据同步
     */
    private void upgradeFavoriteDb() {
        Cursor cursor = null;
        try {
            // Unlike the download path, the reads and the inserts share this transaction on mDb,
            // so the copied favorites commit together or roll back together.
            mDb.beginTransaction();

            if (isTableExist(mDb, "usersubscribe")) {

                // The sort order sets the insertion order in fs_favorite: the most recent
                // lastupdatesuccesstime comes first, and ties go to the newest updatetime.
                String sqlQueryFavorite = "select * from usersubscribe order by lastupdatesuccesstime desc, updatetime desc;";

                cursor = mDb.rawQuery(sqlQueryFavorite, null);

                if (cursor != null && cursor.getCount() > 0) {

                    while (cursor.moveToNext()) {
                        syncFavoriteTableData(cursor);
                    }

                }
            }

            mDb.setTransactionSuccessful();

        } catch (Exception e) {

        } finally {
            mDb.endTransaction();

            if (cursor != null && !cursor.isClosed()) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    cursor = null;
                }
            }
        }
    }

    /**
     * 下载数据迁移新表
     *
     * @param cursor
     */
    private void syncDownloadTableData(SQLiteDatabase db, Cursor cursor) {
        try {
            FSDbDownloadEntity entity = new FSDbDownloadEntity();

            // Columns are looked up by name on each row, so the column order of the old table does
            // not matter.
            String media_mid = cursor.getString(cursor
                    .getColumnIndex("media_mid"));
            String media_name = cursor.getString(cursor
                    .getColumnIndex("media_name"));
            String media_clarity = cursor.getString(cursor
                    .getColumnIndex("media_clarity"));
            String hashId = cursor.getString(cursor.getColumnIndex("hashId"));
            String media_taskname = cursor.getString(cursor
                    .getColumnIndex("media_taskname"));
            long file_length = cursor.getLong(cursor
                    .getColumnIndex("file_length"));
            int position = cursor.getInt(cursor.getColumnIndex("position"));
            String media_type = cursor.getString(cursor
                    .getColumnIndex("media_type"));

            entity.setMediaID(media_mid);
            entity.setMediaName(media_name);
            entity.setEpisodeID(hashId);
            entity.setEpisodeName(media_taskname);
            entity.setFileSize(file_length);

            // Episode number depends on media_type: a movie always gets "1"; a variety takes the
            // first eight characters of media_taskname, so "abcdefghij" gives "abcdefgh", and the
            // number is left unset when the name is null or empty; any other type, including null,
            // uses position, so position 3 gives "3".
            if ("movie".equals(media_type)) {
                entity.setEpisodeNum("1");
            } else if ("variety".equals(media_type)) {
                if (!TextUtils.isEmpty(media_taskname)) {
                    String episodeNum = media_taskname.substring(0, 8);
                    entity.setEpisodeNum(episodeNum);
                }
            } else {
                entity.setEpisodeNum(Integer.toString(position));
            }

            // Old clarity codes map to new ones: "tv" and "dvd" keep their codes, "high-dvd"
            // becomes "hd", "super-dvd" becomes "sdvd", and any other value, including null, falls
            // back to "tv".
            if ("tv".equals(media_clarity)) {
                entity.setDefinitionCode("tv");
                entity.setDefinitionName("流畅");
            } else if ("dvd".equals(media_clarity)) {
                entity.setDefinitionCode("dvd");
                entity.setDefinitionName("标清");
            } else if ("high-dvd".equals(media_clarity)) {
                entity.setDefinitionCode("hd");
                entity.setDefinitionName("高清");
            } else if ("super-dvd".equals(media_clarity)) {
                entity.setDefinitionCode("sdvd");
                entity.setDefinitionName("超清");
            } else {
                entity.setDefinitionCode("tv");
                entity.setDefinitionName("流畅");
            }

            // path and language feed only the log line below; they are not inserted.
            String path = cursor.getString(cursor.getColumnIndex("path"));
            String language = cursor.getString(cursor
                    .getColumnIndex("language"));

            FSLogcat.i(TAG, "hashId : " + hashId + " media_mid : " + media_mid
                    + ", media_name : " + media_name + ", fileSize : " + file_length
                    + ", position : " + position + ", media_taskname : " + media_taskname
                    + ", media_type : " + media_type + ", media_clarity : " + media_clarity
                    + ", path : " + path + ", language : " + language);

            // Writes to mDb, not to the old database db the row came from; values are bound as
            // arguments, so quotes inside names need no escaping.
            mDb.execSQL(
                    "insert into fs_download(media_id, media_name, episode_id, episode_num, " +
                            "episode_name, definition_code, definition_name, file_size) values (?,?,?,?,?,?,?,?)",
                    new Object[]{
                            entity.getMediaID(),
                            entity.getMediaName(),
                            entity.getEpisodeID(),
                            entity.getEpisodeNum(),
                            entity.getEpisodeName(),
                            entity.getDefinitionCode(),
                            entity.getDefinitionName(),
                            entity.getFileSize()
                    });

        } catch (Exception e) {
            // A failed row is logged and skipped, so the remaining rows still migrate.
            FSLogcat.e(TAG, "syncDownloadTableData failed when onUpgrade, " + e.getMessage());
        }

    }

    /**
     * 同步收藏数据到新表
     *
     * @param cursor
     */
    private void syncFavoriteTableData(Cursor cursor) {

        try {
            FSDbFavoriteEntity entity = new FSDbFavoriteEntity();

            String mid = cursor.getString(cursor.getColumnIndex("mid"));
            String mediatype = cursor.getString(cursor
                    .getColumnIndex("mediatype"));
            String medianame = cursor.getString(cursor
                    .getColumnIndex("medianame"));
            String latestEpisode = cursor.getString(cursor
                    .getColumnIndex("latestepisode"));

            entity.setMediaID(mid);
            entity.setMediaName(medianame);

            // The four listed mediatype values become type "media"; anything else, including null,
            // becomes "video".
            if ("movie".equals(mediatype) || "tv".equals(mediatype)
                    || "variety".equals(mediatype)
                    || "cartoon".equals(mediatype)) {
                entity.setType("media");
            } else {
                entity.setType("video");
            }

            // A null latest episode is stored as an empty string rather than NULL.
            if (latestEpisode != null) {
                entity.setUpdate(latestEpisode);
            } else {
                entity.setUpdate("");
            }

            // These five columns feed only the log line; none of them reaches fs_favorite.
            String updateTime = cursor.getString(cursor
                    .getColumnIndex("updatetime"));
            long lastchecktime = cursor.getLong(cursor
                    .getColumnIndex("lastchecktime"));
            String isshowupdateicon = cursor.getString(cursor
                    .getColumnIndex("isshowupdateicon"));
            long lastupdatesuccesstime = cursor.getLong(cursor
                    .getColumnIndex("lastupdatesuccesstime"));
            String haveupdatedflag = cursor.getString(cursor
                    .getColumnIndex("haveupdatedflag"));

            FSLogcat.i(TAG, "mid : " + mid + ", mediatype : " + mediatype
                    + ", medianame : " + medianame
                    + ", updateTime : " + updateTime
                    + ", latestEpisode : " + latestEpisode
                    + ", lastchecktime : " + lastchecktime
                    + ", isshowupdateicon : " + isshowupdateicon
                    + ", lastupdatesuccesstime : " + lastupdatesuccesstime
                    + ", haveupdatedflag : " + haveupdatedflag);

            // Only type, id, name and update info are carried over.
            mDb.execSQL("insert into fs_favorite (media_type, media_id, media_name, update_info) values (?,?,?,?)",
                    new Object[]{entity.getType(), entity.getMediaID(), entity.getMediaName(), entity.getUpdate()});

        } catch (Exception e) {
            FSLogcat.e(TAG, "syncFavoriteTableData failed when onUpgrade, "
                    + e.getMessage());
        }

    }

    /**
     * 删除旧表
     */
    private void deleteOldTables() {
        // All drops share one try, so if one fails the tables after it in the list are left in
        // place; "if exists" makes a table that is already missing harmless.
        try {
            mDb.execSQL("drop table if exists usersubscribe");
            mDb.execSQL("drop table if exists adconfig");
            mDb.execSQL("drop table if exists admaterial");
            mDb.execSQL("drop table if exists loadingadmaterial");
            mDb.execSQL("drop table if exists playhistoryinfos");
            mDb.execSQL("drop table if exists pushinfos");
            mDb.execSQL("drop table if exists searchhistory");
            mDb.execSQL("drop table if exists localvideofile");
            mDb.execSQL("drop table if exists localvideokeydir");
        } catch (Exception e) {
            FSLogcat.e(TAG, "deleteOldTables failed when onUpgrade, "
                    + e.getMessage());
        }
    }

    /**
     * 检查表是否存在
     *
     * @param db
     * @param tableName
     * @return true or false
     */
    private boolean isTableExist(SQLiteDatabase db, String tableName) {

        boolean result = false;

        // Null inputs return false without running a query.
        if (tableName == null || db == null)
            return false;

        Cursor cursor = null;
        try {
            // Counts sqlite_master entries of type table with the trimmed name; any count above
            // zero means the table exists.
            String sql = "select count(*) as c from Sqlite_master where type ='table' and name = ?";
            cursor = db.rawQuery(sql, new String[]{tableName.trim()});
            if (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    result = true;
                }
            }

        } catch (Exception e) {
            // A query error also yields false, so callers treat the table as absent and skip its
            // migration.
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    cursor = null;
                }
            }
        }
        return result;
    }
}
