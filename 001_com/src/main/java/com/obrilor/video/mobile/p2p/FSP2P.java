/*
 * Wraps the fsp2p native library behind a lazily created singleton. init loads the library, starts
 * the event thread, gives native code a weak reference to this object and starts the service with
 * the given MAC and IP. Responses come back through postEventFromNative, which queues them on
 * NativeEventHandler; its thread passes them to CallBackManager, which updates mIsServiceStart and
 * enumTaskNum here and calls the app listeners. Most p2p* methods are thin wrappers that turn
 * TransferConstants enum values into the int codes the native calls take. startP2P and exitP2P
 * share a lock so that connecting and teardown don't interleave.
 */
package com.obrilor.video.mobile.p2p;

import android.content.Context;
import android.util.Log;

import com.obrilor.video.config.FSDirMgmt;
import com.obrilor.video.mobile.manage.TransferConstants;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class FSP2P {

	private static String FSP2PLibName = "fsp2p";
	private static final String TAG = "FSP2P";

	/**
	 * libname is a library name, or a path without its ".so" (as FSPlayerImp gives it); false when
	 * it can't be loaded.
	 */
	public static boolean loadLib(String libname) throws Exception {
		try {
			// A name containing the path separator is treated as a file path and gets ".so"
			// appended. Otherwise the platform resolves the name, so "fsp2p" becomes libfsp2p.so
			// on Android.
			if (libname.contains(File.separator)) {
				System.load(libname + ".so");
			} else {
				System.loadLibrary(libname);
			}
		} catch (UnsatisfiedLinkError e) {
			return false;
		}
		return true;
	}

	private Context mContext = null;
	private static FSP2P mInstance = null;

	private boolean mIsServiceInit = false;
	/**
	 * Volatile because the hello callback sets it on the event thread while other threads read it.
	 */
	private volatile boolean mIsServiceStart = false;

	/**
	 * Task count from the latest enum-task response. -2 means no response has arrived yet, and any
	 * negative value keeps isServiceOk false.
	 */
	private volatile int enumTaskNum = -2;
	private Lock mLock = new ReentrantLock();
	public static FSP2P getInstance() {
		if (mInstance == null) {
			mInstance = new FSP2P();
		}
		return mInstance;
	}

	private NativeEventHandler mEventHandler;

	private FSP2P() {
		mEventHandler = new NativeEventHandler();
	}

	public int init(String ip, String mac, String fsp2p_config_path,
			Context context) {
		mContext = context;
		// Registered before the library loads, so the listener is already in place when the hello
		// response is dispatched. On hello it marks the service as started, sends an upload rate
		// of -1 and applies the configured maximum task count.
		CallBackManager.getInstance().setOnHelloCallbackListener(
				new CallBackManager.OnHelloCallbackListener() {

					@Override
					public int helloCallback(int error_code) {
						mIsServiceStart = true;
						// p2p 发送上传速度
						p2pSetUploadRate(-1);
						p2pSetMaxTask(TransferConstants.P2P_MAX_TASK_COUNT);
						return 0;
					}
				});
		// Only the plain library name is loaded here. If loading fails, init returns -1 before any
		// native call is made.
		try {
			System.loadLibrary(FSP2PLibName);
		} catch (Exception | UnsatisfiedLinkError e) {
			return -1;
		}

		// The event thread starts before native_setup, so events posted as soon as native code
		// holds the reference already have a consumer.
		mEventHandler.init();
		
		native_init(FSDirMgmt.getInstance().getPath(FSDirMgmt.WorkDir.DUMP_P2P),0);
		// Native code gets only a weak reference, so postEventFromNative drops events once this
		// instance has been collected.
		native_setup(new WeakReference<FSP2P>(this));

		try {
			// The MAC is converted with P2PUtils.toHexString before the call. init returns 0
			// whenever this native call returns, whatever value it gives, and -1 if the symbol
			// can't be linked.
			initializeObrilorServiceWithMacIp(
					P2PUtils.toHexString(mac), ip,
					fsp2p_config_path);
			mIsServiceInit = true;
			return 0;
		} catch (UnsatisfiedLinkError e) {
		}
		return -1;
	}
	
	public void startP2P()
	{
		try {
			mLock.lock();
			
			// Connects on the loopback address only when not already connected, then activates the
			// service on every call. If either step throws an Exception, the lock is still
			// released.
			if(!p2pIsConnectFsService())
				p2pConnectFsService("127.0.0.1");
			
			p2pActiveFsService();
			mLock.unlock();
		} catch (Exception e) {
			mLock.unlock();
		}
	}
	
	public void exitP2P()
	{
		mLock.lock();
		
		// Disconnects if connected. If init succeeded, it also destroys the native service and
		// clears the singleton, so the next getInstance builds a fresh FSP2P with its own event
		// handler.
		if(p2pIsConnectFsService())
			p2pDisconnectFsService();
		
		if(this.mIsServiceInit) {
			p2pDestroy();	
			mInstance = null;
		}
		mLock.unlock();
	}

	public boolean isServiceStart() {
		return mIsServiceStart;
	}

	/**
	 * True only after an enum-task response has stored a non-negative task count. Before that, the
	 * initial -2 makes it false.
	 */
	public boolean isServiceOk() {
		if (this.getEnumTaskNum() >= 0) {
			return true;
		}
		return false;
	}

	/**
	 * Expects mp_ref to be a WeakReference<FSP2P> like the one given to native_setup. The event is
	 * only queued here, so listener code runs later on the handler thread, not on the caller's
	 * thread. Events that arrive after the instance was collected are discarded.
	 */
	private static void postEventFromNative(Object mp_ref, int what, int arg1,
			int arg2, Object object) {
		@SuppressWarnings("unchecked")
		WeakReference<FSP2P> wr = (WeakReference<FSP2P>) mp_ref;
		FSP2P p2p = wr.get();
		if (p2p == null) {
			return;
		}
		if (p2p.mEventHandler != null) {
			NativeEventHandler.NativeEvent event = new NativeEventHandler.NativeEvent(what, arg1, arg2, object);
			p2p.mEventHandler.addEvent(event);
		}
	}

	public int createBootTask(String fsp_url, int play_serial) {
		return addBootTask(fsp_url, play_serial);
	}

	public void p2pAddMovieTask(String video_save_path, String url,
			String play_url_file_save_path, boolean isCopyRightVideo) {
		addMovieTaskNonblock(video_save_path, url, play_url_file_save_path,
				isCopyRightVideo);
	}

	public void p2pAddMovieTaskNonblock(String filename, String url,
			String filesavepath, boolean b_special_copyright) {
		addMovieTaskNonblock(filename, url, filesavepath, b_special_copyright);
	}

	public int p2pBeginTask(String hash_id) {
		// A null hash id returns 0 without any native call. The command code is the
		// ManageTaskCmdType ordinal, so the enum's order must match the codes the native side
		// expects.
		if (hash_id == null)
			return 0;
		return manageTask(hash_id, TransferConstants.ManageTaskCmdType.BEGIN.ordinal(), 0, false);
	}

	public int p2pStopTask(String hash_id) {
		if (hash_id == null)
			return 0;
		return manageTask(hash_id, TransferConstants.ManageTaskCmdType.STOP.ordinal(), 0, false);
	}

	public int p2pDeleteTask(String hash_id) {
		if (hash_id == null)
			return 0;
		return manageTask(hash_id, TransferConstants.ManageTaskCmdType.REMOVE.ordinal(), 0, false);
	}

	public int p2pRebuildTask(String hash_id) {
		if (hash_id == null)
			return 0;
		return manageTask(hash_id, TransferConstants.ManageTaskCmdType.REBUILD.ordinal(), 0,
				false);
	}

	public int p2pDeleteTaskAndFile(String hash_id) {
		if (hash_id == null)
			return 0;
		return manageTask(hash_id, TransferConstants.ManageTaskCmdType.DELETE.ordinal(), 0, false);
	}

	public int p2pSetTaskState(String hash_id, int state_code) {
		if (hash_id == null)
			return 0;
		return manageTask(hash_id, TransferConstants.ManageTaskCmdType.SET_STATE.ordinal(),
				state_code, false);
	}

	/**
	 * Unlike the per-task commands, this passes a null argument through to the native call.
	 */
	public int p2pQueryEnumTasksInfo(String list_task_info) {
		return manageTask(list_task_info, TransferConstants.ManageTaskCmdType.ENUM.ordinal(), 0,
				false);
	}

	public int p2pManageTask(String list_task_info, int cmd_code,
			int state_code, boolean redo) {
		// The native result is discarded and 0 is always returned.
		manageTask(list_task_info, cmd_code, state_code, redo);
		return 0;
	}

	public int p2pSetMaxTask(int max_task_num) {
		// Global parameters are identified by SetGlobalParamType ordinals, so reordering that enum
		// changes the codes that are sent.
		return setGlobeParam(TransferConstants.SetGlobalParamType.MAX_DOWNLOAD_TASK_COUNT
				.ordinal(), max_task_num);
	}

	public void p2pActiveFsService() {
		activeFspService();
	}

	public void p2pActiveFsServiceBlock() {
		activeFspServiceBlock();
	}

	public void p2pInactiveFspService(int inactive_mode) {
		inactiveFspService(inactive_mode);
	}

	public void p2pDestroy() {
		// Cleared before the native release so that exitP2P won't destroy the service a second
		// time.
		mIsServiceInit = false;
		releaseObrilorSercice();
	}

	public int p2pQueryTaskInfo(String list_task_info, boolean with_peer_info) {
		return queryTaskInfo(list_task_info, with_peer_info);
	}

	public int p2pQueryListTaskInfo() {
		return queryListTaskInfo();
	}

	public int p2pQueryTaskSimpleInfo(String list_task_info) {
		return queryTaskSimpleInfo(list_task_info);
	}

	public int p2pQueryNatType() {
		return queryNatType();
	}

	public int p2pQueryDownloadFlux() {
		return queryDownloadFlux();
	}

	public int p2pSetUploadRate(int rate) {
		return setGlobeParam(TransferConstants.SetGlobalParamType.MAX_UPLOAD_RATE.ordinal(), rate);
	}
	public int p2pSetDownloadRate(int rate) {
		return setGlobeParam(TransferConstants.SetGlobalParamType.MAX_DOWNLOAD_RATE.ordinal(), rate);
	}	
	
	/**
	 * Applies the same value to both directions and discards both results.
	 */
	public void p2pSetRate(int rate) {
		this.p2pSetUploadRate(rate);
		this.p2pSetDownloadRate(rate);
	}	

	public int p2pSetChangeIp(int local_ip) {
		return setGlobeParam(TransferConstants.SetGlobalParamType.LOCAL_IP.ordinal(), local_ip);
	}

	public int p2pSetGlobeParam(int param_code, int param_value) {
		return setGlobeParam(param_code, param_value);
	}

	public int p2pGetGlobeParam(int param_code) {
		return getGlobeParam(param_code);
	}

	public int p2pGetNetType() {
		return getNetType();
	}

	public int p2pSetNetType(int net_type) {
		// Returns -1 instead of throwing when the native symbol can't be linked.
		int ret = -1;
		try {
			ret = setNetType(net_type);
		} catch (UnsatisfiedLinkError e) {
		}
		return ret;
	}

	public int p2pSetMac(String macStr, int generate_by_phone) {
		return setMac(macStr, generate_by_phone);
	}

	public int p2pGetMac() {
		return getMac();
	}

	public int p2pGetUiVersion() {
		return getUiVersion();
	}

	public int p2pSetUiVersion(String version) {
		return setUiVersion(version);
	}

	public int p2pSetTaskPlayPos(String hashid, int sub_file_index, int play_pos) {
		return setTaskPlayPos(hashid, sub_file_index, play_pos);
	}

	public void p2pDisconnectFsService() {
		disconnectFsService();
	}

	public boolean p2pIsConnectFsService() {
		// The logged value and the returned value come from two separate native calls, so they can
		// differ if the connection changes in between.
		Log.d(TAG, "isconnect : " + isconnectFsService());
		return isconnectFsService();
	}

	public int p2pConnectFsService(String ip) {
		return connectFsService(ip);
	}

	public void p2pSetDownloadPosition(String hashid, int step, int pos) {
		if(hashid == null)
			return ;
		setDownloadPosition(hashid, step, pos);
	}

	public void p2pAddVirtualTask(String url, String file_save_path,
			int listen_port, int file_store_type, long what_ever) {
		addVirtualTask(url, file_save_path, listen_port, file_store_type,
				what_ever);
	}

	public void p2pAddHttpTask(String hash_id, String listen_port) {
		addHttpTask(hash_id, listen_port);
	}

	public void p2pReport(String url) {
		p2p_report(url);
	}

	/**
	 * Returns 0 without calling into native code.
	 */
	public int nativeGetNettype() {
		return 0;
	}

	public void startP2pQueryListTaskInfo() {
		this.p2pQueryListTaskInfo();
	}

	public int getEnumTaskNum() {
		return enumTaskNum;
	}

	/**
	 * Written from the event thread by CallBackManager's enum-task dispatch.
	 */
	public void setEnumTaskNum(int enumTaskNum) {
		this.enumTaskNum = enumTaskNum;
	}

	public void getDebugMsg(String key, int value) {
		get_debug_msg(key, value);
	}

	public void TestP2pDump(int key) {
		testDump(key);
	}

	// Native methods, implemented by the fsp2p native library.
	private native void native_init(String path, int arg2);

	private final native void native_setup(Object arg0);

	private native String unimplementedStringFromJNI();

	private native int initializeObrilorServiceWithMacIp(String mac, String ip, String path);

	private native int releaseObrilorSercice();

	private native int activeFspService();

	private native int activeFspServiceBlock();

	private native int inactiveFspService(int force);

	private native int queryTaskInfo(String list_task_info, boolean with_peer_info);

	private native int queryListTaskInfo();

	private native int queryTaskSimpleInfo(String list_task_info);

	private native int queryNatType();

	private native int queryDownloadFlux();

	private native int manageTask(String list_task_info, int cmd_code,
			int state_code, boolean redo);

	private native int setGlobeParam(int set_param_code, int param_value);

	private native int getGlobeParam(int get_param_code);

	private native void disconnectFsService();

	private native int connectFsService(String ip);

	private native boolean isconnectFsService();

	public native int addBootTask(String url, int play_serial);

	private native int setDownloadPosition(String url, int second, int byte_pos);

	private native void p2p_report(String url);

	private native void addVirtualTask(String url, String file_save_path, int listen_port,
			int file_store_type, long what_ever);

	private native void addHttpTask(String hash_id, String port);

	private native int getNetType();

	private native int setNetType(int new_net_type);

	private native int setMac(String mac, int generate_by_phone);

	private native int getMac();

	private native int getUiVersion();

	private native int setUiVersion(String url);

	private native int setTaskPlayPos(String hashid, int sub_file_index, int play_pos);

	private native int setTaskPlayState(int playing, String what_ever);

	private native int addMovieTask(String video_save_path, String url,
			String play_url_file_save_path, boolean isCopyRightVideo);

	private native int addMovieTaskNonblock(String video_save_path, String url,
			String play_url_file_save_path, boolean isCopyRightVideo);

	private native int addSubTvTask(int subscription_num, String video_save_path,
			String url, String play_url_file_save_path, String father_hash_id,
			String son_hash_id, String son_file_name, boolean is_copyright);

	private native int deleleTask(String p2p_delete_param, boolean with_res_file);

	private native int get_debug_msg(String key, int type);

	private native void testDump(int key);

}
