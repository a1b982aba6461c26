/*
 * Singleton that runs commands against the P2P downloader in order and watches whether the
 * downloader still answers. init starts a one-second Timer. Each tick starts the service if it is
 * not started, re-queries tasks until the service is ok, and after that runs checkUpdate and at
 * most one queued command. checkUpdate sends a task-info query about once a second. During
 * playback it triggers a dump report when the time of the last callback, refreshed by
 * onCheckUpdateReturn from NativeCallback, falls behind by more than the configured timeout.
 */
package com.obrilor.video.mobile.manage;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.obrilor.http.FSHttpParams;
import com.obrilor.video.config.FSConfig;
import com.obrilor.video.mobile.p2p.FSP2P;
import com.obrilor.video.report.FSReporter;
import com.obrilor.video.util.FSDevice;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicLong;

public class CmdService {

	private static CmdService mInstance = new CmdService();
	private ConcurrentLinkedQueue<Cmd> mCmds = new ConcurrentLinkedQueue<Cmd>();
	private FSP2P mDownloader = FSP2P.getInstance();
	Timer mTimer;
	Context mContext;

	private long mFirstCheckTime = 0; // 记录第一次调用盒子接口时的时间
	private long mLastCheckTime = 0; // 上直播 调用盒子接口 的最近时间
	private long mLastCheckEndTime = 0; // 记录p2pQueryTaskSimpleInfo调用完成后返回的时间
	/**
	 * Read from config once, at construction; it is compared with differences of uptimeMillis
	 * values, so it is in milliseconds.
	 */
	private long mP2pCallbackTimeout = FSConfig.getInstance().getLong(
			FSConfig.ConfigID.P2P_CALLBACK_TIMEOUT);
	/**
	 * Atomic because it is set both by the callback path (onCheckUpdateReturn) and by the timer
	 * thread, and read on the timer thread.
	 */
	private AtomicLong mLastCallBackReturnTime = new AtomicLong(SystemClock.uptimeMillis());
	private long mLastTimerRun = 0; // 记录定时器上一次运行的时间

	private CmdService() {
	}

	public static CmdService getInstance() {
		return mInstance;
	}

	/**
	 * Queued commands are drained only by this timer, so commands posted before init wait here
	 * until it is called.
	 */
	public void init(Context c) {
		mContext = c;
		mTimer = new Timer();
		mTimer.schedule(new TransferTimer(), 0, 1000);
	}

	/**
	 * Stops the ticks; commands still in mCmds stay queued and are not run.
	 */
	public void destroy() {
		if (null != mTimer)
			mTimer.cancel();
	}

	/**
	 * Runs the command on the caller's thread only when nothing is queued, so a new command never
	 * overtakes older queued ones.
	 */
	public void postCmd(Cmd cmd) {
		if (mDownloader.isServiceOk() && mCmds.size() == 0) {
			cmd.run(mDownloader);
		} else {
			mCmds.add(cmd);
		}
	}

	public class TransferTimer extends TimerTask {

		@Override
		public void run() {

			// Exceptions are swallowed so that a throwing command or call does not end the Timer
			// thread, which would stop every later tick.
			try {

				if (!mDownloader.isServiceStart()) {
					// start p2p before it's not starting or not started
					mLastCallBackReturnTime.set(SystemClock.uptimeMillis());
					mDownloader.startP2P();
				} else if (!mDownloader.isServiceOk()) {
					// repeat to register call back before p2p is not ok
					mLastCallBackReturnTime.set(SystemClock.uptimeMillis());
					mDownloader.p2pQueryEnumTasksInfo(null);
				} else {
					checkUpdate();
					Cmd cmd = mCmds.poll();
					if (cmd != null) {
						cmd.run(mDownloader);
					}
				}

			} catch (Exception e) {
			}
		}

	}

	/*
	 * called from NativeCallback.GetTaskSimpleInfoCallbak after
	 * p2pQueryTaskSimpleInfo return
	 */
	public void onCheckUpdateReturn() {
		TransferConstants.debug_log("TransferImpl", "checkUpdate return");
		// Marks the downloader as alive, which restarts the timeout measured in checkUpdate.
		mLastCallBackReturnTime.set(SystemClock.uptimeMillis());
	}

	private void checkUpdate() {
		long timeNow = SystemClock.uptimeMillis();
		boolean checkP2p = true;

		// The timeout check is skipped in three cases. If uptime went backward, every time record
		// is reset. It is also skipped if less than the timeout has passed between the first and
		// latest query, or if nothing is playing. Finally it is skipped if more than 5000 ms
		// passed since the last tick. Example: with a 30000 ms timeout, a first query at 10000 and
		// a latest one at 35000 differ by 25000, so there is no check.
		if (timeNow < mLastTimerRun) {
			/**
			 * timeNow－mLastTimerRun为负数时，重置各时间记录
			 * */
			checkP2p = false;
			mLastCallBackReturnTime.set(timeNow);
			mLastCheckTime = timeNow;
			mLastCheckEndTime = timeNow;
			mFirstCheckTime = timeNow;
		} else if (mLastCheckTime - mFirstCheckTime < mP2pCallbackTimeout
				|| TextUtils.isEmpty(Transfer.getInstance().getPlayInfoHash())) {
			/**
			 * 不直播或首次检查后时间不足，不检查
			 * */
			checkP2p = false;
		} else if (timeNow - mLastTimerRun > 5000) {
			/**
			 * 定时器两次运行间隔超过5秒，视为定时器异常，不检查
			 */
			checkP2p = false;
			TransferConstants.debug_log("TransferImpl", "timer error");
		}

		// Recorded after the chain so the next tick measures its gap from this one.
		mLastTimerRun = timeNow;

		long lastCallBackReturnTime = mLastCallBackReturnTime.get();

		// force to restart
		if (checkP2p && (timeNow > lastCallBackReturnTime)
				&& (timeNow - lastCallBackReturnTime) > mP2pCallbackTimeout) {
			// Example: with a 20000 ms timeout, a last return at 100000 and now at 121000, the gap
			// is 21000 > 20000, so a report is sent and TestP2pDump(0) follows.
			TransferConstants.debug_log("TransferImpl", "p2p callback timeout, then crash");
			doP2pDumpReport(timeNow);
			mDownloader.TestP2pDump(0);
		}

		// A gap of exactly 1000 ms does not qualify, so with one-second ticks some ticks send no
		// query.
		if (timeNow > mLastCheckTime && timeNow - mLastCheckTime > 1000) {
			mLastCheckTime = timeNow;

			// Set only at the first query; after that it changes only when the backward-clock
			// branch resets it.
			if (mFirstCheckTime == 0) {
				mFirstCheckTime = timeNow;
			}
			TransferConstants.debug_log("TransferImpl", "checkUpdate start");
			mDownloader.p2pQueryTaskSimpleInfo("");

			// Taken after the query call returns, so lce minus lc in the report shows how long
			// that call blocked.
			mLastCheckEndTime = SystemClock.uptimeMillis();
		}
	}

	/**
	 * Reports all watchdog times plus the screen-lock and foreground state, then sleeps 4000 ms on
	 * the timer thread, which delays TestP2pDump and every later tick by that much.
	 */
	private void doP2pDumpReport(long timeNow) {

		try {
			String fb = "front";
			if (isBackground(mContext)) {
				fb = "back";
			}
			String sl = "unlock";
			if (FSDevice.Dev.isLockScreen(mContext)) {
				sl = "lock";
			}
			FSReporter
					.getInstance()
					.report(FSReporter.Type.P2PTESTDUMP,
							FSHttpParams.newParams()
									.put("t", String.valueOf(timeNow))
									.put("fc", String.valueOf(mFirstCheckTime))
									.put("lc", String.valueOf(mLastCheckTime))
									.put("lce",
											String.valueOf(mLastCheckEndTime))
									.put("lcrt",
											String.valueOf(mLastCallBackReturnTime
													.get())).put("sl", sl)
									.put("fb", fb));

			Thread.sleep(4000);
		} catch (Exception e) {

		}
	}

	/**
	 * True only when the top activity of the most recent running task belongs to another package;
	 * an empty task list gives false.
	 */
	public static boolean isApplicationBroughtToBackground(final Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (!tasks.isEmpty()) {
			ComponentName topActivity = tasks.get(0).topActivity;
			if (!topActivity.getPackageName().equals(context.getPackageName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Finds the process whose name equals the package name and returns true only if its importance
	 * is IMPORTANCE_BACKGROUND; if no process matches, it returns false.
	 */
	public static boolean isBackground(Context context) {
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {

			if (appProcess.processName.equals(context.getPackageName())) {
				if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
					return true;
				} else {
					return false;
				}
			}
		}
		return false;
	}
}
