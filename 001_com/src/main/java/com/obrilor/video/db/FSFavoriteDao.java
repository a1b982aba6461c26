/*
 * Reads and writes rows of the fs_favorite table by building SQL text and handing it to the query
 * and execute methods inherited from FSDao, which work on the database given to the constructor.
 * Text values are mostly spliced in through quote. Integer IDs and timestamps are appended as bare
 * numbers. Read methods walk a Cursor from moveToFirst through moveToNext, copy chosen columns
 * into FSDbFavoriteEntity objects and close the cursor in a finally block. Any exception on the
 * way is rethrown as FSDbException carrying only the original message. The add_state and
 * check_flag columns are flags shared between the update, insert, counting and filtered select
 * methods.
 */
package com.obrilor.video.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obrilor.video.exception.FSDbException;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access for the fs_favorite table
 */
public class FSFavoriteDao extends FSDao{

	/**
	 * The database handle goes to FSDao, and every query and execute call below relies on it.
	 */
	public FSFavoriteDao(SQLiteDatabase db) {
		super(db);
	}

	/**
	 * Whether a record with this type and ID exists
	 * @param mediaType Data type, single episode or other
	 * @param mediaId Data ID
	 * @return true if it exists, otherwise false.
	 * @throws FSDbException
	 */
	public boolean exist(String mediaType, String mediaId) throws FSDbException{
		Cursor cursor = null;
		try {

			String sql = "select record_id from fs_favorite where media_type=" +
							quote(mediaType) + " and " +
							"media_id=" + quote(mediaId) + ";";
			cursor = super.query(sql);
			// A count of 0 gives false and any other count gives true. For example, 3 duplicate
			// rows for the same type and ID still just report that the record exists.
			boolean res = cursor.getCount() == 0 ? false : true;
			return res;
		} catch (Exception e) {
			throw new FSDbException(e.getMessage());
		} finally {
			// Closing is guarded on its own so that a failure in close cannot replace the result
			// already returned or the FSDbException already thrown.
			try {
				if (cursor != null) {
					cursor.close();
				}
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Clear data whose play time is before the given time
	 * @param beforeTM the time limit, in milliseconds
	 * @throws FSDbException
	 */
	public void clear(long beforeTM) throws FSDbException{
		try {

			// The comparison is strict less-than. With beforeTM 1000, a row with play_tm 999 is
			// deleted and one with play_tm 1000 is kept. The long is written as a bare number.
			String sql = "delete from fs_favorite where " +
							"play_tm<" + String.valueOf(beforeTM) +";";
			super.execute(sql);
		} catch (Exception e) {
			throw new FSDbException(e.getMessage());
		}
	}
	
	/**
	 * Clear data
	 * @throws FSDbException
	 */
	public void clear() throws FSDbException{
		try {

			// Removes every row with no condition, and this class has no way to restore them.
			String sql = "delete from fs_favorite;";
			super.execute(sql);
		} catch (Exception e) {
			throw new FSDbException(e.getMessage());
		}
	}
	
	/**
	 * Delete Records
	 * @param recordID
	 * @throws FSDbException
	 */
	public void delete(int recordID) throws FSDbException{
		try {

			// recordID is an int appended as a number, so it needs no quoting. An ID with no
			// matching row deletes nothing and raises no error.
			String sql = "delete from fs_favorite where " +
							"record_id=" + recordID + ";";
			super.execute(sql);
		} catch (Exception e) {
			throw new FSDbException(e.getMessage());
		}
	}
	
	/**
	 * Delete records based on the type and value
	 * @param mediaType
	 * @param value
	 * @throws FSDbException
	 */
	public void delete(String mediaType, String value) throws FSDbException{
		try {

			// Removes every row matching both type and ID, so duplicates of one pair are all
			// deleted together.
			String sql = "delete from fs_favorite where " +
							"media_type=" + quote(mediaType) + " and " +
							"media_id=" + quote(value) + ";";
			super.execute(sql);
		} catch (Exception e) {
			throw new FSDbException(e.getMessage());
		}
	}
	
	/**
	 * Update record based on the type and the entity's media ID
	 * @param mediaType
	 * @param value
	 * @param entity
	 * @throws FSDbException
	 */
	public void update(String mediaType, String value, FSDbFavoriteEntity entity) throws FSDbException{
		try {

			// Rewrites every descriptive column from entity and sets add_state to 1, which takes
			// the row out of the add_state=0 set returned by selectUncompleted. Rows are matched
			// on mediaType and entity.getMediaID().
			String sql = "update fs_favorite " +
							"set ";
			         sql += "channel=" + quote(entity.getChannel()) + ",";
			         sql += "media_name=" + quote(entity.getMediaName()) + ",";
			         sql += "poster=" + quote(entity.getPoster()) + ",";
			         sql += "still=" + quote(entity.getStill()) + ",";
			         sql += "director=" + quote(entity.getDirector()) + ",";
			         sql += "actor=" + quote(entity.getActor()) + ",";
			         sql += "category=" + quote(entity.getCategory()) + ",";
			         sql += "area=" + quote(entity.getArea()) + ",";
			         sql += "release_date=" + quote(entity.getReleaseDate()) + ",";
			         sql += "score=" + quote(entity.getScore()) + ",";
			         sql += "aword=" + quote(entity.getAword()) + ",";
			         sql += "update_info=" + quote(entity.getUpdate()) + ",";
			         sql += "isend=" + quote(entity.getIsend()) + ",";
			         sql += "add_state=1"; // marks the favorite as added
			         sql += " where " +
			         		"media_type=" + quote(mediaType) + " and " +
			         		"media_id=" + quote(entity.getMediaID()) + ";";
			super.execute(sql);
		} catch (Exception e) {
			throw new FSDbException(e.getMessage());
		}
	}
	
	/**
	 * Update check flag, update info and end state of a media favorite
	 * @param value media ID
	 * @param checkFlag
	 * @param update
	 * @param isend
	 * @throws FSDbException
	 */
	public void update(String value, String checkFlag, String update, String isend) throws FSDbException{
		try {

			// Only rows whose media_type equals the MEDIA type name are touched, so the same ID
			// under another type is left alone. The check_flag written here is what
			// getUncheckedNum later counts.
			String sql = "update fs_favorite " +
							"set " +
							"check_flag=" + quote(checkFlag) + "," +
							"isend=" + quote(isend) + "," +
							" update_info=" + quote(update) + " " +
							" where media_id=" + quote(value) + " and " +
							"media_type=" + quote(FSDbType.MediaType.MEDIA.getName()) + ";";
			super.execute(sql);
		} catch (Exception e) {
			throw new FSDbException(e.getMessage());
		}
	}
	
	/**
	 * According to recordID Update Records
	 * @param recordID
	 * @param checkFlag
	 * @throws FSDbException
	 */
	public void update(int recordID, String checkFlag) throws FSDbException{
		try {

			// Changes only check_flag, on the single row picked by its numeric record ID.
			String sql = "update fs_favorite " +
							"set " +
							"check_flag=" + quote(checkFlag) +
							" where " + "record_id=" + recordID + ";";
			super.execute(sql);
		} catch (Exception e) {
			throw new FSDbException(e.getMessage());
		}
	}

	
	/**
	 * Count records whose check_flag is 1
	 * @return number
	 * @throws FSDbException
	 */
	public int getUncheckedNum() throws FSDbException{
		Cursor cursor = null;
		try {

			String sql = "select record_id from fs_favorite " +
							"where check_flag=1;";
			cursor = super.query(sql);
			// An empty result makes moveToFirst false, so the method returns 0. Otherwise it
			// returns the number of matched rows: 4 rows with check_flag=1 gives 4.
			if(!cursor.moveToFirst()){
				return 0;
			}
			return cursor.getCount();
		} catch (Exception e) {
			throw new FSDbException(e.getMessage());
		} finally {
			try {
				if (cursor != null) {
					cursor.close();
				}
			} catch (Exception e) {
			}
		}	
	}
	
	/**
	 * Get media favorites that have not ended (isend=0)
	 * @return data 
	 * @throws FSDbException
	 */
	public List<FSDbFavoriteEntity> selectNotEndsMedias() throws FSDbException{
		Cursor cursor = null;
		try {

			List<FSDbFavoriteEntity> datas = new ArrayList<FSDbFavoriteEntity>();
			// The MEDIA type name is put between literal single quotes here rather than passed
			// through quote. Only rows with isend=0 and that type match.
			String sql = "select * from fs_favorite " +
							"where isend=0" + " and " +
							"media_type=" + "'" + FSDbType.MediaType.MEDIA.getName() + "';";
			cursor = super.query(sql);
			boolean isFetched = cursor.moveToFirst();
			while(isFetched){
				FSDbFavoriteEntity entity = new FSDbFavoriteEntity();
				// Only record_id and media_id are copied. The other fields of each entity keep
				// whatever the FSDbFavoriteEntity constructor sets.
				entity.setRecordID(cursor.getInt(cursor.getColumnIndex("record_id")));
				entity.setMediaID(cursor.getString(cursor.getColumnIndex("media_id")));
				datas.add(entity);
				isFetched = cursor.moveToNext();
			}
			return datas;
		} catch (Exception e) {
			throw new FSDbException(e.getMessage());
		} finally {
			try {
				if (cursor != null) {
					cursor.close();
				}
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Get favorites that were not added successfully (add_state=0)
	 * @return data
	 * @throws FSDbException
	 */
	public List<FSDbFavoriteEntity> selectUncompleted() throws FSDbException{
		Cursor cursor = null;
		try {

			List<FSDbFavoriteEntity> datas = new ArrayList<FSDbFavoriteEntity>();
			// Rows with add_state=0 are those that the entity-based update has not yet switched to
			// 1.
			String sql = "select * from fs_favorite " +
							"where add_state=0;";
			cursor = super.query(sql);
			boolean isFetched = cursor.moveToFirst();
			while(isFetched){
				FSDbFavoriteEntity entity = new FSDbFavoriteEntity();
				entity.setRecordID(cursor.getInt(cursor.getColumnIndex("record_id")));
				// The type is copied along with the IDs so the caller can tell which kind of
				// favorite each pending row is.
				entity.setType(cursor.getString(cursor.getColumnIndex("media_type")));
				entity.setMediaID(cursor.getString(cursor.getColumnIndex("media_id")));
				datas.add(entity);
				isFetched = cursor.moveToNext();
			}
			return datas;
		} catch (Exception e) {
			throw new FSDbException(e.getMessage());
		} finally {
			try {
				if (cursor != null) {
					cursor.close();
				}
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Get all data
	 * @return data
	 * @throws FSDbException
	 */
	public List<FSDbFavoriteEntity> select() throws FSDbException{
		// Passing two nulls takes the unfiltered branch of select(type, mediaID).
		return select(null, null);
	}
	
	/**
	 * According to the type and ID search data
	 * @param type
	 * @param mediaID
	 * @return data
	 * @throws FSDbException
	 */
	public List<FSDbFavoriteEntity> select(String type, String mediaID) throws FSDbException{
		Cursor cursor = null;
		try {
			List<FSDbFavoriteEntity> datas = new ArrayList<FSDbFavoriteEntity>();
			String sql;
			// Both arguments must be non-null for filtering. If either is null, as in select("x",
			// null), every row is returned. Either way, rows come newest first by create_tm.
			if(type != null && mediaID != null){
				sql = "select * from fs_favorite " +
					"where media_type=" + quote(type) + " and " +
					"media_id=" + quote(mediaID) + " " + 
					"order by create_tm desc;";
			} else {
				sql = "select * from fs_favorite " +
					"order by create_tm desc;";
			}
			cursor = super.query(sql);
			boolean isFetched = cursor.moveToFirst();
			while(isFetched){
				FSDbFavoriteEntity entity = new FSDbFavoriteEntity();
				// Columns are looked up by name for each row. isend and add_state are not read
				// into the entity.
				entity.setRecordID(cursor.getInt(cursor.getColumnIndex("record_id")));
				entity.setChannel(cursor.getString(cursor.getColumnIndex("channel")));
				entity.setType(cursor.getString(cursor.getColumnIndex("media_type")));
				entity.setMediaID(cursor.getString(cursor.getColumnIndex("media_id")));
				entity.setMediaName(cursor.getString(cursor.getColumnIndex("media_name")));
				entity.setPoster(cursor.getString(cursor.getColumnIndex("poster")));
				entity.setStill(cursor.getString(cursor.getColumnIndex("still")));
				entity.setDirector(cursor.getString(cursor.getColumnIndex("director")));
				entity.setActor(cursor.getString(cursor.getColumnIndex("actor")));
				entity.setCategory(cursor.getString(cursor.getColumnIndex("category")));
				entity.setArea(cursor.getString(cursor.getColumnIndex("area")));
				entity.setReleaseDate(cursor.getString(cursor.getColumnIndex("release_date")));
				entity.setScore(cursor.getString(cursor.getColumnIndex("score")));
				entity.setAword(cursor.getString(cursor.getColumnIndex("aword")));
				entity.setUpdate(cursor.getString(cursor.getColumnIndex("update_info")));
				entity.setCheckFlag(cursor.getString(cursor.getColumnIndex("check_flag")));
				entity.setCreateTM(cursor.getLong(cursor.getColumnIndex("create_tm")));
				datas.add(entity);
				isFetched = cursor.moveToNext();
			}
			return datas;
		} catch (Exception e) {
			throw new FSDbException(e.getMessage());
		} finally {
			try {
				if (cursor != null) {
					cursor.close();
				}
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Data input
	 * @param entity the record ID is not inserted
	 * @throws FSDbException
	 */
	public void insert(FSDbFavoriteEntity entity) throws FSDbException{
		try {

			// record_id and add_state are left out of the column list, so the table supplies their
			// values. A new row is picked up by selectUncompleted whenever the value supplied for
			// add_state is 0.
			String sql = "insert into fs_favorite" +
							"(" +
							"channel, " +
							"media_type, " +
							"media_id, " +
							"media_name, " +
							"poster, " +
							"still, " +
							"director, " +
							"actor, " +
							"category, " +
							"area, " +
							"release_date, " +
							"score, " +
							"aword, " +
							"update_info, " +
							"check_flag, " +
							"isend, " +
							"create_tm" +
							") " +
							"values" +
							"(";
			sql += quote(entity.getChannel()) + ",";
			sql += quote(entity.getType()) + ",";
			sql += quote(entity.getMediaID()) + ",";
			sql += quote(entity.getMediaName()) + ",";
			sql += quote(entity.getPoster()) + ",";
			sql += quote(entity.getStill()) + ",";
			sql += quote(entity.getDirector()) + ",";
			sql += quote(entity.getActor()) + ",";
			sql += quote(entity.getCategory()) + ",";
			sql += quote(entity.getArea()) + ",";
			sql += quote(entity.getReleaseDate()) + ",";
			sql += quote(entity.getScore()) + ",";
			sql += quote(entity.getAword()) + ",";
			sql += quote(entity.getUpdate()) + ",";
			sql += quote(entity.getCheckFlag()) + ",";
			sql += quote(entity.getIsend()) + ",";
			// create_tm is appended unquoted as a long, so 1500 yields ...,1500);. This value
			// drives the create_tm desc ordering in select.
			sql += entity.getCreateTM() + ");";
			
			super.execute(sql);
		} catch (Exception e) {
			throw new FSDbException(e.getMessage());
		}
	}
	
}
