/*
 * Holds the single database implementation, created as FSDbImpl on the first getInstance call, and
 * declares its init, destroy and open operations.
 */
package com.obrilor.video.db;

import android.content.Context;

public abstract class FSDb
{
	private static FSDb instance = null;

	public static FSDb getInstance()
	{
		if (instance == null)
		{
			instance = new FSDbImpl();
		}

		return instance;
	}

	public abstract void init(Context context);

	public abstract void destroy();

	public abstract FSDao open(FSDao.Dao type);
}
