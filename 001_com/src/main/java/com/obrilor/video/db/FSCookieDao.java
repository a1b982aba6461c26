/*
 * Reads and writes the stored HTTP cookie rows of table fs_cookie through the shared FSDao
 * statements. Each method wraps any failure, SQL or cursor, in an FSDbException that carries only
 * the original message. Rows are kept as written: insert adds one, delete removes by name, domain
 * and path, clear removes by creation time, and select returns them all.
 */
package com.obrilor.video.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obrilor.video.exception.FSDbException;

import java.util.ArrayList;
import java.util.List;

/**
 * The stored HTTP cookies (fs_cookie). A cookie is one by its name, domain and path.
 */
public class FSCookieDao extends FSDao {

	public FSCookieDao(SQLiteDatabase db) {
		super(db);
	}

	/**
	 * Adds a row without checking for an existing one; an earlier row with the same name, domain
	 * and path stays unless delete removes it.
	 */
	public void insert(FSDbCookieEntity entity) throws FSDbException {
		try {
			// The fourteen values follow the column list in order; the booleans are stored as 1 or
			// 0.
			super.execute("insert into fs_cookie(uri, domain, name, value, path, expires, discard, secure, "
					+ "version, comment, commenturl, httponly, portlist, create_tm) "
					+ "values(?,?,?,?,?,?,?,?,?,?,?,?,?,?);",
					new Object[] { entity.getUri(), entity.getDomain(), entity.getName(), entity.getValue(),
							entity.getPath(), entity.getExpires(), entity.getDiscard() ? 1 : 0,
							entity.getSecure() ? 1 : 0, entity.getVersion(), entity.getComment(),
							entity.getCommentURL(), entity.getHttpOnly() ? 1 : 0, entity.getPortList(),
							entity.getCreateTM() });
		} catch (Exception e) {
			throw new FSDbException(e.getMessage());
		}
	}

	/**
	 * Deletes the cookie of the same name, domain and path.
	 */
	public void delete(FSDbCookieEntity entity) throws FSDbException {
		try {
			// The URI and the other fields play no part in the match.
			super.execute("delete from fs_cookie where name=? and domain=? and path=?;",
					new Object[] { entity.getName(), entity.getDomain(), entity.getPath() });
		} catch (Exception e) {
			throw new FSDbException(e.getMessage());
		}
	}

	public List<FSDbCookieEntity> select() throws FSDbException {
		Cursor cursor = null;
		try {
			List<FSDbCookieEntity> entities = new ArrayList<FSDbCookieEntity>();
			// Oldest rows come first, so a later copy of a cookie follows an earlier one.
			cursor = super.query("select * from fs_cookie order by create_tm;");
			// An empty table gives an empty list, never null.
			for (boolean hasMore = cursor.moveToFirst(); hasMore; hasMore = cursor.moveToNext()) {
				FSDbCookieEntity entity = new FSDbCookieEntity();
				// A missing column makes getColumnIndex give -1, the read then throws, and the
				// whole select fails.
				entity.setUri(cursor.getString(cursor.getColumnIndex("uri")));
				entity.setDomain(cursor.getString(cursor.getColumnIndex("domain")));
				entity.setName(cursor.getString(cursor.getColumnIndex("name")));
				entity.setValue(cursor.getString(cursor.getColumnIndex("value")));
				entity.setPath(cursor.getString(cursor.getColumnIndex("path")));
				entity.setExpires(cursor.getLong(cursor.getColumnIndex("expires")));
				// Any nonzero stored value reads back as true.
				entity.setDiscard(cursor.getInt(cursor.getColumnIndex("discard")) != 0);
				entity.setSecure(cursor.getInt(cursor.getColumnIndex("secure")) != 0);
				entity.setVersion(cursor.getInt(cursor.getColumnIndex("version")));
				entity.setComment(cursor.getString(cursor.getColumnIndex("comment")));
				entity.setCommentURL(cursor.getString(cursor.getColumnIndex("commenturl")));
				entity.setHttpOnly(cursor.getInt(cursor.getColumnIndex("httponly")) != 0);
				entity.setPortList(cursor.getString(cursor.getColumnIndex("portlist")));
				entity.setCreateTM(cursor.getLong(cursor.getColumnIndex("create_tm")));
				entities.add(entity);
			}
			return entities;
		} catch (Exception e) {
			throw new FSDbException(e.getMessage());
		} finally {
			// The cursor is closed on success and on failure alike.
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Deletes the cookies stored before beforeTM.
	 */
	public void clear(long beforeTM) throws FSDbException {
		try {
			// The comparison is strict, so a row created exactly at beforeTM is kept.
			super.execute("delete from fs_cookie where create_tm<?;", new Object[] { beforeTM });
		} catch (Exception e) {
			throw new FSDbException(e.getMessage());
		}
	}
}
