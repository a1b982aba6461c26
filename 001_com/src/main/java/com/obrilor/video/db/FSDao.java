package com.obrilor.video.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Base of the table accessors: the statements they run on one open database.
 */
public abstract class FSDao {

	public enum Dao {
		PUSH, DOWNLOAD, FAVORITE, HISTORY, APP_DOWNLOAD, COOKIE, LOCAL_VIDEO
	}

	private final SQLiteDatabase db;

	public FSDao(SQLiteDatabase db) {
		this.db = db;
	}

	protected void execute(String sql) {
		db.execSQL(sql);
	}

	protected void execute(String sql, Object[] args) {
		db.execSQL(sql, args);
	}

	protected Cursor query(String sql) {
		return db.rawQuery(sql, null);
	}

	protected Cursor query(String sql, String[] args) {
		return db.rawQuery(sql, args);
	}

	protected Cursor query(String table, String[] columns, String selection, String[] args,
			String orderBy) {
		return db.query(table, columns, selection, args, null, null, orderBy);
	}

	protected long insert(String table, String nullColumnHack, ContentValues values) {
		return db.insert(table, nullColumnHack, values);
	}

	protected int delete(String table, String whereClause, String[] whereArgs) {
		return db.delete(table, whereClause, whereArgs);
	}

	protected int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
		return db.update(table, values, whereClause, whereArgs);
	}

	/**
	 * text as an SQL string literal, its quotes doubled; null gives ''.
	 */
	protected String quote(String text) {
		return "'" + (text == null ? "" : text.replace("'", "''")) + "'";
	}

	protected void beginTransaction() {
		db.beginTransaction();
	}

	protected void setTransactionSuccessful() {
		db.setTransactionSuccessful();
	}

	/**
	 * Ends the open transaction; does nothing when none is open.
	 */
	protected void endTransaction() {
		if (db.inTransaction()) {
			db.endTransaction();
		}
	}
}
