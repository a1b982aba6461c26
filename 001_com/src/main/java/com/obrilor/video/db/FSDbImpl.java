/*
 * Hands out data-access objects over the app's SQLite data, all sharing one FSDbObrilor helper;
 * init must run before open, because until then the helper field is null, and destroy closes the
 * helper.
 */
package com.obrilor.video.db;

import android.content.Context;

public class FSDbImpl extends FSDb {

    private FSDbObrilor dbObrilor;

    @Override
    public void init(Context context) {
        dbObrilor = new FSDbObrilor(context);
    }

    @Override
    public FSDao open(FSDao.Dao dao) {
        // Builds a new DAO over the writable database on every call, with no caching; an enum
        // value with no case here yields null, so callers must check the result.
        FSDao ret = null;
        switch (dao) {
            case PUSH:
                ret = new FSPushDao(dbObrilor.getWritableDatabase());
                break;
            case DOWNLOAD:
                ret = new FSDownloadDao(dbObrilor.getWritableDatabase());
                break;
            case FAVORITE:
                ret = new FSFavoriteDao(dbObrilor.getWritableDatabase());
                break;
            case HISTORY:
                ret = new FSHistoryDao(dbObrilor.getWritableDatabase());
                break;
            case APP_DOWNLOAD:
                ret = new FSAppDownloadDao(dbObrilor.getWritableDatabase());
                break;
            case COOKIE:
                ret = new FSCookieDao(dbObrilor.getWritableDatabase());
                break;
            case LOCAL_VIDEO:
                ret = new FSLocalVideoDao(dbObrilor.getWritableDatabase());
                break;
            default:
                ret = null;
                break;
        }
        return ret;
    }

    @Override
    public void destroy() {
        // The null check lets destroy run even if init never did.
        if (dbObrilor != null) {
            dbObrilor.close();
        }
    }

}
