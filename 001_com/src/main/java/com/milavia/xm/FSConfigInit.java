/*
 * Sets up the library's singleton modules once per process for a given Context, in a fixed order,
 * guarded by a static flag under the class lock. Configuration is set up first because later steps
 * read the channel ID from it. Device identity, the executor, preferences, app info, directories
 * and the other modules follow, then updates, a directory clean and the transfer module run last.
 * destroy shuts down two modules and clears the flag.
 */
package com.milavia.xm;

import android.content.Context;

import com.obrilor.video.ad.FSAd;
import com.obrilor.video.apk.FSApk;
import com.obrilor.video.cache.FSCache;
import com.obrilor.video.config.FSApp;
import com.obrilor.video.config.FSConfig;
import com.obrilor.video.config.FSDirMgmt;
import com.obrilor.video.config.FSPreference;
import com.obrilor.video.cookie.FSCookie;
import com.obrilor.video.das.FSDas;
import com.obrilor.video.fudid.FSAppType;
import com.obrilor.video.fudid.FSUdid;
import com.obrilor.video.init.FSAppInfo;
import com.obrilor.video.init.FSInit;
import com.obrilor.video.init.FSPartnerType;
import com.obrilor.video.local.FSLocal;
import com.obrilor.video.logger.FSLogger;
import com.obrilor.video.mobile.manage.Transfer;
import com.obrilor.video.report.FSReporter;
import com.obrilor.video.task.FSExecutor;
import com.obrilor.video.util.FSDevice;

public class FSConfigInit {
	/**
	 * Read and written only inside the synchronized static methods, so the class lock guards it.
	 */
	static boolean mInited = false;

	synchronized public static void init(Context ctx) {
		if (mInited) {
			return;
		}
		// The flag is set before any module starts, so if a later step throws, the flag stays true
		// and every later init call returns at once without retrying.
		mInited = true;

		FSAppInfo appInfo = new FSAppInfo(FSAppType.APHONE,
				"0.1.0", FSPartnerType.XIAOMI);

		// Must come before FSUdid and FSApp, which both read CHANNEL_ID from this config; FSUdid
		// uses 0 when the value is absent.
		FSConfig.getInstance().init(ctx);

		FSUdid.getInstance().init(
				ctx,
				new FSUdid.Args(appInfo.getAppType(), FSConfig.getInstance()
						.getInt(FSConfig.ConfigID.CHANNEL_ID, 0),
						FSDevice.Wifi.getMacAddress(ctx),
						FSDevice.Dev.getDeviceID(ctx),
						FSDevice.OS.getAndroidID(ctx)));

		FSExecutor.getInstance().init();

		FSPreference.getInstance().init(ctx);

		// Runs after FSUdid.init because it passes FSUdid.getInstance().get() as the device id.
		FSApp.getInstance()
				.init(ctx,
						appInfo.getAppType().getName(),
						appInfo.getVersion(),
						appInfo.getPartner(),
						FSUdid.getInstance().get(),
						FSConfig.getInstance().getString(
								FSConfig.ConfigID.CHANNEL_ID));

		// Directory management must be ready before FSApk and Transfer, which take their working
		// paths from it.
		FSDirMgmt.getInstance().init(ctx,
				appInfo.getAppType());

		FSLogger.getInstance().init();

		FSCache.getInstance().init(ctx);

		FSDas.getInstance().init(ctx);

		FSLocal.getInstance().init(ctx);

		FSCookie.getInstance().init(null);

		FSApk.getInstance().init(ctx,
				FSDirMgmt.getInstance().getPath(FSDirMgmt.WorkDir.AD_APK));

		FSAd.getInstance().init(ctx, appInfo);

		FSReporter.getInstance().init();

		// The update calls run only after every module above is initialized.
		FSConfig.getInstance().update();

		FSPreference.getInstance().update();

		FSDirMgmt.getInstance().clean();
		
		Transfer.getInstance().init(FSDevice.Wifi.getIPAddress(ctx),
				FSDevice.Wifi.getMacAddress(ctx),
				FSDirMgmt.getInstance().getPath(FSDirMgmt.WorkDir.ROOT),
				FSDirMgmt.getInstance().getPath(FSDirMgmt.MediaDir.MEDIA),
				3, ctx);
	}

	/**
	 * Resets mInited, so a later init() call sets the modules up again.
	 */
	synchronized public static void destroy() {
		// Only FSApk and FSInit are shut down here; the other singletons set up in init are not
		// touched.
		FSApk.getInstance().destroy();
		FSInit.destory();
		mInited = false;
	}
}
