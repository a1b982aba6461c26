/*
 * Stores and reads app download records in the fs_appdownload table, where each row is keyed by
 * the app id and version joined with an underscore. Every method builds one SQL string, passes it
 * to the inherited execute or query, and rethrows any failure as FSDbException carrying only the
 * original message. The write methods take the id and version separately and rebuild the same key,
 * so a record is found again only with the exact pair used at insert time. select reverses the
 * join by splitting the stored key.
 */
package com.obrilor.video.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obrilor.video.exception.FSDbException;

import java.util.ArrayList;
import java.util.List;

public class FSAppDownloadDao extends FSDao
{
	public FSAppDownloadDao(SQLiteDatabase db)
	{
		super(db);
	}

	/**
	 * The key column is declared UNIQUE in the table definition, so a second insert for the same
	 * id and version violates that constraint; exist can be checked first. Size and state are
	 * appended as bare numbers, and every other value goes through quote.
	 */
	public void insert(FSDbAppDownloadEntity entity) throws FSDbException
	{
		try
		{
			StringBuilder sql = new StringBuilder();

			sql.append("insert into fs_appdownload");
			sql.append("(");

			sql.append("key, name, icon_url, download_url, md5, size, state, path, package_name, detail_url");
			sql.append(") values(");

			sql.append(quote(entity.getId() + "_" + entity.getVersion()) + ",");
			sql.append(quote(entity.getName()) + ",");
			sql.append(quote(entity.getIconURL()) + ",");
			sql.append(quote(entity.getDownloadURL()) + ",");
			sql.append(quote(entity.getMD5()) + ",");
			sql.append(entity.getSize() + ",");
			sql.append(entity.getState() + ",");
			sql.append(quote(entity.getPath()) + ",");
			sql.append(quote(entity.getPackageName()) + ",");
			sql.append(quote(entity.getDetailUrl()) + ");");

			super.execute(sql.toString());
		}
		catch (Exception e)
		{
			throw new FSDbException(e.getMessage());
		}
	}

	public boolean exist(String appID, String appVersion) throws FSDbException
	{
		Cursor cursor = null;

		try
		{
			String sql = "select key from fs_appdownload where key=" + quote(appID + "_" + appVersion) + ";";
			cursor = super.query(sql);

			// Any matching row counts as present, and because key is unique there is at most one.
			if (cursor.getCount() == 0)
			{
				return false;
			}

			return true;
		}
		catch (Exception e)
		{
			throw new FSDbException(e.getMessage());
		}
		finally
		{

			// The cursor is closed on both success and failure, and an error while closing is
			// dropped so it cannot replace the result or the wrapped exception.
			if (cursor != null)
			{
				try
				{
					cursor.close();
				}
				catch (Exception e)
				{

				}
			}
		}
	}

	public void delete(String appID, String appVersion) throws FSDbException
	{
		try
		{
			String sql = "delete from fs_appdownload where key=" + quote(appID + "_" + appVersion) + ";";
			super.execute(sql);
		}
		catch (Exception e)
		{
			throw new FSDbException(e.getMessage());
		}
	}

	public void updateState(String appID, String appVersion, int state) throws FSDbException
	{
		try
		{
			String sql = "update fs_appdownload set state=" + state + " where key=" + quote(appID + "_" + appVersion) + ";";
			super.execute(sql);
		}
		catch (Exception e)
		{
			throw new FSDbException(e.getMessage());
		}
	}

	public void updatePackageName(String appID, String appVersion, String packageName) throws FSDbException
	{
		try
		{
			String sql = "update fs_appdownload set package_name=" + quote(packageName) + " where key=" + quote(appID + "_" + appVersion) + ";";
			super.execute(sql);
		}
		catch (Exception e)
		{
			throw new FSDbException(e.getMessage());
		}
	}

	public void updateAppSize(String appID, String appVersion, int size) throws FSDbException
	{
		try
		{
			String sql = "update fs_appdownload set size=" + size + " where key=" + quote(appID + "_" + appVersion) + ";";
			super.execute(sql);
		}
		catch (Exception e)
		{
			throw new FSDbException(e.getMessage());
		}
	}

	public List<FSDbAppDownloadEntity> select() throws FSDbException
	{
		Cursor cursor = null;

		try
		{
			List<FSDbAppDownloadEntity> tasks = new ArrayList<FSDbAppDownloadEntity>();

			String sql = "select * from fs_appdownload;";
			cursor = super.query(sql);

			// Walks every row from the first; on an empty table moveToFirst returns false and the
			// method returns an empty list.
			for (boolean hasEntry = cursor.moveToFirst(); hasEntry; hasEntry = cursor.moveToNext())
			{
				FSDbAppDownloadEntity entity = new FSDbAppDownloadEntity();

				String key = cursor.getString(cursor.getColumnIndex("key"));
				// Splits at the first underscore, so key "42_1.0.3" gives id "42" and version
				// "1.0.3"; a key with no underscore is skipped rather than added.
				int index = key.indexOf("_");
				if (index < 0)
				{
					continue;
				}

				entity.setId(key.substring(0, index));
				entity.setVersion(key.substring(index + 1));
				entity.setName(cursor.getString(cursor.getColumnIndex("name")));
				entity.setIconURL(cursor.getString(cursor.getColumnIndex("icon_url")));
				entity.setDownloadURL(cursor.getString(cursor.getColumnIndex("download_url")));
				entity.setMD5(cursor.getString(cursor.getColumnIndex("md5")));
				entity.setSize(cursor.getInt(cursor.getColumnIndex("size")));
				entity.setState(cursor.getInt(cursor.getColumnIndex("state")));
				entity.setPath(cursor.getString(cursor.getColumnIndex("path")));
				entity.setPackageName(cursor.getString(cursor.getColumnIndex("package_name")));
				entity.setDetailUrl(cursor.getString(cursor.getColumnIndex("detail_url")));

				tasks.add(entity);
			}

			return tasks;
		}
		catch (Exception e)
		{
			throw new FSDbException(e.getMessage());
		}
		finally
		{
			if (cursor != null)
			{
				try
				{
					cursor.close();
				}
				catch (Exception e)
				{

				}
			}
		}
	}
}
