package com.obrilor.video.init;

import com.obrilor.video.ad.FSAd;
import com.obrilor.video.config.FSApp;
import com.obrilor.video.local.FSLocal;
import com.obrilor.video.mobile.manage.Transfer;
import com.obrilor.video.task.FSExecutor;

/**
 * Tears down what the SDK init started (FSApk is torn down by its caller).
 */
public class FSInit {

    public static void destory() {
        Transfer.getInstance().destroy();
        FSAd.getInstance().destroy();
        FSLocal.getInstance().destroy();
        FSExecutor.getInstance().destroy();
        FSApp.getInstance().destroy();
    }
}
