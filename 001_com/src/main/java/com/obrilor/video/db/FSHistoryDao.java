/*
 * Reads and writes the fs_history table of playback records through the SQLite helpers inherited
 * from FSDao. Lookups key rows by media_type plus media_id. Per the update methods' own notes,
 * 'media' rows hold series, whose episode_num narrows them to one episode, and 'video' rows hold
 * films. Write methods build SQL text: text values pass through quote and numbers are appended
 * raw. Reads bind their arguments instead. Every failure is rethrown as an FSDbException that
 * carries only the original message. updateMedia and updateVideo set add_state=1, which removes a
 * row from what selectUncompleted returns.
 */
package com.obrilor.video.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obrilor.video.exception.FSDbException;

import java.util.ArrayList;
import java.util.List;

/**
 * 观看记录数据访问对象
 */
public class FSHistoryDao extends FSDao {

	/**
	 * 构造方法
	 * 
	 * @param db
	 */
	public FSHistoryDao(SQLiteDatabase db) {
		super(db);
	}

	/**
	 * 增加播放记录
	 * <pre>
	 *  p0:channel		渠道
	 *	p1:media_type	类型（media/video）
	 *	p2:media_id		媒体ID
	 *	p3:media_name	媒体名称
	 *	p4:episode_id	剧集ID
	 *	p5:episode_num	剧集编号
	 *	p6:episode_name	剧集名称
	 *	p7:poster		视频海报
	 *	p8:still		视频截图
	 *	p9:director		视频导演
	 *	p10:actor		视频演员
	 *	p11:category	视频类型（分类）
	 *	p12:area		地区
	 *	p13:release_date发布时间
	 *	p14:score		评分
	 *	p15:aword		获得奖励
	 *	p16:media_time	播放时间（s）
	 *	p17:play_pos	当前播放位置（s）
	 *	p18:play_tm		当前系统时间（时间戳）s
	 * </pre>
	 * @param entity
	 * @throws FSDbException FSDbException
	 */
	public void insert(FSDbHistoryEntity entity) throws FSDbException {
		// Builds one INSERT whose nineteen listed columns must stay in the same order as the
		// values appended below; record_id and add_state are not listed, so they take whatever the
		// table supplies.
		try {
			// 构造SQL语句
			StringBuilder sql = new StringBuilder();
			sql.append("insert into fs_history(channel, media_type, media_id, media_name, episode_id, ").append(
					"episode_num, episode_name, poster, still, director, actor, category, area, release_date, score, ").append(
					"aword, media_time, play_pos, play_tm) values(");
			// The sixteen text fields, episode_num and score included, go through quote, and each
			// appended piece ends with the comma that separates it from the next value.
			sql.append(this.quote(entity.getChannel()) + ",");
			sql.append(this.quote(entity.getType()) + ",");
			sql.append(this.quote(entity.getMediaID()) + ",");
			sql.append(this.quote(entity.getMediaName()) + ",");
			sql.append(this.quote(entity.getEpisodeID()) + ",");
			sql.append(this.quote(entity.getEpisodeNum()) + ",");
			sql.append(this.quote(entity.getEpisodeName()) + ",");
			sql.append(this.quote(entity.getPoster()) + ",");
			sql.append(this.quote(entity.getStill()) + ",");
			sql.append(this.quote(entity.getDirector()) + ",");
			sql.append(this.quote(entity.getActor()) + ",");
			sql.append(this.quote(entity.getCategory()) + ",");
			sql.append(this.quote(entity.getArea()) + ",");
			sql.append(this.quote(entity.getReleaseDate()) + ",");
			sql.append(this.quote(entity.getScore()) + ",");
			sql.append(this.quote(entity.getAword()) + ",");
			// media_time, play_pos and play_tm are numbers and are appended unquoted; the last of
			// them also closes the values list and the statement.
			sql.append(entity.getMediaTime() + ",");
			sql.append(entity.getPlayPos() + ",");
			sql.append(entity.getPlayTM() + ");");
			// 执行SQL语句
			super.execute(sql.toString());
		} catch (Exception e) {
			// Any failure, whether from a getter or from execute, becomes an FSDbException holding
			// only the original message.
			throw new FSDbException(e.getMessage());
		}
	}

	/**
	 * 取得全部播放记录
	 * @return 播放记录
	 * @throws FSDbException FSDbException
	 */
	public List<FSDbHistoryEntity> select() throws FSDbException {
		// Passing null for all three filters makes the three-argument overload return every row,
		// newest play_tm first.
		return this.select(null, null, null);
	}

	/**
	 * 取得播放记录
	 * @param type 媒体类型/视频类型
	 * @param id 媒体ID/视频ID
	 * @param episodeNum 剧集
	 * @return 输出播放记录
	 * @throws FSDbException FSDbException
	 */
	public List<FSDbHistoryEntity> select(String type, String id, String episodeNum) throws FSDbException {
		Cursor cursor = null;
		try {
			// 准备返回用播放记录
			List<FSDbHistoryEntity> entities = new ArrayList<FSDbHistoryEntity>();
			// 构造SQL语句
			String sql = "select * from fs_history order by play_tm desc;";
			// args stays null unless a filter is chosen, and that null later selects the
			// argument-free query overload.
			String[] args = null;
			// Filtering needs both type and id; if either is null the episode number is ignored
			// too, so select("media", null, "3") returns the whole table.
			if (type != null && id != null) {
				// With an episode number the match narrows to one episode of the title, e.g.
				// ("media", "42", "3") binds three arguments; without one, every episode row of
				// that title is returned.
				if (episodeNum != null) {
					sql = "select * from fs_history where media_type=? and media_id=?"
							+ " and episode_num=? order by play_tm desc;";
					args = new String[] { type, id, episodeNum };
				} else {
					sql = "select * from fs_history where media_type=? and media_id=?"
							+ " order by play_tm desc;";
					args = new String[] { type, id };
				}
			}
			// 执行SQL语句
			cursor = args == null ? super.query(sql) : super.query(sql, args);
			// 取得播放记录
			for (boolean hasMore = cursor.moveToFirst(); hasMore; hasMore = cursor.moveToNext()) {
				FSDbHistoryEntity entity = new FSDbHistoryEntity();
				// If a column were absent from fs_history, getColumnIndex would return -1 and the
				// read would throw, ending the whole call with FSDbException.
				entity.setRecordID(cursor.getInt(cursor.getColumnIndex("record_id")));
				entity.setChannel(cursor.getString(cursor.getColumnIndex("channel")));
				entity.setType(cursor.getString(cursor.getColumnIndex("media_type")));
				entity.setMediaID(cursor.getString(cursor.getColumnIndex("media_id")));
				entity.setMediaName(cursor.getString(cursor.getColumnIndex("media_name")));
				entity.setEpisodeID(cursor.getString(cursor.getColumnIndex("episode_id")));
				entity.setEpisodeNum(cursor.getString(cursor.getColumnIndex("episode_num")));
				entity.setEpisodeName(cursor.getString(cursor.getColumnIndex("episode_name")));
				entity.setPoster(cursor.getString(cursor.getColumnIndex("poster")));
				entity.setStill(cursor.getString(cursor.getColumnIndex("still")));
				entity.setDirector(cursor.getString(cursor.getColumnIndex("director")));
				entity.setActor(cursor.getString(cursor.getColumnIndex("actor")));
				entity.setCategory(cursor.getString(cursor.getColumnIndex("category")));
				entity.setArea(cursor.getString(cursor.getColumnIndex("area")));
				entity.setReleaseDate(cursor.getString(cursor.getColumnIndex("release_date")));
				entity.setScore(cursor.getString(cursor.getColumnIndex("score")));
				entity.setAword(cursor.getString(cursor.getColumnIndex("aword")));
				// play_pos and media_time are read as int, while play_tm, a timestamp in seconds,
				// is read as long.
				entity.setPlayPos(cursor.getInt(cursor.getColumnIndex("play_pos")));
				entity.setMediaTime(cursor.getInt(cursor.getColumnIndex("media_time")));
				entity.setPlayTM(cursor.getLong(cursor.getColumnIndex("play_tm")));
				// 增加1条播放记录到返回播放记录中
				entities.add(entity);
			}
			// When nothing matched, moveToFirst returned false and this list is empty, never null.
			return entities;
		} catch (Exception e) {
			throw new FSDbException(e.getMessage());
		} finally {
			// Closing in finally runs on both the return path and the throw path; an error from
			// close is dropped so it cannot replace the result or the original exception.
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * 取得未完成播放记录
	 * @return 输出未完成记录
	 * @throws FSDbException FSDbException
	 */
	public List<FSDbHistoryEntity> selectUncompleted() throws FSDbException {
		// Returns the records whose add_state is still 0, meaning rows not yet filled in by
		// updateMedia or updateVideo, in no specified order.
		Cursor cursor = null;
		try {
			// 准备返回用播放记录
			List<FSDbHistoryEntity> entities = new ArrayList<FSDbHistoryEntity>();
			// 构造SQL语句
			String sql = "select * from fs_history where add_state=0;";
			// 执行SQL语句
			cursor = super.query(sql);
			// 取得播放记录
			for (boolean hasMore = cursor.moveToFirst(); hasMore; hasMore = cursor.moveToNext()) {
				FSDbHistoryEntity entity = new FSDbHistoryEntity();
				// Only the id, type, media and episode fields are filled; channel, poster, play
				// position and the other fields keep whatever a new FSDbHistoryEntity holds.
				entity.setRecordID(cursor.getInt(cursor.getColumnIndex("record_id")));
				entity.setType(cursor.getString(cursor.getColumnIndex("media_type")));
				entity.setMediaID(cursor.getString(cursor.getColumnIndex("media_id")));
				entity.setMediaName(cursor.getString(cursor.getColumnIndex("media_name")));
				entity.setEpisodeID(cursor.getString(cursor.getColumnIndex("episode_id")));
				entity.setEpisodeNum(cursor.getString(cursor.getColumnIndex("episode_num")));
				entity.setEpisodeName(cursor.getString(cursor.getColumnIndex("episode_name")));
				// 增加1条播放记录到返回播放记录中
				entities.add(entity);
			}
			return entities;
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
	}

	/**
	 * 更新剧集
	 * @param mediaID 媒体ID
	 * @param entity 播放记录
	 * @throws FSDbException FSDbException
	 */
	public void updateEpisode(String mediaID, FSDbHistoryEntity entity) throws FSDbException {
		try {
			// 构造SQL语句
			StringBuilder sql = new StringBuilder();
			// Switches every 'media' row with this mediaID to the entity's episode, not just one
			// row, since episode_num is not part of the where clause.
			sql.append("update fs_history set ");
			sql.append("episode_id=" + this.quote(entity.getEpisodeID()) + ",");
			sql.append("episode_num=" + this.quote(entity.getEpisodeNum()) + ",");
			sql.append("episode_name=" + this.quote(entity.getEpisodeName()) + ",");
			// Position and duration restart at 0 for the new episode, while play_tm is taken from
			// the entity rather than from the clock.
			sql.append("media_time=" + 0 + ",");
			sql.append("play_pos=" + 0 + ",");
			sql.append("play_tm=" + entity.getPlayTM());
			sql.append(" where media_type='media' and media_id=" + this.quote(mediaID) + ";");
			// 执行SQL语句
			super.execute(sql.toString());
		} catch (Exception e) {
			throw new FSDbException(e.getMessage());
		}
	}

	/**
	 * 更新媒体信息
	 * @param id 影视ID
	 * @param entity 播放记录
	 * @throws FSDbException FSDbException
	 */
	public void updateMedia(String id, FSDbHistoryEntity entity) throws FSDbException {
		try {
			// 构造SQL语句
			StringBuilder sql = new StringBuilder();
			sql.append("update fs_history set ");
			// Overwrites the descriptive fields of all 'media' rows for this id, leaving the
			// episode and playback columns unchanged.
			sql.append("channel=" + this.quote(entity.getChannel()) + ",");
			sql.append("media_name=" + this.quote(entity.getMediaName()) + ",");
			sql.append("poster=" + this.quote(entity.getPoster()) + ",");
			sql.append("still=" + this.quote(entity.getStill()) + ",");
			sql.append("director=" + this.quote(entity.getDirector()) + ",");
			sql.append("actor=" + this.quote(entity.getActor()) + ",");
			sql.append("category=" + this.quote(entity.getCategory()) + ",");
			sql.append("area=" + this.quote(entity.getArea()) + ",");
			sql.append("release_date=" + this.quote(entity.getReleaseDate()) + ",");
			sql.append("score=" + this.quote(entity.getScore()) + ",");
			sql.append("aword=" + this.quote(entity.getAword()) + ",");
			// Setting add_state to 1 marks the row as filled in, which drops it from
			// selectUncompleted.
			sql.append("add_state=1");
			sql.append(" where media_type='media' and media_id=" + this.quote(id) + ";");
			// 执行SQL语句
			super.execute(sql.toString());
		} catch (Exception e) {
			throw new FSDbException(e.getMessage());
		}
	}

	/**
	 * 更新视频信息
	 * @param id 影视ID
	 * @param entity 播放记录
	 * @throws FSDbException FSDbException
	 */
	public void updateVideo(String id, FSDbHistoryEntity entity) throws FSDbException {
		try {
			// 构造SQL语句
			StringBuilder sql = new StringBuilder();
			sql.append("update fs_history set ");
			sql.append("channel=" + this.quote(entity.getChannel()) + ",");
			sql.append("media_name=" + this.quote(entity.getMediaName()) + ",");
			sql.append("poster=" + this.quote(entity.getPoster()) + ",");
			sql.append("still=" + this.quote(entity.getStill()) + ",");
			sql.append("director=" + this.quote(entity.getDirector()) + ",");
			sql.append("actor=" + this.quote(entity.getActor()) + ",");
			sql.append("category=" + this.quote(entity.getCategory()) + ",");
			sql.append("area=" + this.quote(entity.getArea()) + ",");
			sql.append("release_date=" + this.quote(entity.getReleaseDate()) + ",");
			sql.append("score=" + this.quote(entity.getScore()) + ",");
			sql.append("aword=" + this.quote(entity.getAword()) + ",");
			sql.append("add_state=1");
			// The same update as updateMedia, except that only rows with media_type 'video' are
			// matched.
			sql.append(" where media_type='video' and media_id=" + this.quote(id) + ";");
			// 执行SQL语句
			super.execute(sql.toString());
		} catch (Exception e) {
			throw new FSDbException(e.getMessage());
		}
	}

	/**
	 * 更新播放记录(电视剧)
	 * @param id 影视ID
	 * @param num 剧集
	 * @param pos 当前播放位置
	 * @param time 播放时间
	 * @throws FSDbException FSDbException
	 */
	public void update(String id, String num, int pos, int time) throws FSDbException {
		try {
			// 构造SQL语句
			StringBuilder sql = new StringBuilder();
			sql.append("update fs_history set play_pos=" + pos + ", ");
			sql.append("media_time=" + time + ", ");
			// play_tm is the current time in whole seconds, e.g. 1700000000123 ms becomes
			// 1700000000, which is the unit clear(long) compares against.
			sql.append("play_tm=" + System.currentTimeMillis() / 1000);
			sql.append(" where media_type='media'");
			sql.append(" and media_id=" + this.quote(id));
			// Only the row for this episode of the title changes; if no such row exists, the
			// update matches nothing and no error is raised.
			sql.append(" and episode_num=" + this.quote(num) + ";");
			// 执行SQL语句
			super.execute(sql.toString());
		} catch (Exception e) {
			throw new FSDbException(e.getMessage());
		}
	}

	/**
	 * 更新播放记录(电影)
	 * @param id 影视ID
	 * @param pos 当前播放位置
	 * @param time 播放时间
	 * @throws FSDbException FSDbException
	 */
	public void update(String id, int pos, int time) throws FSDbException {
		try {
			// 构造SQL语句
			StringBuilder sql = new StringBuilder();
			sql.append("update fs_history set play_pos=" + pos + ", ");
			sql.append("media_time=" + time + ", ");
			sql.append("play_tm=" + System.currentTimeMillis() / 1000);
			sql.append(" where media_type='video'");
			// Film rows have no episode filter, so every 'video' row with this id gets the new
			// position and duration.
			sql.append(" and media_id=" + this.quote(id) + ";");
			// 执行SQL语句
			super.execute(sql.toString());
		} catch (Exception e) {
			throw new FSDbException(e.getMessage());
		}
	}

	/**
	 * 删除播放记录
	 * @param id 播放记录ID
	 * @throws FSDbException FSDbException
	 */
	public void delete(int id) throws FSDbException {
		try {
			// 构造SQL语句
			StringBuilder sql = new StringBuilder();
			// record_id is an int, so it is appended directly; an id that matches no row deletes
			// nothing.
			sql.append("delete from fs_history where record_id=" + id + ";");
			// 执行SQL语句
			super.execute(sql.toString());
		} catch (Exception e) {
			throw new FSDbException(e.getMessage());
		}
	}

	/**
	 * 取得播放记录是否存在
	 * @param type 媒体类型/视频类型
	 * @param id 媒体ID/视频ID
	 * @return 输出播放记录是否存在
	 * @throws FSDbException FSDbException
	 */
	public boolean exist(String type, String id) throws FSDbException {
		Cursor cursor = null;
		try {
			// 构造SQL语句
			String sql = "select record_id from fs_history where media_type=? and media_id=?;";
			// 执行SQL语句
			cursor = super.query(sql, new String[] { type, id });
			// 如果不存在播放记录，返回false
			if (cursor.getCount() == 0) {
				// Returning here still runs the finally block, so the cursor is closed on this
				// path too.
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
		// Reached only when the query found at least one row; several rows for the same type and
		// id still give true.
		return true;
	}

	/**
	 * 清空所有播放记录
	 * @throws FSDbException FSDbException
	 */
	public void clear() throws FSDbException {
		// Removes every record in one statement, with no filter.
		try {
			// 构造SQL语句
			String sql = "delete from fs_history;";
			// 执行SQL语句
			super.execute(sql);
		} catch (Exception e) {
			throw new FSDbException(e.getMessage());
		}
	}

	/**
	 * 清空指定时间之前的播放记录
	 * @param time 指定时间
	 * @throws FSDbException FSDbException
	 */
	public void clear(long time) throws FSDbException {
		try {
			// 构造SQL语句
			StringBuilder sql = new StringBuilder();
			// The comparison is strict, so a record whose play_tm equals time is kept; time must
			// use the same seconds unit as play_tm.
			sql.append("delete from fs_history where play_tm<" + time + ";");
			// 执行SQL语句
			super.execute(sql.toString());
		} catch (Exception e) {
			throw new FSDbException(e.getMessage());
		}
	}
}
