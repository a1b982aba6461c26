/*
 * Downloads APK files through the system DownloadManager and installs them once they finish. init
 * keeps the application context and default directory, and registers a receiver for download
 * broadcasts. download names each target file after the SHA-1 of its URL. It installs an existing
 * .apk copy directly, skips a URL whose recorded task the manager still knows, and otherwise
 * enqueues a request. On completion the receiver appends .apk to the file and installs it, but
 * only for files under the default directory. destroy unregisters the receiver.
 */
package com.obrilor.video.apk;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.app.DownloadManager.Query;
import android.app.DownloadManager.Request;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;

import com.obrilor.video.config.FSApp;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.util.FSDigest;
import com.obrilor.video.util.FSFile;
import com.obrilor.video.util.FSSystem;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("NewApi")
public class FSApkImpl extends FSApk {
	private final static String TAG = "FSApkImpl";

	private DownloadManager downloadManager = null;
	private String defaultDir;
	
	/**
	 * Maps the SHA-1 of a remote URL to its DownloadManager id. It lives only in memory, so it is
	 * empty for each new instance.
	 */
	private Map<String, Long> downloadTasks = new HashMap<String, Long>();

	private Context contextApp;

	private DownloadCompletedReceiver receiver;

	private static class DownloadCompletedReceiver extends BroadcastReceiver {
		private static final String TAG = "DownloadCompletedReceiver";

		private DownloadManager downloadManager = null;
		/**
		 * Only downloaded files whose path starts with this prefix are renamed and installed.
		 */
		private String downloadDir = null;

		public DownloadCompletedReceiver(DownloadManager downloadManager,
				String downloadDir) {
			this.downloadManager = downloadManager;
			this.downloadDir = downloadDir;
		}

		@Override
		public void onReceive(Context ctx, Intent intent) {
			try {
				if (!DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent
						.getAction())) {
					return;
				}
				long downloadID = intent.getLongExtra(
						DownloadManager.EXTRA_DOWNLOAD_ID, -1);
				// -1 is the fallback given to getLongExtra, so it marks a broadcast that carried
				// no id.
				if (downloadID == -1) {
					FSLogcat.e(TAG,
							"error download completed broadcast received.");
					return;
				}
				Query query = new Query();
				Cursor c = downloadManager.query(query
						.setFilterById(new long[] { downloadID }));
				// An empty cursor means the manager no longer has a row for this id.
				if (c.moveToFirst()) {
					int fileUriIdx = c
							.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
					String fileUri = c.getString(fileUriIdx);

					Uri src = Uri.parse(fileUri);
					String srcPath = src.getPath();
					
					// download saves files without an extension, so .apk is added here, turning
					// <dir>/<sha1> into <dir>/<sha1>.apk, the exact name download checks before
					// starting a new task.
					if(srcPath.startsWith(this.downloadDir)){
						String destPath = srcPath + ".apk";
						FSFile.forceRename(src.getPath(), destPath);
						FSSystem.install(ctx,destPath);
					}
					FSLogcat.d(TAG, src.getPath());
				
				} else {
					FSLogcat.e(TAG, "error download id: " + downloadID
							+ ", no file found!");
				}
				c.close();
			} catch (Exception e) {
				FSLogcat.e(TAG, e.getMessage());
			}
		}

	}

	@Override
	public void init(Context context, String defaultDir) {
		try {

			// The application context outlives any Activity passed in, and the receiver is
			// registered and unregistered on it.
			this.contextApp = context.getApplicationContext();

			this.defaultDir = defaultDir;

			this.downloadManager = (DownloadManager) context
					.getSystemService(Context.DOWNLOAD_SERVICE);

			IntentFilter filter = new IntentFilter();
			filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
			// Notification clicks are delivered too, but onReceive returns early for every action
			// other than completion.
			filter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);

			this.receiver = new DownloadCompletedReceiver(this.downloadManager,
					this.defaultDir);

			this.contextApp.registerReceiver(this.receiver, filter);

		} catch (Exception e) {
			FSLogcat.e(TAG, e.getMessage());
		}
	}

	@Override
	public void download(String remoteApk, String title, boolean allowedMeteredNetwork) {
		// Falls back to the directory that was stored by init.
		this.download(remoteApk, title, this.defaultDir, allowedMeteredNetwork);
	}

	@Override
	public void download(String remoteApk, String title, String localDir,boolean allowedMeteredNetwork) {
		try {
			String sha1OfUrl = FSDigest.sha1(remoteApk);

			// The file has no extension while downloading; the receiver adds .apk when the
			// download completes.
			String tmpApk = localDir + "/" + sha1OfUrl;

			File apkFile = new File(tmpApk+".apk");
			// A finished download from an earlier call is installed directly instead of being
			// fetched again.
			if (apkFile.exists()) {
				//先安装
				FSSystem.install(FSApp.getInstance().getContext(),apkFile.getAbsolutePath());
				return;
			}
			
			// A recorded id counts as a duplicate only while the manager still has a row for it.
			// If the row is gone or the query throws, the URL is enqueued again.
			if (downloadTasks.containsKey(sha1OfUrl)) {
				try {
					Query query = new Query();
					query.setFilterById(downloadTasks.get(sha1OfUrl));
					Cursor c = this.downloadManager.query(query);
					boolean exists = c.getCount() != 0;
					c.close();
					if (exists) {
						// 该任务已经存在了
						return;
					}
				} catch (Exception e) {

				}
			}

			Request req = new Request(Uri.parse(remoteApk));
			req.setDestinationUri(Uri.fromFile(new File(tmpApk)));
			req.setDescription(tmpApk);
			req.setVisibleInDownloadsUi(true);
			if (title != null) {
				req.setTitle("正在下载" + title);
			} else {
				req.setTitle("正在下载");
			}
			
			// When metered networks are not allowed, the request is limited to Wi-Fi.
			if(!allowedMeteredNetwork) req.setAllowedNetworkTypes(Request.NETWORK_WIFI);
			
			long downloadTaskId = this.downloadManager.enqueue(req);

			// Recording the id lets a repeated call for the same URL return early at the duplicate
			// check.
			downloadTasks.put(FSDigest.sha1(remoteApk), downloadTaskId);

		} catch (Exception e) {
			FSLogcat.e(TAG, e.getMessage());
		}
	}

	@Override
	public void destroy() {
		try {
			// Exceptions are swallowed, for example when init failed before the receiver was
			// registered.
			this.contextApp.unregisterReceiver(this.receiver);
		} catch (Exception e) {
		}
	}

}
