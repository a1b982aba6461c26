/*
 * Keeps the list of local video files in fs_local_video. Batch inserts and deletes run inside a
 * transaction that is begun, marked successful and ended through FSDao, and getAllLocalVideos
 * reads the rows back sorted by name. deleteVideoFiles and getAllLocalVideos are synchronized on
 * the DAO instance, so those two never overlap on one object; insert and deleteAllLocalVideos are
 * not synchronized.
 */
package com.obrilor.video.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.obrilor.video.exception.FSDbException;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地视频信息数据访问对象
 */
public class FSLocalVideoDao extends FSDao {

	/**
	 * 构造方法
	 * 
	 * @param db
	 */
	public FSLocalVideoDao(SQLiteDatabase db) {
		super(db);
	}
	
	/**
	 * 新增(本地视频信息)
	 * <pre>
	 * p0：视频名称     p1：磁盘路径       p2：缩略图路径   p3：视频大小
	 * p4: 播放时间	 p5：视频时长
	 * </pre>
	 * @param entitys 本地视频信息列表
	 * @throws FSDbException FSDbException
	 */
	public void insert (List<FSDbLocalVideoEntity> entitys) throws FSDbException{
		try {
			// All inserts share one transaction; setTransactionSuccessful is reached only after
			// every row has executed, and endTransaction runs in finally whether or not it was
			// reached.
			super.beginTransaction();
			for(FSDbLocalVideoEntity entity: entitys) {
				// 构造SQL语句
				StringBuilder sql = new StringBuilder();
				sql.append("insert into fs_local_video(name, path, thumbnail, size, play_tm, duration)").append(
						" values(");
				sql.append(this.quote(entity.getName()) + ",");
				sql.append(this.quote(entity.getPath()) + ",");
				sql.append(this.quote(entity.getThumbnail()) + ",");
				// size, play_tm and duration are numeric and go in unquoted, while the three text
				// fields pass through quote.
				sql.append(entity.getSize() + ",");
				sql.append(entity.getPlayTm() + ",");
				sql.append(entity.getDuration() + ");");
				
				super.execute(sql.toString());
			}
			super.setTransactionSuccessful();
		} catch (Exception e) {
			throw new FSDbException(e.getMessage());
		}finally{
			super.endTransaction();
		}
	}

	/**
	 * 删除全部本地视频信息
	 * @throws FSDbException FSDbException
	 */
	public void deleteAllLocalVideos () throws FSDbException{
		try {
			super.beginTransaction();
			// 构造SQL语句
			StringBuilder sql = new StringBuilder();
			sql.append("delete from fs_local_video");
			super.execute(sql.toString());
			super.setTransactionSuccessful();
		} catch (Exception e) {
			throw new FSDbException(e.getMessage());
		}finally{
			super.endTransaction();
		}
	}
	
	/**
	 * 删除(本地视频信息)
	 * @param entityList 本地视频信息列表（按磁盘路径删除）
	 */
	public synchronized void deleteVideoFiles (List<FSDbLocalVideoEntity> entityList){
		try {
			// A null or empty list returns early, and exceptions in this method are printed rather
			// than rethrown.
			if(entityList == null) return;
			int size = entityList.size();
			if(size == 0) return;
			super.beginTransaction();
			for(int i = 0; i < size; i++){
				FSDbLocalVideoEntity entity = entityList.get(i);
				String path = entity.getPath();
				// Entries with a null or empty path are skipped, since the path is the only key
				// used for deletion.
				if(TextUtils.isEmpty(path)) {
					continue;
				}
				// The path is bound as an argument, and every row with that path is removed.
				super.execute("delete from fs_local_video where path = ?", new Object[]{path});
			}
			super.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			super.endTransaction();
		}
	}

	public synchronized List<FSDbLocalVideoEntity> getAllLocalVideos() throws FSDbException{
		Cursor cursor = null;
		List<FSDbLocalVideoEntity> enitityList = new ArrayList<FSDbLocalVideoEntity>();
		try {
			// The selection and its arguments are null, so every row is returned, ordered by name.
			cursor = super.query("fs_local_video", new String[]{"name", "path", "thumbnail", "size", "play_tm", "duration"},
					null, null, "name");
			// A fresh cursor sits before the first row, so moveToNext both advances and ends the
			// loop, giving an empty list for an empty table.
			while(cursor.moveToNext()){
				FSDbLocalVideoEntity entity = new FSDbLocalVideoEntity();
				entity.setName(cursor.getString(cursor.getColumnIndex("name")));
				entity.setPath(cursor.getString(cursor.getColumnIndex("path")));
				entity.setThumbnail(cursor.getString(cursor.getColumnIndex("thumbnail")));
				entity.setSize(cursor.getLong(cursor.getColumnIndex("size")));
				entity.setPlayTm(cursor.getLong(cursor.getColumnIndex("play_tm")));
				entity.setDuration(cursor.getLong(cursor.getColumnIndex("duration")));
				enitityList.add(entity);
			}
			
			return enitityList;
		} catch (Exception e) {
			throw new FSDbException(e.getMessage());
		}finally{
			if(cursor != null && !cursor.isClosed())
			try{
				cursor.close();
			} catch (Exception e) {}
		}
	}
}
