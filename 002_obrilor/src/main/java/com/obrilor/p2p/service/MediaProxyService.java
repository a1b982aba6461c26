/*
 * Bound and started service that lets clients run P2P playback through P2pHelper, delete tasks,
 * look up hash IDs and task info, and register one load callback and one notify callback. On
 * creation it starts the P2P engine and posts a message that, 3000 ms later, replays the last
 * recorded play request from SharedPreferences. Each executeP2pPlay clears that record and writes
 * the new request, so it holds at most one request, and deleteTask clears it when the hash
 * matches. Results from P2pHelper come back through two listener fields and are forwarded to
 * whichever client callbacks are registered at that moment.
 */
package com.obrilor.p2p.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import com.obrilor.video.p2p.LoadP2PDataListener;
import com.obrilor.video.p2p.LogUtil;
import com.obrilor.video.p2p.P2PUtils;
import com.obrilor.video.p2p.PostP2PEventListener;
import com.obrilor.video.p2p.client.P2pHelper;

public class MediaProxyService extends Service {
	private static final String TAG = "MediaProxyService";
	private final MediaProxyBinder mMediaProxyBinder = new MediaProxyBinder();
	/**
	 * Holds a single callback: each non-null registration replaces the previous client's callback,
	 * and unregistering clears it.
	 */
	private ILoadP2PCallBack mILoadP2PCallBack = null;
	private INotifyP2PCallBack mNotifyP2PCallBack = null;
	/**
	 * Preference file name and keys of the last play request; the record is written on every play
	 * and read back once after the service is created.
	 */
	private final static String RECORD_EXCEPTION_DATA = "exception_data";
	private final static String LAST_BROKEN_PLAY_URL = "broken_bestv_url";
	private final static String LAST_BROKEN_NEXT_URL = "broken_next_url";
	private final static String LAST_BROKEN_ISLIVE_STATE = "is_live_state";
	private final static String LAST_BROKEN_CDNTOKEN = "CDNToken";
	private final static String LAST_BROKEN_ISAD_STATE = "is_ad_state";
	/**
	 * Stays null until resetKillServiceData runs from the delayed message, so saving and deleting
	 * before then do nothing.
	 */
	private SharedPreferences mExceptionServiceSPF = null;

	/**
	 * Delay in milliseconds before the stored request is replayed; WAIT_P2P_INIT is the separate
	 * message code, which only shares the value 3000.
	 */
	private static final int DELAY_WAIT_P2P_INIT_TIME = 3000;
	private static final int WAIT_P2P_INIT = 3000;
	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs the service, so
	 * resetKillServiceData runs on that thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WAIT_P2P_INIT:
				resetKillServiceData();
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return mMediaProxyBinder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		LogUtil.i(TAG, "***********onCreate()*************");
		P2pHelper.getInstance(getApplicationContext()).startMP();
		// The replay is posted to run 3000 ms later instead of running here, right after the
		// engine start call.
		mHandler.sendEmptyMessageDelayed(WAIT_P2P_INIT,
				DELAY_WAIT_P2P_INIT_TIME);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogUtil.i(TAG, "***********onStartCommand()**********************");
		// START_STICKY asks the system to recreate the service after it is killed, and that new
		// onCreate is what triggers the replay of the stored request.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A resume still waiting must not run on the destroyed service.
		mHandler.removeMessages(WAIT_P2P_INIT);
		LogUtil.i(TAG, "***********onDestroy()***************");
	}

	@Override
	public boolean bindService(Intent service, ServiceConnection conn,
			int flags) {
		LogUtil.i(TAG, "***********bindService()**************");
		// Whatever flags the caller passes are discarded.
		flags = BIND_AUTO_CREATE;
		return super.bindService(service, conn, flags);
	}

	@Override
	public void unbindService(ServiceConnection conn) {
		LogUtil.i(TAG, "***********unbindService()**************");
		super.unbindService(conn);
	}

	public boolean onUnbind(Intent intent) {
		LogUtil.i(TAG, "***********onUnbind()**********");
		return super.onUnbind(intent);
	}

	public void onRebind(Intent intent) {
		super.onRebind(intent);
		LogUtil.i(TAG, "***********onRebind()**********************");
	}

	/**
	 * Calls from other processes arrive on binder threads, so these methods can run at the same
	 * time as the handler and the listeners.
	 */
	private class MediaProxyBinder extends IMediaProxyService.Stub {

		@Override
		public void executeP2pPlay(String bestvUrl, String nextBestvUrl,
				boolean isLive, Bundle params, boolean isAD)
				throws RemoteException {
			LogUtil.i(TAG, "***********executeP2pPlay()*************bestvUrl="
					+ bestvUrl);
			// Passing null clears the whole record, so the values saved next replace it rather
			// than mixing with stale keys.
			deleteCurrentLoadData(null);
			// The request is recorded before it is executed, so the record survives if the process
			// dies during playback.
			saveCurrentLoadData(bestvUrl, nextBestvUrl, isLive, params, isAD);
			P2pHelper.getInstance(getApplicationContext()).executeP2pPlay(
					bestvUrl, nextBestvUrl, isLive, params, isAD,
					mLoadP2PDataListener, mPostP2PEventListener);
		}

		@Override
		public void startP2P(boolean flag) throws RemoteException {
			LogUtil.i(TAG, "***********startP2P()*************flag=" + flag);
			P2pHelper.getInstance(getApplicationContext()).startMP();
		}

		@Override
		public void deleteTask(String hashID) throws RemoteException {
			LogUtil.i(TAG, "***********deleteTask()**********************");
			P2pHelper.getInstance(getApplicationContext()).deleteTask(hashID);
			// Runs after the engine delete; the record is cleared only when its URL hashes to
			// hashID.
			deleteCurrentLoadData(hashID);
		}

		@Override
		public void registerCallback(ILoadP2PCallBack loadP2PCallBack)
				throws RemoteException {
			LogUtil.i(TAG,
					"***********registerCallback()***********loadP2PCallBack="
							+ loadP2PCallBack);
			// A null argument is ignored and the earlier callback is kept.
			if (loadP2PCallBack != null) {
				mILoadP2PCallBack = loadP2PCallBack;
			}
		}

		@Override
		public void unregisterCallback(ILoadP2PCallBack loadP2PCallBack)
				throws RemoteException {
			LogUtil.i(TAG,
					"***********unregisterCallback()***********loadP2PCallBack="
							+ loadP2PCallBack);
			// Clears the field whatever callback is passed, even one that differs from the
			// registered one.
			mILoadP2PCallBack = null;
		}

		@Override
		public String getHashId(String bestvUrl) throws RemoteException {
			LogUtil.i(TAG, "*******getHashId()***********bestvUrl=" + bestvUrl);
			// Computed from the URL alone, with no call into the P2P engine.
			return P2PUtils.getHashId(bestvUrl);
		}

		@Override
		public void reportNetRequestToKernel(String errorContent)
				throws RemoteException {
			LogUtil.i(TAG,
					"***********reportNetRequestToKernel()*************content="
							+ errorContent);
			P2pHelper
					.getInstance(getApplicationContext())
					.reportNetRequestToKernel(errorContent);
		}

		@Override
		public String getTaskInfo(String hashId, String key)
				throws RemoteException {
			return P2pHelper.getInstance(getApplicationContext()).getTaskInfo(
					hashId, key);
		}

		@Override
		public void seekToPostion(long msec) throws RemoteException {
			LogUtil.i(TAG, "***********reportNetRequestToKernel()*****position="
					+ msec);
		}

		@Override
		public void testDump() throws RemoteException {
			P2pHelper.getInstance(getApplicationContext()).testDump();
		}

		@Override
		public void registerNotifyCallback(
				INotifyP2PCallBack notifyP2PCallBack) throws RemoteException {
			LogUtil.i(TAG,
					"***********registerNotifyCallback()*****notifyP2PCallBack="
							+ notifyP2PCallBack);
			if (notifyP2PCallBack != null) {
				mNotifyP2PCallBack = notifyP2PCallBack;
			}
		}

		@Override
		public void unregisterNotifyCallback(
				INotifyP2PCallBack notifyP2PCallBack) throws RemoteException {
			LogUtil.i(TAG,
					"***********registerNotifyCallback()*****mNotifyP2PCallBack="
							+ mNotifyP2PCallBack);
			mNotifyP2PCallBack = null;
		}
	}

	/**
	 * Passed to P2pHelper with each client play request; it relays load success and failure to the
	 * registered client callback.
	 */
	private final LoadP2PDataListener mLoadP2PDataListener = new LoadP2PDataListener() {
		@Override
		public void LoadP2PDataSuccess(String remotePlayUrl,
				String hashId, String localPlayUrl) {
			LogUtil.i("", "**********loadP2PDataSuccess() privateFspUrl="
					+ remotePlayUrl);
			LogUtil.i("", "**********loadP2PDataSuccess() localPlayUrl="
					+ localPlayUrl);
			LogUtil.i("", "**********loadP2PDataSuccess() mILoadP2PCallBack="
					+ mILoadP2PCallBack);
			try {
				// Read once, so a client that unregisters meanwhile cannot null it mid-call.
				ILoadP2PCallBack callBack = mILoadP2PCallBack;
				if (callBack != null) {
					callBack.loadP2PDataSuccess(remotePlayUrl,
							hashId, localPlayUrl);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void LoadP2PDataFail(String failreason, String hashId,
				String originPlayUrl) {
			LogUtil.i("", "**********LoadP2PDataFail() failreason="
					+ failreason);
			LogUtil.i("", "**********LoadP2PDataFail() hashId=" + hashId);
			LogUtil.i("", "**********LoadP2PDataFail() mILoadP2PCallBack="
					+ mILoadP2PCallBack);
			try {
				ILoadP2PCallBack callBack = mILoadP2PCallBack;
				if (callBack != null) {
					callBack.loadP2PDataFail(failreason,
							hashId, originPlayUrl);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * Relays engine errors to the notify callback; both client plays and the restart replay use
	 * it.
	 */
	private final PostP2PEventListener mPostP2PEventListener = new PostP2PEventListener() {
		@Override
		public void onError(String hashid, String what, String extra) {
			LogUtil.i(TAG, "**********onError() what=" + what + ",extra="
					+ extra + ",hashid=" + hashid);
			LogUtil.i(TAG, "**********onError() mNotifyP2PCallBack="
					+ mNotifyP2PCallBack);
			try {
				INotifyP2PCallBack callBack = mNotifyP2PCallBack;
				if (callBack != null) {
					callBack.onError(hashid, what, extra);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	};

	// Resumes the playback that was recorded before the service was killed.
	private void resetKillServiceData() {
		// Opened here on the first delayed message and kept in the field for the later saves and
		// deletes.
		mExceptionServiceSPF = getSharedPreferences(RECORD_EXCEPTION_DATA,
				Context.MODE_PRIVATE);
		LogUtil.i(TAG, "******resetKillServiceData()****mExceptionServiceSPF="
				+ mExceptionServiceSPF);
		if (mExceptionServiceSPF != null
				&& mExceptionServiceSPF.contains(LAST_BROKEN_PLAY_URL)) {
			String lastBrokenPlayUrl = mExceptionServiceSPF.getString(
					LAST_BROKEN_PLAY_URL, "");
			String lastBrokenNextUrl = mExceptionServiceSPF.getString(
					LAST_BROKEN_NEXT_URL, "");
			boolean isLive = mExceptionServiceSPF.getBoolean(
					LAST_BROKEN_ISLIVE_STATE, false);
			String cdnToken = mExceptionServiceSPF.getString(
					LAST_BROKEN_CDNTOKEN, "");
			boolean isAD = mExceptionServiceSPF.getBoolean(
					LAST_BROKEN_ISAD_STATE, false);
			LogUtil.i(TAG,
					"*******resetKillServiceData()****lastBrokenPlayUrl="
							+ lastBrokenPlayUrl);
			// An empty stored URL means there is nothing to replay; otherwise the kernel is told
			// about the restart before playback resumes.
			if (!TextUtils.isEmpty(lastBrokenPlayUrl)) {
				P2pHelper.getInstance(getApplicationContext())
						.reportNetRequestToKernel(
								"find proxy server is killed exception");
				// Only the token is restored, into a fresh Bundle under the CDNToken key; no other
				// original params were saved.
				Bundle bundle = new Bundle();
				bundle.putString(LAST_BROKEN_CDNTOKEN, cdnToken);
				// No load listener is passed for the replay, only the event listener.
				P2pHelper.getInstance(getApplicationContext()).executeP2pPlay(
						lastBrokenPlayUrl, lastBrokenNextUrl, isLive, bundle,
						isAD, null, mPostP2PEventListener);
			}
		}
	}

	private void saveCurrentLoadData(String bestvUrl, String nextBestvUrl,
			boolean isLive, Bundle bundle, boolean isAD) {
		if (mExceptionServiceSPF != null) {
			LogUtil.i(TAG, "***********saveCurrentLoadData()************");
			// Runs only after resetKillServiceData has opened the preferences.
			Editor editor = mExceptionServiceSPF.edit();
			editor.putString(LAST_BROKEN_PLAY_URL, bestvUrl);
			editor.putString(LAST_BROKEN_NEXT_URL, nextBestvUrl);
			// Only the token taken from the bundle is stored; the replay rebuilds a Bundle from
			// it.
			editor.putString(LAST_BROKEN_CDNTOKEN, P2PUtils.getToken(bundle));
			editor.putBoolean(LAST_BROKEN_ISLIVE_STATE, isLive);
			editor.putBoolean(LAST_BROKEN_ISAD_STATE, isAD);
			// commit writes synchronously on the calling thread, so the record is on disk before
			// executeP2pPlay hands the request to the engine.
			editor.commit();
		}
	}

	private void deleteCurrentLoadData(String oldHashId) {
		if (mExceptionServiceSPF != null
				&& mExceptionServiceSPF.contains(LAST_BROKEN_PLAY_URL)) {
			LogUtil.i(TAG, "***********deleteCurrentLoadData()*********");
			String bestvUrl = mExceptionServiceSPF.getString(
					LAST_BROKEN_PLAY_URL, "");
			String hashId = P2PUtils.getHashId(bestvUrl);
			// With null the record is always cleared; otherwise the stored URL's hash must equal
			// oldHashId ignoring case, so for a stored hash "ab12", deleteTask("AB12") clears it
			// and deleteTask("cd34") keeps it.
			if (oldHashId == null || oldHashId.equalsIgnoreCase(hashId)) {
				Editor editor = mExceptionServiceSPF.edit();
				// clear removes every key in the file, not just the URL.
				editor.clear();
				editor.commit();
			}
		}
	}
}
