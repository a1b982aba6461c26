/*
 * Reads and writes the download table over the SQLiteDatabase held by FSDao. Lookups and bulk
 * updates that name an episode build their SQL with where() and their bind values with args(). The
 * two must agree: both add the definition clause and value only when the code is not null. Detail
 * updates put their SET values in front of those key values. Each failure, whether from SQL or
 * from a cursor, is rethrown as FSDbException carrying only the message.
 */
package com.obrilor.video.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obrilor.video.exception.FSDbException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The media downloads (fs_download). A row is one episode of a media in one definition; a null
 * definition code matches the episode in any definition.
 */
public class FSDownloadDao extends FSDao {

	public FSDownloadDao(SQLiteDatabase db) {
		super(db);
	}

	/**
	 * Pairs with args(): a code of "720" gives three placeholders, media, episode and definition;
	 * null gives two, so the row matches in any definition.
	 */
	private static String where(String definitionCode) {
		return " where media_id=? and episode_num=?"
				+ (definitionCode != null ? " and definition_code=?" : "");
	}

	/**
	 * Values come in placeholder order: ("m1", "3", "720") gives [m1, 3, 720], and ("m1", "3",
	 * null) gives [m1, 3].
	 */
	private static List<Object> args(String mediaID, String episodeNum, String definitionCode) {
		List<Object> args = new ArrayList<Object>();
		args.add(mediaID);
		args.add(episodeNum);
		if (definitionCode != null) {
			args.add(definitionCode);
		}
		return args;
	}

	public boolean exist(String mediaID, String episodeNum, String definitionCode) throws FSDbException {
		Cursor cursor = null;
		try {
			// toArray(new String[0]) works here because args() holds only the String arguments
			// passed in.
			cursor = super.query("select record_id from fs_download" + where(definitionCode) + ";",
					args(mediaID, episodeNum, definitionCode).toArray(new String[0]));
			// True when at least one row matches; with a null definition code, a match in any
			// definition counts.
			return cursor.getCount() > 0;
		} catch (Exception e) {
			throw new FSDbException(e.getMessage());
		} finally {
			// The cursor is closed even when the query or getCount throws.
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	public void insert(FSDbDownloadEntity entity) throws FSDbException {
		try {
			// Twenty-four columns and twenty-four placeholders; the value array must follow the
			// column order exactly. record_id is not written by this statement.
			super.execute("insert into fs_download(infohash, channel, media_id, media_name, episode_id, "
					+ "episode_num, episode_name, file_size, poster, still, director, actor, category, area, "
					+ "release_date, score, aword, download_state, add_state, definition_code, definition_name, "
					+ "path, update_tm, create_tm) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);",
					new Object[] { entity.getInfohash(), entity.getChannel(), entity.getMediaID(),
							entity.getMediaName(), entity.getEpisodeID(), entity.getEpisodeNum(),
							entity.getEpisodeName(), entity.getFileSize(), entity.getPoster(), entity.getStill(),
							entity.getDirector(), entity.getActor(), entity.getCategory(), entity.getArea(),
							entity.getReleaseDate(), entity.getScore(), entity.getAword(),
							entity.getDownloadState(), entity.getAddState(), entity.getDefinitionCode(),
							entity.getDefinitionName(), entity.getPath(), entity.getUpdateTM(),
							entity.getCreateTM() });
		} catch (Exception e) {
			throw new FSDbException(e.getMessage());
		}
	}

	/**
	 * Sets the download state of a row.
	 */
	public void update(int recordID, int state) throws FSDbException {
		try {
			// Also stamps update_tm in milliseconds, so each state change refreshes the row's
			// update time.
			super.execute("update fs_download set download_state=?, update_tm=? where record_id=?;",
					new Object[] { state, System.currentTimeMillis(), recordID });
		} catch (Exception e) {
			throw new FSDbException(e.getMessage());
		}
	}

	/**
	 * Sets the path a row is downloaded to.
	 */
	public void update(int recordID, String path) throws FSDbException {
		try {
			// As with a state change, setting the path also refreshes update_tm.
			super.execute("update fs_download set path=?, update_tm=? where record_id=?;",
					new Object[] { path, System.currentTimeMillis(), recordID });
		} catch (Exception e) {
			throw new FSDbException(e.getMessage());
		}
	}

	/**
	 * Copies the media's details into the episode's rows and marks them complete (add_state 1).
	 */
	public void update(String mediaID, String episodeNum, String definitionCode, FSDbDownloadEntity entity)
			throws FSDbException {
		try {
			// Starts with only the key values for the where clause.
			List<Object> args = args(mediaID, episodeNum, definitionCode);
			// Inserting at index 0 puts the eleven detail values first, matching the SET
			// placeholders that precede the where clause. With a null code that makes 11 + 2 = 13
			// bind values for 13 placeholders.
			args.addAll(0, Arrays.asList(new Object[] { entity.getChannel(), entity.getMediaName(),
					entity.getPoster(), entity.getStill(), entity.getDirector(), entity.getActor(),
					entity.getCategory(), entity.getArea(), entity.getReleaseDate(), entity.getScore(),
					entity.getAword() }));
			// add_state is set to the literal 1, so these rows drop out of selectUncompleted().
			// update_tm is left unchanged.
			super.execute("update fs_download set channel=?, media_name=?, poster=?, still=?, director=?, "
					+ "actor=?, category=?, area=?, release_date=?, score=?, aword=?, add_state=1"
					+ where(definitionCode) + ";", args.toArray());
		} catch (Exception e) {
			throw new FSDbException(e.getMessage());
		}
	}

	/**
	 * Stores the download address chosen for the episode's rows.
	 */
	public void updateAddress(String mediaID, String episodeNum, String definitionCode, FSDbDownloadEntity entity)
			throws FSDbException {
		try {
			List<Object> args = args(mediaID, episodeNum, definitionCode);
			// Three address values go in front of the key values, so a non-null definition code
			// gives 3 + 3 = 6 bind values.
			args.addAll(0, Arrays.asList(new Object[] { entity.getInfohash(), entity.getFileSize(),
					entity.getDefinitionName() }));
			// Changes only the address columns, leaving add_state and update_tm as they were.
			super.execute("update fs_download set infohash=?, file_size=?, definition_name=?"
					+ where(definitionCode) + ";", args.toArray());
		} catch (Exception e) {
			throw new FSDbException(e.getMessage());
		}
	}

	public List<FSDbDownloadEntity> select() throws FSDbException {
		// Newest created first.
		return select("select * from fs_download order by create_tm desc;", new String[0]);
	}

	public List<FSDbDownloadEntity> select(String mediaID) throws FSDbException {
		return select("select * from fs_download where media_id=? order by create_tm desc;",
				new String[] { mediaID });
	}

	/**
	 * The rows whose details are not synced yet.
	 */
	public List<FSDbDownloadEntity> selectUncompleted() throws FSDbException {
		// Rows whose add_state is still 0, that is, those update(mediaID, episodeNum,
		// definitionCode, entity) has not yet marked; no order is requested.
		return select("select * from fs_download where add_state=0;", new String[0]);
	}

	public void delete(int recordID) throws FSDbException {
		try {
			super.execute("delete from fs_download where record_id=?;", new Object[] { recordID });
		} catch (Exception e) {
			throw new FSDbException(e.getMessage());
		}
	}

	public void clear() throws FSDbException {
		try {
			// Removes every download row, with no condition.
			super.execute("delete from fs_download;");
		} catch (Exception e) {
			throw new FSDbException(e.getMessage());
		}
	}

	private List<FSDbDownloadEntity> select(String sql, String[] args) throws FSDbException {
		Cursor cursor = null;
		try {
			List<FSDbDownloadEntity> entities = new ArrayList<FSDbDownloadEntity>();
			cursor = super.query(sql, args);
			// On an empty result moveToFirst() returns false, so the method returns an empty list,
			// not null.
			for (boolean hasMore = cursor.moveToFirst(); hasMore; hasMore = cursor.moveToNext()) {
				FSDbDownloadEntity entity = new FSDbDownloadEntity();
				// Each column is looked up by name on every row, so the queries must return every
				// column read here; the select * statements do.
				entity.setRecordID(cursor.getInt(cursor.getColumnIndex("record_id")));
				entity.setInfohash(cursor.getString(cursor.getColumnIndex("infohash")));
				entity.setChannel(cursor.getString(cursor.getColumnIndex("channel")));
				entity.setMediaID(cursor.getString(cursor.getColumnIndex("media_id")));
				entity.setMediaName(cursor.getString(cursor.getColumnIndex("media_name")));
				entity.setEpisodeID(cursor.getString(cursor.getColumnIndex("episode_id")));
				entity.setEpisodeNum(cursor.getString(cursor.getColumnIndex("episode_num")));
				entity.setEpisodeName(cursor.getString(cursor.getColumnIndex("episode_name")));
				entity.setFileSize(cursor.getLong(cursor.getColumnIndex("file_size")));
				entity.setPoster(cursor.getString(cursor.getColumnIndex("poster")));
				entity.setStill(cursor.getString(cursor.getColumnIndex("still")));
				entity.setDirector(cursor.getString(cursor.getColumnIndex("director")));
				entity.setActor(cursor.getString(cursor.getColumnIndex("actor")));
				entity.setCategory(cursor.getString(cursor.getColumnIndex("category")));
				entity.setArea(cursor.getString(cursor.getColumnIndex("area")));
				entity.setReleaseDate(cursor.getString(cursor.getColumnIndex("release_date")));
				entity.setScore(cursor.getString(cursor.getColumnIndex("score")));
				entity.setAword(cursor.getString(cursor.getColumnIndex("aword")));
				entity.setDownloadState(cursor.getInt(cursor.getColumnIndex("download_state")));
				entity.setAddState(cursor.getInt(cursor.getColumnIndex("add_state")));
				entity.setDefinitionCode(cursor.getString(cursor.getColumnIndex("definition_code")));
				entity.setDefinitionName(cursor.getString(cursor.getColumnIndex("definition_name")));
				entity.setPath(cursor.getString(cursor.getColumnIndex("path")));
				entity.setUpdateTM(cursor.getLong(cursor.getColumnIndex("update_tm")));
				entity.setCreateTM(cursor.getLong(cursor.getColumnIndex("create_tm")));
				entities.add(entity);
			}
			return entities;
		} catch (Exception e) {
			throw new FSDbException(e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
}
