package com.obrilor.video.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obrilor.video.exception.FSDbException;

/**
 * Data access object for the fs_push_history table of already-pushed message ids.
 */
public class FSPushDao extends FSDao {

	/**
	 * 构造方法
	 * 
	 * @param db
	 */
	public FSPushDao(SQLiteDatabase db) {
		super(db);
	}

	/**
	 * 增加推送记录
	 * 
	 * @param entity 推送记录（消息ID、推送时间）
	 * @throws FSDbException FSDbException
	 */
	public void insert(FSDbPushEntity entity) throws FSDbException {
		// The message ID is stored as a string, matching the string argument used by exist.
		try {
			// 构造SQL语句
			String sql = "insert into fs_push_history(message_id, push_time) values(?, ?);";
			// 执行SQL语句
			super.execute(sql, new Object[] { String.valueOf(entity.getMessageID()), entity.getPushTM() });
		} catch (Exception e) {
			throw new FSDbException(e.getMessage());
		}
	}

	/**
	 * 取得消息是否已推送
	 * 
	 * @param messageID
	 *            消息ID
	 * @return 输出消息是否已推送
	 * @throws FSDbException FSDbException
	 */
	public boolean exist(String messageID) throws FSDbException {
		// True when one or more rows have this message_id, so duplicate inserts still give true.
		Cursor cursor = null;
		try {
			// 构造SQL语句
			String sql = "select record_id from fs_push_history where message_id=?;";
			// 执行SQL语句
			cursor = super.query(sql, new String[] { messageID });
			// 如果不存在推送记录，返回false
			if (cursor.getCount() == 0) {
				return false;
			}
		} catch (Exception e) {
			throw new FSDbException(e.getMessage());
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
				}
			}
		}
		return true;
	}

	/**
	 * 清理推送记录
	 * 
	 * @param time
	 *            时间
	 * @throws FSDbException FSDbException
	 */
	public void clear(long time) throws FSDbException {
		// Strictly less than, so a row whose push_time equals time is kept. time must use the same
		// unit as push_time.
		try {
			// 构造SQL语句
			String sql = "delete from fs_push_history where push_time<"
					+ String.valueOf(time) + ";";
			// 执行SQL语句
			super.execute(sql);
		} catch (Exception e) {
			throw new FSDbException(e.getMessage());
		}
	}

	/**
	 * 【通用】添加一条记录
	 * 
	 * @param values
	 * @return
	 * @throws FSDbException FSDbException
	 */
	public long insert(ContentValues values) throws FSDbException {
		try {
			// message_id is passed as the null column hack, so empty values still insert a row
			// with a NULL message_id.
			return super.insert("fs_push_history", "message_id", values);
		} catch (Exception e) {
			throw new FSDbException(e.getMessage());
		}
	}

	/**
	 * 【通用】删除指定记录
	 * 
	 * @param whereClause
	 *            where的条件
	 * @param whereArgs
	 *            条件参数
	 * @return
	 * @throws FSDbException FSDbException
	 */
	public int delete(String whereClause, String[] whereArgs)
			throws FSDbException {
		try {
			return super.delete("fs_push_history", whereClause, whereArgs);
		} catch (Exception e) {
			throw new FSDbException(e.getMessage());
		}
	}

	/**
	 * 【通用】更新数据
	 * 
	 * @param values
	 *            ContentValues
	 * @param whereClause
	 *            条件
	 * @param whereArgs
	 * @return
	 * @throws FSDbException FSDbException
	 */
	public int update(ContentValues values, String whereClause,
			String[] whereArgs) throws FSDbException {
		try {
			return super.update("fs_push_history", values, whereClause,
					whereArgs);
		} catch (Exception e) {
			throw new FSDbException(e.getMessage());
		}
	}

	/**
	 * 【通用】查询数据
	 * 
	 * @param columns
	 *            返回的列
	 * @param selection
	 *            查询条件
	 * @param selectionArgs
	 *            查询参数
	 * @param orderBy
	 *            排序
	 * @return cursor
	 * @throws FSDbException FSDbException
	 */
	public Cursor query(String[] columns, String selection,
			String[] selectionArgs, String orderBy) throws FSDbException {
		// The cursor is returned open, and the caller owns it and must close it.
		try {
			return super.query("fs_push_history", columns, selection,
					selectionArgs, orderBy);
		} catch (Exception e) {
			throw new FSDbException(e.getMessage());
		}
	}
}
