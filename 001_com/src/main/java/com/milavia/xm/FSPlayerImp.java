/*
 * Drives playback of one episode on a cloud TV player. It loads the native transfer library, asks
 * a preroll ad loader for ads and a video handler for the episode URL, and plays the ads before
 * the episode. Ads arrive through add(), duration() and remoteAd(), and the URL through
 * onRecievePlayURL() or onFailPlayURL(). A main-looper Handler ticks once a second to count the
 * preroll down and switch ads, and it also fires a five-second timeout when no ad has started.
 * With one player the ad player plays the episode once the ad has ended and the URL is known; with
 * two players, the video player is prepared as soon as the URL comes.
 */
package com.milavia.xm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.Button;

import com.obrilor.video.entity.FSAdEntity;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.mobile.manage.Transfer;
import com.obrilor.video.mobile.manage.TransferCallBack;
import com.obrilor.video.report.FSAdReport;
import com.miui.videoplayer.media.AdsPlayListener;
import com.miui.videoplayer.media.IMediaPlayer;
import com.miui.videoplayer.media.IVideoPlayer;

import java.io.File;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONObject;

/************************************************************
 * 云tv播放视频的逻辑处理类
 ************************************************************/
public class FSPlayerImp implements IVideoPlayer, FSPhoneAd.OnPrerollCallBack, TransferCallBack.PlayCallback {

	/**
	 * 广告播放的状态（未开始、播放中、已结束三种）
	 */
	private enum PlayAdState{
		/**
		 * Set by play() for a new episode; the timeout message acts only while in this state.
		 */
		STATE_AD_NO_START,
		/**
		 * Set by playFirstAd() before the ad player is prepared; add() queues further ads while in
		 * this state.
		 */
		STATE_AD_START,
		/**
		 * Final for the current episode: add() ignores ads, and a single player may then use the
		 * ad player for the episode.
		 */
		STATE_AD_END
	};

	private final String TAG = "FSPlayerImp";			 //日志标识
	/**
	 * Handler what for the one-second preroll tick; AD_TIMEOUT_ACT is the other message kind.
	 */
	private final int AD_CUTDOWN_ACT = 1;                //广告剩余时间倒计时的事件动作
	private final long CUTDOWN_GAP = 1000;               //广告剩余时间的相邻故换时间间隔
	private final int AD_TIMEOUT_ACT = 2;                //广告超时事件动作
	/**
	 * Posted once per new episode from play(); if no ad has started by then, the remote ad or the
	 * episode is played.
	 */
	private final long AD_TIMEOUT = 5000;                //广告超时时长（毫秒）

	private Context mCtx;

	/**
	 * Runs on the main looper, so ticks and timeouts are handled on the UI thread whichever thread
	 * calls play(). onActivityDestroy() sets it to null.
	 */
	private AdCutdown mAdCutdowner;                                        //以handle实现的广告倒计时对象
	/**
	 * Holds ads that arrive while one is already playing. They are taken in arrival order by the
	 * tick that finds the current ad's mSpecAdTime at zero. LinkedBlockingQueue.add throws
	 * IllegalStateException once five ads are waiting. play() clears it for each new episode.
	 */
	private LinkedBlockingQueue<FSAdEntity.AD> mPrerollAds =
			new LinkedBlockingQueue<FSAdEntity.AD>(5);             //首播广告滚动容器

	//待初始化相关的变量
	private IMediaPlayer mVdPlayer;              //原来根播放器的对象
	/**
	 * Plays the ads; when no separate video player is given, it also plays the episode after the
	 * preroll.
	 */
	private IMediaPlayer mAdPlayer;              //原来广告播放器的对象
	/**
	 * Remaining seconds of the whole preroll, set by duration() and lowered by one on each tick;
	 * the preroll ends on the tick that finds it below one.
	 */
	protected int mPreTotalTime;                         //首播广告时长
	protected String mLibPath;                           //动态链接库加载的地址
	/**
	 * Ad now shown; its monitor view is used for exposure reports, and mAdClick opens it.
	 */
	protected FSAdEntity.AD mCurrPreroll;                            //当前广告内容
	protected PlayAdState mAdState;                      //广告播放状态

	//可以初始化的参数
	FSCallback mCallback;                       //逻辑处理，对播放器上层UI的响应显示

	private AdsPlayListener mAdListener;                 //外部注册的广告监听器
	private FSVideoHandler mVideoGetter;                 //控制视频请求逻辑的类（请求播放地址、切换清晰度等）
	/**
	 * Cleared by onActivityPause(), so an ad that finishes preparing while paused does not start
	 * the countdown.
	 */
	private boolean mIsActive = true;                     //广告暂停属性(true状态为正常)
	/**
	 * Seconds left of the current ad only, reset from the ad's getTime() each time an ad starts;
	 * getTime() minus this value is the elapsed seconds sent with exposure reports.
	 */
	private int mSpecAdTime = 0;                         //当前播放广告剩余时间
	/**
	 * True when a countdown tick is owed; onActivityResume() then posts one tick and clears the
	 * flag.
	 */
	private boolean mIsRemoveTimer = false;              //是否移除广告倒计时的消息
	/**
	 * Fallback ad from remoteAd(); it is played only when the timeout fires before any ad has
	 * started.
	 */
	private FSAdEntity.AD mRemoteAd = null;						 //本地广告请求失败后的处理的远程广告数据结构
	/**
	 * Set once the episode is prepared; after that, mVdErrListener no longer sends first-buffer
	 * failure reports.
	 */
	private boolean mIsPrepare = false;                  //视频是否准备完毕

	/**
	 * Once a remote ad is chosen on timeout, add() drops late local ads. Read and written under a
	 * lock on TAG, not on this object.
	 */
	private boolean mIsRemoteAd = false;                 //本地广告请求失败后的处理之标量(是否需要去处理远程广告)

	/**
	 * Holds the request time and ad completion time from which first-buffer durations are
	 * computed.
	 */
	private FSReport.ReportKeeper mRepData;                       //上报幕后数据的记录类

	/**
	 * Episode URL from onRecievePlayURL(). It is null until the URL arrives, so the single-player
	 * path waits for both the URL and the ad end.
	 */
	private String mPlayPath = null;                     //播放视频本地路径

	/**
	 * 构造函数，需要成功加载fsp2p动态链接库才允许运行。
	 * @param ctx  apk前一页的上下文，这个是为调用的
	 * @param libDirectory  指定的动态链接库的代码路径
	 * @param call     apk前一页的回调接口
	 * @throws Exception  加载的动态链接库错误和上下文为null错误
	 */
	public FSPlayerImp(Context ctx, String libDirectory, FSCallback call) throws Exception{
		mRepData = new FSReport.ReportKeeper();
		mVideoGetter  = new FSVideoHandler();
		// Both arguments are checked before the library is loaded, so a null context or callback
		// fails without touching the native library.
		if(null == ctx){
			throw new Exception("param ctx must not be null");
		}

		if(null == call){
			throw new Exception("param call must not be null");
		}

		this.mCtx = ctx;
		this.mCallback = call;
		boolean rs = false;
		// A load that throws is logged and treated like a load that returned false; both cases end
		// in the exception below.
		try {
			rs = setLibPath(libDirectory);
		} catch (Exception e) {
			FSLogcat.d(TAG, "load p2p lib exception:", e);
		}

		if(!rs){
			throw new Exception("use path:\"" + libDirectory + " \"load dynamic lib failed");
		}

		// The handler and config are set up only after the library has loaded.
		mAdCutdowner = new AdCutdown(Looper.getMainLooper());
		FSConfigInit.init(ctx);
	}

	/**
	 * 当前上下文被挂起的处理，由于挂起也包括广告，所在移除了广告倒计时的收尾消息
	 */
	public synchronized void onActivityPause(){
		mIsActive = false;
		// Only a started preroll has a countdown to stop. One that prepares while paused sets
		// mIsRemoveTimer itself.
		if(PlayAdState.STATE_AD_START != mAdState){
			return;
		}
		mAdCutdowner.removeMessages(AD_CUTDOWN_ACT);
		mIsRemoveTimer = true;
	}

	/**
	 *  继续在活动中，所以又重新把广告的倒计时处理的消息放到相应的消息队列。
	 */
	public synchronized void onActivityResume() {
		mIsActive = true;
		if (mIsRemoveTimer) {
			mIsRemoveTimer = false;
			// The resumed tick fires a full CUTDOWN_GAP later, so a partial second before the pause
			// is counted again.
			mAdCutdowner.sendEmptyMessageDelayed(AD_CUTDOWN_ACT, CUTDOWN_GAP);
		}
	}

	/**
	 * 广告倒计时处理消息清空，并销毁配置
	 */
	public synchronized void onActivityDestroy(){
		// Drops pending ticks and any pending timeout; with mAdCutdowner null, handleMessage
		// ignores any message still delivered.
		mAdCutdowner.removeCallbacksAndMessages(null);
		mAdCutdowner = null;
		FSConfigInit.destroy();
	}

	/**
	 * 拦截表面被改变的消息
	 */
	public void onSurfaceChanged(SurfaceHolder holder, int format, int width,
						  int height) {
		FSLogcat.d(TAG, "onSurfaceChanged() ");
	}

	/**
	 * 拦截表面创建成功的消息
	 */
	public void onSurfaceCreated(SurfaceHolder holder) {
		FSLogcat.d(TAG, "onSurfaceCreated() ");
	}

	/**
	 * 拦截表面被销毁的消息
	 */
	public void onSurfaceDestroyed(SurfaceHolder holder) {
		FSLogcat.d(TAG, "onSurfaceDestroyed() ");
	}

	/**
	 * 广告倒计时处理handler
	 */
	private class AdCutdown extends Handler {

		public AdCutdown(Looper lper){
			super(lper);
		}

		@Override
		public void handleMessage(Message msg) {

			if (null == mAdCutdowner || null == msg) {
				return;
			}

			// Timeout while no ad has started: play the remote ad if remoteAd() supplied one,
			// otherwise end the preroll and go straight to the episode.
			if (AD_TIMEOUT_ACT == msg.what && PlayAdState.STATE_AD_NO_START == mAdState) {

				FSLogcat.d(TAG, "preroll ad timeout");
				if(null == mRemoteAd){
					FSLogcat.d(TAG, "ad timeout, but there's no remote material, play subject video directly");
					mAdState = PlayAdState.STATE_AD_END;
					mAdCutdowner.removeCallbacksAndMessages(null);
					playEpisode(false);
				}else{
					FSLogcat.d(TAG, "preroll timeout, will play remote ad");
					synchronized (TAG) {
						// Set before playFirstAd(), so add() ignores local ads that arrive
						// afterwards.
						mIsRemoteAd = true;
					}
					playFirstAd(mRemoteAd);
				}

				return;
			}

			// A timeout that fires after the preroll started is no countdown tick.
			if (AD_TIMEOUT_ACT == msg.what) {
				return;
			}

			// Removes any duplicate tick, such as one posted by onActivityResume() while another
			// was queued, so only the tick posted below remains.
			mAdCutdowner.removeMessages(AD_CUTDOWN_ACT);
			// The preroll is over, either because its total ran out or because another path ended
			// it; adFinish() plays the episode, and the current ad's exposure is closed with its
			// elapsed seconds.
			if (mPreTotalTime < 1 || PlayAdState.STATE_AD_END == mAdState) {
				FSLogcat.d(TAG, "handleMessage() preroll has finished");
				adFinish();
				try {
					FSAdReport.getInstance().reportExposesEnd(mCurrPreroll.getMonitor().getView(), mCurrPreroll.getTime() - mSpecAdTime);
				} catch (Exception e) {
					FSLogcat.i(TAG, "handleMessage() ", e);
				}
				return;
			}

			// Example: a duration of 30 with two 15-second ads. Each tick lowers mPreTotalTime (30
			// to 29, and so on) and mSpecAdTime (15 to 14, and so on). After 15 ticks mSpecAdTime
			// is 0, so the 16th tick closes the first ad's exposure and starts the queued second
			// ad. The tick that finds mPreTotalTime at 0 ends the preroll.
			mPreTotalTime--;
			// The next tick is posted before the ad switch, so the countdown keeps its one-second
			// pace while the next ad prepares.
			mAdCutdowner.sendEmptyMessageDelayed(AD_CUTDOWN_ACT, CUTDOWN_GAP);
			adTimeUpdate(mPreTotalTime);
			// The current ad still has time left: report the elapsed seconds and wait for the next
			// tick.
			if (0 < mSpecAdTime) {
				mSpecAdTime--;
				try {
					FSAdReport.getInstance().reportExposes(mCurrPreroll.getMonitor().getView(), mCurrPreroll.getTime() - mSpecAdTime);
				} catch (Exception e) {
					FSLogcat.i(TAG, "handleMessage() ", e);
				}
				return;
			} else {
				try {
					FSAdReport.getInstance().reportExposesEnd(mCurrPreroll.getMonitor().getView(), mCurrPreroll.getTime());
				} catch (Exception e) {
					FSLogcat.i(TAG, "handleMessage() ", e);
				}
			}

			// The current ad is used up and nothing is queued, so the preroll ends early even if
			// mPreTotalTime still has seconds left.
			if (mPrerollAds.size() < 1) {
				FSLogcat.d(TAG, "handleMessage() there is not any preroll ad");
				adFinish();
				return;
			}

			FSAdEntity.AD adInfo = mPrerollAds.poll();
			if (null == adInfo || null == adInfo.getMaterial()) {
				FSLogcat.d(TAG, "handleMessage() data of preroll ad is not normal");
				adFinish();
				return;
			}

			// An error while switching ends the preroll rather than leaving the ad player half set
			// up.
			try {
				mAdPlayer.reset();
				mAdPlayer.setOnPreparedListener(mAdPrepListener);
				mAdPlayer.setOnErrorListener(mAdErrListener);
				mAdPlayer.setDataSource(adInfo.getMaterial());
				mAdPlayer.prepareAsync();
			} catch (Exception e1) {
				adFinish();
				FSLogcat.d(TAG, "exchange next preroll ad exception:", e1);
				return;
			}

			// Updated only after the player accepted the source, so a failed switch leaves the
			// finished ad as current.
			mSpecAdTime = adInfo.getTime();
			mCurrPreroll = adInfo;
			FSLogcat.d(TAG, "handleMessage() switch next preroll");

			try {
				FSAdReport.getInstance().reportExposes(adInfo.getMonitor().getView(), 0);
			} catch (Exception e) {
				FSLogcat.i(TAG, "add() ", e);
			}

			super.handleMessage(msg);
		}
	}

	/**
	 * 广告结束后的处理函数
	 */
	private void adFinish(){
		// Notifies the listener first, then clears pending messages and sets the state, so no tick
		// or timeout acts after the episode starts.
		adEnd();
		mAdCutdowner.removeCallbacksAndMessages(null);
		mAdState = PlayAdState.STATE_AD_END;
		playEpisode(true);
	}

	/**
	 * 播放视频的最终通道。
	 * @param isInvkEnd   广告结束标志
	 */
	private void playEpisode(boolean isInvkEnd) {
		//如果isInvkadEnd为true则正常播放广告；如果是广告超时，则插入一条广告播放的开始、结束消息
		mRepData.adComplTime = System.currentTimeMillis();

		// The timeout and error paths never call adStart(), so a start and end pair is sent to
		// keep the listener balanced.
		if(!isInvkEnd){
			adStart();
			adEnd();
		}

		// With two players, onRecievePlayURL() has already prepared the episode, so nothing is
		// started here.
		if (null != mVdPlayer) {    	//如果是多播放器，则用独立的播放器播放
			FSLogcat.d(TAG, "it do nothing, because there are two player");
			return;
		} else {    //只有一个播放器时，用广告播放器播放视频
			FSLogcat.d(TAG, "it will play video with ad player, because there's only one player");
			playEpsdByAdPlayer();
		}
	}

	/**
	 * 添加广告实体对象
	 * 1）不是风行视频广告，不处理
	 * 2）播放器处于广告结束状态，不再处理广告
	 * 3）处于广告播放状态，则把广告加入到广告管理队列
	 * 4）若是处于无广告准备的状态，则需要通知播放器展现广告
	 * @param ad 广告实体
	 * @param type 广告类型，只处理风行视频广告
	 */
	public synchronized void add(FSAdEntity.AD ad, FSPhoneAd.AdType type) {
		FSLogcat.d(TAG, "preroll ad come back");

		// Only this one ad type is handled; other types are dropped silently.
		if (FSPhoneAd.AdType.OBRILOR_VIDEO != type) {
			return;
		}

		if (PlayAdState.STATE_AD_END == mAdState) {
			return;
		}

		synchronized (TAG) {
			if (mIsRemoteAd) {
				FSLogcat.d(TAG, "it's playing ad with ad player, don't add ad material.");
				return;
			}

		}

		// An ad is already playing, so this one is queued for the tick that finishes the current
		// ad.
		if (mAdState == PlayAdState.STATE_AD_START) {
			mPrerollAds.add(ad);
			return;
		}

		// First ad of this preroll, reached in the not-started state; it switches the state to
		// started, which makes the pending timeout a no-op.
		playFirstAd(ad);
	}

	/**
	 * 广告时长的回调接口，记录首播广告总时长并通知外部监听器
	 * @param duration 首播广告总时长
	 */
	@Override
	public synchronized void duration(int duration) {
		FSLogcat.d(TAG, "duration of preroll ad come back");
		// Sets the total countdown; a duration below one makes the first tick end the preroll.
		mPreTotalTime = duration;
		adDuration(duration);
	}

	/**
	 * 暂存本地广告请求失败后的远程广告数据。
	 */
	@Override
	public synchronized void remoteAd(FSAdEntity.AD ad) {
		FSLogcat.d(TAG, "remoteAd() remote ad callback");
		// Only stored here; it is used if the five-second timeout fires with no ad started.
		mRemoteAd = ad;
	}


	/**
	 * 播放第一条广告，失败则直接播放视频。
	 * @param ad 要播放的广告
	 */
	private void playFirstAd(FSAdEntity.AD ad) {
		// The state and current ad are set before preparing, so a tick or add() that sees
		// STATE_AD_START finds mCurrPreroll already in place.
		mCurrPreroll = ad;
		mSpecAdTime = ad.getTime();
		mAdState = PlayAdState.STATE_AD_START;
		try {
			mAdPlayer.reset();
			mAdPlayer.setDataSource(ad.getMaterial());
			mAdPlayer.setOnErrorListener(mAdErrListener);
			mAdPlayer.setOnPreparedListener(mAdPrepListener);
			mAdPlayer.prepareAsync();
		} catch (Exception e1) {
			// If the first ad cannot be set up, the whole preroll is skipped and the episode
			// plays.
			mAdCutdowner.removeCallbacksAndMessages(null);
			mAdState = PlayAdState.STATE_AD_END;
			playEpisode(false);
		}
	}


	@Override
	synchronized public void onRecievePlayURL(String infohash, String url) {
		//如果infoHash为null
		if (null == infohash) {
			FSLogcat.d(TAG, "onRecievePlayURL() exception result in that infohash is null");
			mCallback.onFailed();
			return;
		}

		String temp = mVideoGetter.getInfoHash();
		// Compared case-insensitively with the hash the handler now holds; replies for an earlier
		// episode are dropped without calling onFailed().
		if (!infohash.equalsIgnoreCase(temp)) {
			FSLogcat.d(TAG, "onRecievePlayURL() is not same episode, don't process ! infohash="
					+ infohash + ", temp=" + temp);
			return;
		}

		if (null == url) {
			FSLogcat.d(TAG, "onRecievePlayURL() exception which receive url is null");
			mCallback.onFailed();
			return;
		}

		// Stored first, so that a single-player preroll ending later can still find the URL in
		// playEpsdByAdPlayer().
		mPlayPath = url;
		mCallback.onDefinition(mVideoGetter.getDefinitions(), mVideoGetter.getCurrentDef());

		if (null == mVdPlayer) {

			// Single player: start the episode only if the preroll is over; otherwise the
			// ad-ending path starts it later through playEpisode().
			if(mAdState == PlayAdState.STATE_AD_END){
				FSLogcat.d(TAG, "onRecievePlayURL() this is single player, ad is finished, it will play with ad player");
				playEpsdByAdPlayer();
			}else{
				FSLogcat.d(TAG, "onRecievePlayURL() although it's single player, but ad is not finished, don't prepare video");
			}

		} else {
			FSLogcat.d(TAG, "onRecievePlayURL() there are two players, it will prepare with special player of video");
			// Two players: the episode prepares alongside the ad; if setup fails, a failed
			// first-buffer report is sent before onFailed().
			try{
				mVdPlayer.reset();
				mVdPlayer.setDataSource(url);
				mVdPlayer.setOnPreparedListener(mVdPrepListener);
				mVdPlayer.setOnErrorListener(mVdErrListener);
				mVdPlayer.prepareAsync();
				FSLogcat.d(TAG, "onRecievePlayURL() prepareAsync with special player of video");
			}catch(Exception e){
				FSLogcat.d(TAG, "onRecievePlayURL() prepareAsync failed with special player of video");
				FSReport.firstBufferRep(mVideoGetter.getInfoHash(), -1, 0, System.currentTimeMillis() - mRepData.adComplTime, 0,
						mVideoGetter.getMediaId(), mVideoGetter.getEpisodeNum(), System.currentTimeMillis() - mRepData.reqTime, 1);
				mCallback.onFailed();
			}
		}

	}

	@Override
	synchronized public void onFailPlayURL(String episodeId) {
		// The URL request failed; a first-buffer report with zero durations and its own failure
		// code is sent before onFailed().
		FSReport.firstBufferRep(mVideoGetter.getInfoHash(), -100, 0, 0, 0,
				mVideoGetter.getMediaId(), mVideoGetter.getEpisodeNum(), System.currentTimeMillis() - mRepData.reqTime, 1);
		mCallback.onFailed();
	}

	/**
	 * 对外注册一个广告响应的监听器。
	 * @param listener 广告播放监听器
	 */
	public synchronized void setAdsPlayListener(AdsPlayListener listener){
		mAdListener = listener;
	}

	/**
	 * 通知外部监听器广告开始
	 */
	private void adStart(){
		// Each ad notifier does nothing until setAdsPlayListener() registers a listener.
		if(null == mAdListener){
			return;
		}

		mAdListener.onAdsPlayStart();
	}

	/**
	 * 通知外部监听器广告剩余时间更新
	 * @param time 广告剩余时间
	 */
	private void adTimeUpdate(int time){
		if(null == mAdListener){
			return;
		}

		mAdListener.onAdsTimeUpdate(time);
	}

	/**
	 * 通知外部监听器广告结束
	 */
	private void adEnd(){
		if(null == mAdListener){
			return;
		}

		mAdListener.onAdsPlayEnd();
	}

	/**
	 * 通知外部监听器广告总时长
	 * @param duration 广告总时长
	 */
	private void adDuration(int duration){
		if(null == mAdListener){
			return;
		}

		mAdListener.onAdsDuration(duration);
	}

	/**
	 * 广告点击监听器
	 */
	View.OnClickListener mAdClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// Clicks count only while an ad plays. Opening the ad and reporting the click share
			// one try block, so if opening throws, the click is not reported.
			if(PlayAdState.STATE_AD_START != mAdState || null == mCurrPreroll || null == mCtx){
				return;
			}

			try{
				FSOpen.OpenAd.getInstance().open(mCtx,mCurrPreroll);
				FSAdReport.getInstance().reportClicks(mCurrPreroll.getMonitor().getClick());
			}catch(Exception e){
				FSLogcat.d(TAG, "onClick() of adClickListener:", e);
			}

		}
	};

	@Override
	synchronized public void play(String episodeParams, int httpPort, Button button,
								  IMediaPlayer adPlayer, IMediaPlayer vdPlayer) {

		try{
			// Any running video request is paused before the new parameters are parsed.
			mVideoGetter.pauseCurrTask();
		}catch(Exception e){
			FSLogcat.d(TAG, "play() ", e);
		}

		// The per-request flags are reset first, even when the parameters below turn out to be
		// invalid.
		mIsRemoveTimer = false;
		mIsPrepare = false;
		mPlayPath = null;
		mRemoteAd = null;
		mIsRemoteAd = false;

		String mid = null;
		String mediaName = null;
		String episodeNum = null;
		try{
			JSONObject obj = new JSONObject(episodeParams);
			mid = obj.getString("vid");
			mediaName = obj.getString("medianame");
			// epnum defaults to 0 when absent or invalid and is sent one-based: epnum 0 becomes
			// "1", and epnum 4 becomes "5".
			int epnum = 0;
			try {
				epnum = obj.getInt("epnum");
			} catch (Exception e) {
				FSLogcat.d(TAG, "epnum is illegal param");
			}

			epnum += 1;
			episodeNum = "" + epnum;
		}catch(Exception e){
			FSLogcat.d(TAG, "play() ", e);
		}

		// vid and medianame are required; if either is missing, the call fails before the players
		// and button are stored.
		if(TextUtils.isEmpty(mid) || TextUtils.isEmpty(mediaName)){
			mCallback.onFailed();
			return;
		}
		this.mAdPlayer = adPlayer;
		this.mVdPlayer = vdPlayer;

		button.setOnClickListener(mAdClick);

		this.mRepData.reqTime = System.currentTimeMillis();

		// Same media and episode: only the definition is switched. No new preroll is loaded and
		// the ad state and its countdown stay as they are.
		if (isSameEpsd(episodeNum, mid)) {
			if (!mVideoGetter.switchSpecDef(httpPort, this)) {
				mCallback.onFailed();
			}

			return;
		}

		// New episode: pending ticks and any timeout are dropped, and the current ad's exposure is
		// closed with its elapsed seconds.
		try{
			mAdCutdowner.removeCallbacksAndMessages(null);
			if(null != mCurrPreroll){
				FSAdReport.getInstance().reportExposesEnd(mCurrPreroll.getMonitor().getView(), mCurrPreroll.getTime() - mSpecAdTime);
			}
		}catch(Exception e){
			FSLogcat.i(TAG, "handleMessage() ", e);
		}

		mAdState = PlayAdState.STATE_AD_NO_START;
		// Ads of the previous preroll do not carry over into this one.
		mPrerollAds.clear();
		mCurrPreroll = null;
		mPreTotalTime = 0;

		try {
			// The previous default preroll loader is destroyed before a new one loads for this
			// media id; this object receives its add(), duration() and remoteAd() callbacks.
			FSPhoneAd.Preroll.defaultInstance().onDestroy();
			FSPhoneAd.PlayerAdParams prerollParam = new FSPhoneAd.PlayerAdParams();
			prerollParam.setMid(mid);
			prerollParam.setMtype(null);
			FSPhoneAd.Preroll.newInstance().load(true, prerollParam, this);
		} catch (Exception e) {
			FSLogcat.i(TAG, "play() ", e);
		}

		// Posted even if loading threw, so the episode still plays five seconds later when no ad
		// arrives.
		mAdCutdowner.sendEmptyMessageDelayed(AD_TIMEOUT_ACT, AD_TIMEOUT);

		FSVideoReqData data = new FSVideoReqData(mid, mediaName, episodeNum);

		try{
			// The result comes back through onRecievePlayURL() or onFailPlayURL().
			mVideoGetter.requestMediaPath(data, this);
		}catch(Exception e){
			FSLogcat.d(TAG, "play() ", e);
			mCallback.onFailed();
		}

	}



	/**
	 * 优先从指定目录加载lib，失败则加载默认位置的lib
	 */
	private boolean setLibPath(String libPath) throws Exception{
		// An empty directory goes straight to the default lookup.
		if(TextUtils.isEmpty(libPath)){
			return loadDefault();
		}

		File libFile = new File(libPath, "fsp2p.so");

		// The directory is used only if it holds fsp2p.so. The name without the suffix is then
		// passed to LoadLib, and a failed load falls back to the default lookup.
		if(libFile.exists()){
			String libStr = libPath + File.separator + "fsp2p";

			if(Transfer.LoadLib(libStr)){
				mLibPath = libStr;
				return true;
			}

			FSLogcat.d(TAG, "setLibPath() load from \"" + libPath + "\" failed, it will load project lib.");
		}

		return loadDefault();
	}

	/**
	 * 先加载项目内的动态链接库，如果失败则加载"/system/lib"中的。
	 * @return   加载动态链接库是否成功
	 * @throws Exception   用于定义无动态链接库时，云播放功能不可用
	 */
	private boolean loadDefault() throws Exception{
		// mLibPath keeps the bare name even when the load goes on to the system directory.
		mLibPath = "fsp2p";
		boolean loadRslt = false;

		//首先加载项目内的lib
		loadRslt = Transfer.LoadLib(mLibPath);
		if(loadRslt){
			FSLogcat.d(TAG, "setLibPath() load lib in project default directory success");
			return loadRslt;
		}else{
			FSLogcat.d(TAG, "setLibPath() load lib failed in project default directory, "
					+ "it will load in \"/system/lib\"");
		}

		//若项目内加载失败，则加载"/system/lib"中的so
		loadRslt = Transfer.LoadLib("/system/lib/" + mLibPath);
		FSLogcat.e(TAG, "load in directory:\"/system/lib/\" is "
				+ ((loadRslt) ? "success." : "failed."));

		return loadRslt;
	}

	/**
	 * 比较参数与当前已经存在的集数和媒体id是否一致。
	 * @param episodeNum 集数
	 * @param mid 媒体id
	 * @return 是否为同一集
	 */
	private boolean isSameEpsd(String episodeNum, String mid) {

		// TextUtils.equals treats two nulls as equal, so two requests with the same parsed values
		// match.
		if (!TextUtils.equals(mVideoGetter.getEpisodeNum(), episodeNum)) {
			return false;
		}

		if (!TextUtils.equals(mVideoGetter.getMediaId(), mid)) {
			return false;
		}

		return true;
	}

	/**
	 * 由广告播放器直接播放视频
	 */
	private void playEpsdByAdPlayer(){
		FSLogcat.d(TAG, "playEpsdByAdPlayer() ready to prepare with ad player!!!");

		// The URL has not arrived yet; onRecievePlayURL() starts the episode when it comes,
		// because by then the ad state is ended.
		if(null == mPlayPath){
			FSLogcat.d(TAG, "playEpsdByAdPlayer() path of subject video is null, don't prepare.");
			return;
		}

		try {
			mAdPlayer.reset();
			mAdPlayer.setDataSource(mPlayPath);
			// The ad player takes the video listeners here, so first-buffer reports and error
			// handling follow the episode rules.
			mAdPlayer.setOnPreparedListener(mVdPrepListener);
			mAdPlayer.setOnErrorListener(mVdErrListener);
			mAdPlayer.prepareAsync();
			FSLogcat.d(TAG, "playEpsdByAdPlayer() completion of preparing with ad player!!!");
		} catch (Exception e) {
			FSLogcat.d(TAG, "playEpsdByAdplayer() ", e);
			mCallback.onFailed();
		}
	}

	/**
	 * 外部的广告预备（准备播放）监听器
	 */
	private IMediaPlayer.OnPreparedListener mAdPrepListener = new IMediaPlayer.OnPreparedListener() {

		@Override
		public void onPrepared(IMediaPlayer player) {
			// Starts the ad once it is prepared. The countdown begins one second later, or stays
			// owed while the activity is paused.
			adStart();
			mAdPlayer.start();
			if(mIsActive){
				mAdCutdowner.sendEmptyMessageDelayed(AD_CUTDOWN_ACT, CUTDOWN_GAP);
			}else{
				mIsRemoveTimer = true;
			}

			try {
				FSAdReport.getInstance().reportExposes(mCurrPreroll.getMonitor().getView(), 0);
			} catch (Exception e) {
				FSLogcat.i(TAG, "add() ", e);
			}
		}
	};

	/**
	 * 外部的广告播放错误监听器
	 */
	private IMediaPlayer.OnErrorListener mAdErrListener = new IMediaPlayer.OnErrorListener() {

		@Override
		public boolean onError(IMediaPlayer player, int what,
				int extra) {
			FSLogcat.i(TAG, "play error when play ad, will play video");
			// Ends the preroll, so no later tick loads the next ad over the episode.
			mAdCutdowner.removeCallbacksAndMessages(null);
			mAdState = PlayAdState.STATE_AD_END;
			playEpisode(false);
			return false;
		}
	};

	/**
	 * 视频准备完毕监听器，上报首缓冲数据
	 */
	private IMediaPlayer.OnPreparedListener mVdPrepListener = new IMediaPlayer.OnPreparedListener() {

		@Override
		public void onPrepared(IMediaPlayer player) {
			// Marks the episode prepared and reports first buffer with the time since the ad ended
			// and the time since play() made the request.
			mIsPrepare = true;
			FSReport.firstBufferRep(mVideoGetter.getInfoHash(), 0, 0, System.currentTimeMillis() - mRepData.adComplTime, 0,
					mVideoGetter.getMediaId(), mVideoGetter.getEpisodeNum(), System.currentTimeMillis() - mRepData.reqTime, 1);
		}
	};

	/**
	 * 播放视频错误处理器
	 */
	private IMediaPlayer.OnErrorListener mVdErrListener = new IMediaPlayer.OnErrorListener() {

		@Override
		public boolean onError(IMediaPlayer player, int what,
				int extra) {
			// After prepare, errors are consumed without a report; before prepare, a failed
			// first-buffer report is sent.
			if(mIsPrepare) return true;
			try{
				FSReport.firstBufferRep(mVideoGetter.getInfoHash(), -1, 0, System.currentTimeMillis() - mRepData.adComplTime, 0,
						mVideoGetter.getMediaId(), mVideoGetter.getEpisodeNum(), System.currentTimeMillis() - mRepData.reqTime, 1);
			}catch(Exception e){
				FSLogcat.d(TAG, "onError() video on error:", e);
			}
			return true;
		}
	};

};
