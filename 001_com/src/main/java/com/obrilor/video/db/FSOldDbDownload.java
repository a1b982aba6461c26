package com.obrilor.video.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The download database of older versions, read once by FSDbUpgrade (table download). It is only
 * opened, never created or changed here.
 */
public class FSOldDbDownload extends SQLiteOpenHelper {
	private static final String DB_NAME = "download.db";
	private static final int DB_VERSION = 1;

	public FSOldDbDownload(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
