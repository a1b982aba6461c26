/*
 * Routes native P2P responses to app listeners: it keeps at most one listener per response kind,
 * and each setter replaces any earlier one. NativeEventHandler's worker thread calls the matching
 * dispatch method for each queued event, and every dispatch method discards the listener's int
 * result. Some dispatches skip the call when no listener is set, but the task-info, download-flux
 * and error-code paths call their listeners unconditionally, so those listeners must be set before
 * such responses arrive. The enum-task dispatch also writes the task count back into FSP2P, and
 * that count is what makes FSP2P.isServiceOk turn true.
 */
package com.obrilor.video.mobile.p2p;

import java.util.ArrayList;

public class CallBackManager {

	public interface OnHelloCallbackListener {
		int helloCallback(int error_code);
	}

	private OnHelloCallbackListener mOnHelloCallbackListener;

	public interface OnCreateBootTaskCallbackListener {
		int createBootTaskCallback(String playlist,String file_save_path,int play_serial);
	}

	public interface OnAddTaskCallbackLinstener {
		int addTaskCallback(int error_code);
	}

	public interface OnGetTaskInfoCallbackLinstener {
		int getListTaskInfo(ArrayList<P2PTaskInfo> list_task_info);
	}

	private OnGetTaskInfoCallbackLinstener mOnGetTaskInfoCallbackLinstener;

	private OnGetTaskEnumInfoCallbackLinstener mOnGetTaskEnumInfoCallbackLinstener;

	public interface OnGetTaskEnumInfoCallbackLinstener {
		int getTaskEnumInfo(ArrayList<P2PTaskEnumInfo> list_enum_info);
	}

	private OnGetNatTypeCallbackLinstener mOnGetNatTypeCallbackLinstener;

	public interface OnGetNatTypeCallbackLinstener {
		int getNatType(int nat_type);
	}

	private OnGetDownloadFluxCallbackLinstener mOnGetDownloadFluxCallbackLinstener;

	public interface OnGetDownloadFluxCallbackLinstener {
		int getDownloadFlux(int download_flux);
	}

	private OnGetErrorCodeLinstener mOnGetErrorCodeLinstener;

	public interface OnGetErrorCodeLinstener {
		int getErrorCode(int error_code);
	}

	private OnAddVirtualTaskCallbakListener mOnAddVirtualTaskCallbakListener;

	public interface OnAddVirtualTaskCallbakListener {
		int addVirtualTaskCallback(int error_code, String task_id);
	}

	private OnAddHttpTaskCallbakListener mOnAddHttpTaskCallbakListener;

	public interface OnAddHttpTaskCallbakListener {
		int addHttpTaskCallback(int error_code, String task_id, int port);
	}

	private OnGetTaskSimpleInfoCallbackLinstener mOnGetTaskSimpleInfoCallbackLinstener;

	public interface OnGetTaskSimpleInfoCallbackLinstener {
		int getTaskSimpleInfo(ArrayList<P2PTaskSimpleInfo> list_simple_info);
	}

	private OnGetGlobleParamCallbackLinstener mOnGetGlobleParamCallbackLinstener;

	public interface OnGetGlobleParamCallbackLinstener {
		int getGlobleParamCallback(int param_type, int param_value);
	}

	private OnGetDebugLogCallbackLinstener mOnGetDebugLogCallbackLinstener;

	public interface OnGetDebugLogCallbackLinstener {
		int getDebugLog(int cmdID, String infomsg);
	}

	private static CallBackManager mInstance;

	/**
	 * Lazily creates the single shared instance on the first call. The constructor is private, so
	 * every caller and the event thread share the same set of listeners.
	 */
	public static CallBackManager getInstance() {
		if (mInstance == null) {
			mInstance = new CallBackManager();
		}
		return mInstance;
	}

	private CallBackManager() {
	}

	public void setOnHelloCallbackListener(OnHelloCallbackListener listener) {
		mOnHelloCallbackListener = listener;
	}

	/**
	 * Invoked for the hello response. FSP2P.init installs the listener here that marks the service
	 * as started.
	 */
	public void helloCallback(int error_code) {
		if (mOnHelloCallbackListener != null) {
			mOnHelloCallbackListener.helloCallback(error_code);
		}
	}

	public void setOnGetTaskInfoCallbackLinstener(
			OnGetTaskInfoCallbackLinstener listener) {
		mOnGetTaskInfoCallbackLinstener = listener;
	}

	/**
	 * An error_code of 1 is first reported to the error-code listener, and the list is still
	 * delivered afterwards if object_list is an ArrayList. Anything else, including null, is
	 * dropped. The cast is unchecked, so element types are only checked when the listener reads
	 * them. If no listener is set, the call throws and the event thread's catch drops the event.
	 */
	public void getTaskInfoCallBack(int error_code, Object object_list) {
		if (1 == error_code) {
			mOnGetErrorCodeLinstener.getErrorCode(error_code);
		}
		if (object_list != null && object_list instanceof ArrayList) {
			@SuppressWarnings({ "unchecked" })
			ArrayList<P2PTaskInfo> list_task_info = (ArrayList<P2PTaskInfo>) object_list;
			mOnGetTaskInfoCallbackLinstener.getListTaskInfo(list_task_info);
		}
	}

	public void setOnGetTaskEnumInfoCallbackLinstener(
			OnGetTaskEnumInfoCallbackLinstener mOnGetTaskEnumInfoCallbackLinstener) {
		this.mOnGetTaskEnumInfoCallbackLinstener = mOnGetTaskEnumInfoCallbackLinstener;
	}

	/**
	 * Stores task_index as FSP2P's enum task count before any listener is called, even for error
	 * code 1. For example, an index of 3 makes isServiceOk return true, while -1 keeps it false.
	 * object_list is cast without a type check, so a non-list throws ClassCastException, while
	 * null reaches the listener as null.
	 */
	public void getTaskEnumInfoCallBack(int error_code, int task_index,
			Object object_list) {
		if (1 == error_code) {
			mOnGetErrorCodeLinstener.getErrorCode(error_code);
		}
		FSP2P.getInstance().setEnumTaskNum(task_index);
		ArrayList<P2PTaskEnumInfo> list_pep_task = (ArrayList<P2PTaskEnumInfo>) object_list;
		if (mOnGetTaskEnumInfoCallbackLinstener != null) {
			mOnGetTaskEnumInfoCallbackLinstener.getTaskEnumInfo(list_pep_task);
		}
	}

	public void setOnGetTaskSimpleInfoCallbackLinstener(
			OnGetTaskSimpleInfoCallbackLinstener mOnGetTaskSimpleInfoCallbackLinstener) {
		this.mOnGetTaskSimpleInfoCallbackLinstener = mOnGetTaskSimpleInfoCallbackLinstener;
	}

	public void setOnGetDebugMsgCallbackLinstener(
			OnGetDebugLogCallbackLinstener mOnGetDebuglogCallbackLinstener) {
		this.mOnGetDebugLogCallbackLinstener = mOnGetDebuglogCallbackLinstener;
	}

	/**
	 * Follows the same error-code rule as the other task queries. task_index is not used here, and
	 * a null object_list reaches the listener as null.
	 */
	public void getTaskSimpleInfoCallBack(int error_code, int task_index,
			Object object_list) {
		if (1 == error_code) {
			mOnGetErrorCodeLinstener.getErrorCode(error_code);
		}
		ArrayList<P2PTaskSimpleInfo> list_pep_simple_task = (ArrayList<P2PTaskSimpleInfo>) object_list;
		if (mOnGetTaskSimpleInfoCallbackLinstener != null) {
			mOnGetTaskSimpleInfoCallbackLinstener
					.getTaskSimpleInfo(list_pep_simple_task);
		}
	}

	public void setOnGetGlobleParamCallbackLinstener(
			OnGetGlobleParamCallbackLinstener mOnGetGlobleParamCallbackLinstener) {
		this.mOnGetGlobleParamCallbackLinstener = mOnGetGlobleParamCallbackLinstener;
	}

	public void getGlobleParamCallBack(int param_type, int param_value) {
		if (mOnGetGlobleParamCallbackLinstener != null) {
			mOnGetGlobleParamCallbackLinstener.getGlobleParamCallback(
					param_type, param_value);
		}
	}

	public void setOnGetNatTypeCallbackListerner(
			OnGetNatTypeCallbackLinstener listener) {
		mOnGetNatTypeCallbackLinstener = listener;
	}

	public void getNatTypeCallBack(int nat_type) {
		if (mOnGetNatTypeCallbackLinstener != null) {
			mOnGetNatTypeCallbackLinstener.getNatType(nat_type);
		}
	}

	public void setOnGetDownloadFluxCallbackListerner(
			OnGetDownloadFluxCallbackLinstener listener) {
		mOnGetDownloadFluxCallbackLinstener = listener;
	}

	/**
	 * Calls the flux listener unconditionally, so it must be set before a download-flux response
	 * is dispatched.
	 */
	public void getDownloadFluxCallBack(int flux) {
		mOnGetDownloadFluxCallbackLinstener.getDownloadFlux(flux);
	}

	public void setGetErrorCodeLinstener(OnGetErrorCodeLinstener listener) {
		mOnGetErrorCodeLinstener = listener;
	}

	public void setAddVirtualTaskCallbackListener(
			OnAddVirtualTaskCallbakListener listener) {
		mOnAddVirtualTaskCallbakListener = listener;
	}

	public void setAddHttpTaskCallbackListener(
			OnAddHttpTaskCallbakListener listener) {
		mOnAddHttpTaskCallbakListener = listener;
	}

	public void addVirtualTaskCallback(int error, String task_id) {
		if (mOnAddVirtualTaskCallbakListener != null) {
			mOnAddVirtualTaskCallbakListener.addVirtualTaskCallback(error,
					task_id);
		}
	}

	public void addHttpTaskCallback(int error, String task_id, int port) {
		if (mOnAddHttpTaskCallbakListener != null) {
			mOnAddHttpTaskCallbakListener
					.addHttpTaskCallback(error, task_id, port);
		}
	}

	/**
	 * The first argument is forwarded as the listener's cmdID. msg must be a String or null,
	 * otherwise the cast throws.
	 */
	public void getDebugMsgCallback(int error, Object msg) {
		if (mOnGetDebugLogCallbackLinstener != null) {
			mOnGetDebugLogCallbackLinstener.getDebugLog(error, (String) msg);
		}
	}
}
