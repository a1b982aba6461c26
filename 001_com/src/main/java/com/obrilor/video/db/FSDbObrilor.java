/*
 * Opens the obrilor.db SQLite file at schema version 11 and creates its seven tables: push
 * history, play history, favorites, app downloads, video downloads, cookies and local videos. On a
 * new install onCreate runs each create statement in turn. On an upgrade to version 11, onUpgrade
 * runs the same statements and then hands the database and the stored Context to FSDbUpgrade to
 * move existing data. Every statement uses create table if not exists, so the upgrade path can
 * rerun them over existing tables without touching their rows.
 */
package com.obrilor.video.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obrilor.video.logger.FSLogcat;

/**
 * Opens obrilor.db and creates the app's tables.
 */
public class FSDbObrilor extends SQLiteOpenHelper
{
	private static final String TAG = "FSDbObrilor";
	/**
	 * Kept only to pass to FSDbUpgrade during an upgrade.
	 */
	private Context mContext;

	private static final String DB_NAME = "obrilor.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade for databases that have a lower
	 * stored version; onUpgrade only acts when the new version is exactly 11.
	 */
	private static final int DB_VERSION = 11;

	public FSDbObrilor(Context context)
	{
		super(context, DB_NAME, null, DB_VERSION);
		mContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// A failing statement is logged and not rethrown, so the statements after it are skipped
		// and the open still completes with whatever tables were created.
		try
		{
			db.execSQL(SQL_CREATE_TABLE_PUSH);
			db.execSQL(SQL_CREATE_TABLE_HISTORY);
			db.execSQL(SQL_CREATE_TABLE_FAVORITE);
			db.execSQL(SQL_CREATE_TABLE_APP_DOWNLOAD);
			db.execSQL(SQL_CREATE_TABLE_DOWNLOAD);
			db.execSQL(SQL_CREATE_TABLE_COOKIE);
			db.execSQL(SQL_CREATE_TABLE_LOCAL_VIDEO);
		}
		catch (Exception e)
		{
			FSLogcat.e(TAG, "Error in onCreate !");
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// The switch keys on newVersion, not oldVersion, so every older database takes the same
		// path to 11 whatever its version; a later version needs its own case or nothing runs.
		switch (newVersion)
		{
		case 11:
			try
			{
				db.execSQL(SQL_CREATE_TABLE_PUSH);
				db.execSQL(SQL_CREATE_TABLE_HISTORY);
				db.execSQL(SQL_CREATE_TABLE_FAVORITE);
				db.execSQL(SQL_CREATE_TABLE_APP_DOWNLOAD);
				db.execSQL(SQL_CREATE_TABLE_DOWNLOAD);
				db.execSQL(SQL_CREATE_TABLE_COOKIE);
				db.execSQL(SQL_CREATE_TABLE_LOCAL_VIDEO);
				
				// Runs only after the create statements, so every table exists by the time the
				// data is moved.
				FSDbUpgrade fsDbUpgrade = new FSDbUpgrade(db, mContext);
				fsDbUpgrade.upgradeDbData();
			}
			catch (Exception e)
			{
				FSLogcat.e(TAG, "Error in onUpgrade !");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Each push record keeps a message id and a push time, and record_id is filled in by
	 * autoincrement.
	 */
	private static final String SQL_CREATE_TABLE_PUSH = // 结果表
	"create table if not exists fs_push_history("
			+ // 推送历史表
			"record_id            integer primary key autoincrement," + "message_id           integer not null,"
			+ // 消息ID
			"push_time            bigint not null default 0" + // 推送时间
			");";

	/**
	 * media_type and media_id are not null and have no default, so every insert must supply them;
	 * the remaining text columns default to empty and the numeric ones to 0.
	 */
	private static final String SQL_CREATE_TABLE_HISTORY = // 历史结果表
	"create table if not exists fs_history("
			+ // 播放历史表
			"record_id            integer primary key autoincrement,"

			+ "channel           \t  varchar(32) not null default '',"
			+ // 频道ID
			"media_type           varchar(16) not null," + // 资源类型
			"media_id             varchar(32) not null," + // 资源ID
			"media_name           varchar(32) not null default '',"
			+ // 资源名称

			"episode_id           varchar(32) not null default ''," + // 视频ID
			"episode_num          varchar(32) not null default ''," + // 视频编号
			"episode_name         varchar(32) not null default ''," + // 视频名称
			"poster               varchar(512) not null default ''," + // 海报图片地址
			"still                varchar(512) not null default ''," + // 剧照或视频截图

			"director             varchar(512) not null default ''," + // 导演
			"actor                varchar(512) not null default ''," + // 主演
			"category             varchar(32) not null default ''," + // 视频分类
			"area           \t  varchar(32) not null default ''," + // 视频资源 地区
			"release_date         varchar(32) not null default ''," + // 上映时间
			"score                varchar(8) not null default ''," + // 视频评分
			"aword                varchar(512) not null default ''," + // AWORD

			"play_pos             integer not null default 0," + // 视频播放位置
			"media_time           integer not null default 0," + // 节目总时长
			"add_state            integer not null default 0," + // 上传状态
			"play_tm              bigint not null default 0" + // 播放时间
			");";
	/**
	 * Shares most columns with fs_history but tracks series updates instead of playback; isend
	 * defaults to '1' and check_flag to '0', and both are stored as text.
	 */
	private static final String SQL_CREATE_TABLE_FAVORITE = // 收藏结果表
	"create table if not exists fs_favorite("
			+ // 收藏表
			"record_id            integer primary key autoincrement,"

			+ "channel           \t  varchar(32) not null default '',"
			+ // 频道ID
			"media_type           varchar(16) not null," + // 资源类型
			"media_id             varchar(32) not null," + // 资源ID
			"media_name           varchar(32) not null default '',"
			+ // 资源名称

			"poster               varchar(512) not null default ''," + // 海报图片地址
			"still                varchar(512) not null default ''," + // 剧照或视频截图

			"director             varchar(512) not null default ''," + // 导演
			"actor                varchar(512) not null default ''," + // 主演
			"category             varchar(32) not null default ''," + // 视频分类
			"area                 varchar(32) not null default ''," + // 视频资源 地区
			"release_date         varchar(32) not null default ''," + // 上映时间
			"score                varchar(8) not null default ''," + // 视频评分
			"aword                varchar(512) not null default ''," + // AWORD

			"update_info          varchar(32) not null default ''," + // 视频更新信息
			"isend\t\t\t\t  varchar(8) not null default '1'," + // 是否完结
			"check_flag           varchar(8) not null default '0'," + // 更新标记
			"add_state            integer not null default 0," + // 上传状态
			"create_tm            bigint not null default 0" + // 创建时间
			");";

	/**
	 * media_id and episode_num have no default and must be supplied; definition_code defaults to
	 * 'sd', and file_size is a bigint so large files fit.
	 */
	private static final String SQL_CREATE_TABLE_DOWNLOAD = "create table if not exists fs_download("
			+ "record_id            integer primary key autoincrement,"

			+ "infohash             varchar(64) not null default '',"
			+ "channel           \t  varchar(32) not null default '',"
			+ "media_id             varchar(32) not null,"
			+ "media_name           varchar(32) not null default '',"

			+ "episode_id           varchar(32) not null default '',"
			+ "episode_num          varchar(32) not null,"
			+ "episode_name         varchar(32) not null default '',"
			+ "file_size            bigint not null default 0,"

			+ "poster               varchar(512) not null default'',"
			+ "still                varchar(512) not null default '',"

			+ "director             varchar(512) not null default '',"
			+ "actor                varchar(512) not null default '',"
			+ "category             varchar(32) not null default '',"
			+ "area            \t  varchar(32) not null default '',"
			+ "release_date         varchar(32) not null default '',"
			+ "score                varchar(8) not null default '',"
			+ "aword                varchar(512) not null default '',"

			+ "download_state       integer not null default 0,"
			+ "add_state            integer not null default 0,"
			+ "definition_code      varchar(32) not null default 'sd',"
			+ "definition_name      varchar(32) not null default '',"
			+ "path            \t  varchar(512) not null default '',"
			+ "update_tm            bigint not null default 0,"
			+ "create_tm            bigint not null default 0"

			+ ");";

	/**
	 * key holds the id_version string that FSAppDownloadDao builds, and its UNIQUE constraint
	 * allows one row per app version; unlike the other tables it has no record_id column.
	 */
	private static final String SQL_CREATE_TABLE_APP_DOWNLOAD = "create table if not exists fs_appdownload("
			+ "key            \t    varchar(128) UNIQUE," + "name             \tvarchar(64) not null default '',"
			+ "icon_url            varchar(128) not null default ''," + "download_url        varchar(128) not null default '',"
			+ "md5            \t\tvarchar(64) not null default ''," + "size             \tbigint not null default 0,"
			+ "state           \tinteger not null default 0," + "path           \t\tvarchar(64) not null default ''," + "package_name        varchar(64) not null default '',"
			+ "detail_url          varchar(128) not null default ''" + ");";

	/**
	 * SQLite has no boolean storage class, so discard, secure and httponly hold 0 or 1; value is
	 * the only column that must be supplied.
	 */
	private static final String SQL_CREATE_TABLE_COOKIE = "create table if not exists fs_cookie("
			+ "record_id            integer primary key autoincrement,"

			+ "uri             \t varchar(128) not null default '',"
			+ "domain             \t varchar(128) not null default '',"
			+ "name           \t \t varchar(64) not null default '',"
			+ "value            \t varchar(512) not null,"
			+ "path           \t\t varchar(64) not null default '',"
			+ "expires           \t bigint not null default 0,"
			+ "discard          \t boolean default 0,"
			+ "secure         \t\t boolean default 0,"
			+ "version              integer not null default 0,"
			+ "comment              varchar(64) not null default'',"
			+ "commenturl           varchar(64) not null default '',"
			+ "httponly             boolean default 1,"
			+ "portlist             varchar(64) not null default '',"
			+ "create_tm            bigint not null default 0" + ");";

	/**
	 * name, path and thumbnail must be supplied; under SQLite's type rules the type name long
	 * gives size, play_tm and duration numeric affinity.
	 */
	private static final String SQL_CREATE_TABLE_LOCAL_VIDEO = "create table if not exists fs_local_video("
			+ "record_id            integer primary key autoincrement," + "name             \t varchar(128) not null,"
			+ "path             \t varchar(512) not null," + "thumbnail            varchar(128) not null,"
			+ "size           \t \t long not null default 0," + "play_tm            \t long not null default 0,"
			+ "duration\t\t\t long not null default 0" + ");";
}
