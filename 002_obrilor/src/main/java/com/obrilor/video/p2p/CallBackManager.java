/*
 * Receives native events and routes them onward. Hello, add-task and global-parameter replies each
 * go to one optional listener. Enumeration replies update FSP2P's task count and list. Task-info
 * and error strings are split into key/value pairs in P2PUtils maps. The single instance keeps the
 * first context passed in, and error reports reach a weakly held listener only when the code
 * equals invalidUrlCode.
 */
package com.obrilor.video.p2p;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CallBackManager {
	private static String TAG = "CallBackManager";
	private static CallBackManager mInstance = null;
	private Context mContext;
	private OnHelloCallbackListener mOnHelloCallbackListener;
	private OnAddTaskCallbackLinstener mOnAddTaskCallbackLinstener;
	private OnGetGlobleParamCallbackLinstener mOnGetGlobleParamCallbackLinstener;
	/**
	 * Held weakly, so this manager does not keep the listener alive; once it is collected,
	 * notifyErrorCallBack stops reporting to it.
	 */
	private WeakReference<PostP2PEventListener> mPostP2PEventListenerRef = null;
	private final String invalidUrlCode = "401";

	/**
	 * The context from the first call is kept; later calls return the same instance and ignore
	 * their argument.
	 */
	public static CallBackManager getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new CallBackManager(context);
		}
		return mInstance;
	}

	private CallBackManager(Context context) {
		this.mContext = context;
	}

	/**
	 * Say hello callback
	 */
	public void setOnHelloCallbackListener(OnHelloCallbackListener l) {
		mOnHelloCallbackListener = l;
	}

	/**
	 * Each listener setter replaces the previous listener; with none set, the event is dropped.
	 */
	public void helloCallback(int arg) {
		if (mOnHelloCallbackListener != null) {
			mOnHelloCallbackListener.helloCallback(arg);
		}
	}

	/**
	 * Add Task callback
	 */
	public void setOnAddTaskCallbackLinstener(OnAddTaskCallbackLinstener l) {
		mOnAddTaskCallbackLinstener = l;
	}

	public void addTaskCallback(int errorCode, String hash) {
		if (mOnAddTaskCallbackLinstener != null) {
			mOnAddTaskCallbackLinstener.addTaskCallback(errorCode, hash);
		}
	}

	/**
	 * A null argument is ignored, so the previously registered listener stays in place.
	 */
	public void setPostEventListener(PostP2PEventListener l) {
		if (l != null) {
			mPostP2PEventListenerRef = new WeakReference<PostP2PEventListener>(
					l);
		}
	}

	/**
	 * Get task enum info callback
	 */
	public void getTaskEnumInfoCallBack(int arg1, int arg2, Object obj) {
		// The count in arg2 is stored before the enumeration flag is set at the end, so FSP2P's
		// polling thread sees the count once it sees the flag; a nonnegative count also lets
		// postCmd and mpReport run directly. arg1 is not used.
		FSP2P.getInstance(mContext).setEnumTaskNum(arg2);
		LogUtil.i(TAG, "getTaskEnumInfoCallBack=" + arg2);
		// The list is replaced only when obj is an ArrayList; otherwise the previous list stays.
		if (obj != null && obj instanceof ArrayList<?>) {
			@SuppressWarnings("unchecked")
			ArrayList<P2PTaskEnumInfo> p2pTaskEnumInfos = (ArrayList<P2PTaskEnumInfo>) obj;
			LogUtil.i(TAG, "getTaskEnumInfoCallBack");
			FSP2P.getInstance(mContext).setmP2pTaskEnumInfos(p2pTaskEnumInfos);
		}
		P2PUtils.setEnumTaskBacked(true);
	}

	public void getTaskInfoCallBack(String info) {
		// info alternates keys and values separated by '|': "a|1|b|2" stores a=1 and b=2. The loop
		// consumes two tokens per step, so a trailing unpaired token is ignored, and repeated keys
		// overwrite earlier values.
		String[] keyAndValue = info.split("\\|");
		for (int i = 0; i < keyAndValue.length - 1;) {
			String key = keyAndValue[i++];
			String value = keyAndValue[i++];
			P2PUtils.taskInfoMap.put(key, value);
			LogUtil.i(TAG, "getTaskInfoCallBack, " + key + ":"
					+ P2PUtils.taskInfoMap.get(key));
		}

	}

	public void notifyErrorCallBack(String info) {
		String[] keyAndValue = info.split("\\|");
		for (int i = 0; i < keyAndValue.length - 1;) {
			String key = keyAndValue[i++];
			String value = keyAndValue[i++];
			P2PUtils.errorInfoMap.put(key, value);
			LogUtil.i(TAG, "notifyErrorCallBack, " + key + ":"
					+ P2PUtils.errorInfoMap.get(key));
		}
		PostP2PEventListener postP2P = null;
		if (mPostP2PEventListenerRef != null) {
			postP2P = mPostP2PEventListenerRef.get();
		}

		// After merging, the stored hash and error entries are read; if either is missing or
		// empty, nothing is reported.
		if (postP2P != null && P2PUtils.errorInfoMap.size() > 0) {
			String hashid = P2PUtils.errorInfoMap.get("hash");
			String errorInfo = P2PUtils.errorInfoMap.get("error");
			if (errorInfo == null || hashid == null || errorInfo.isEmpty() || hashid.isEmpty()) {
				return;
			}
			String what = null;
			String errorCode = null;
			// The error is split on '_' into what and code: "3_401" gives what=3 and code 401;
			// "401" gives what="" and code 401; "401_" splits to one token, so both stay null and
			// the check below never matches.
			if (errorInfo.contains("_")) {
				String[] errors = errorInfo.split("_");
				if (errors.length >= 2) {
					what = errors[0];
					errorCode = errors[1];
				}
			} else {
				what = "";
				errorCode = errorInfo;
			}
			LogUtil.i(TAG, "hashid=" + hashid + ",what=" + what + ",errorCode="
					+ errorCode);
			// Only a code equal to invalidUrlCode reaches the listener; other codes are only
			// logged.
			if (invalidUrlCode.equals(errorCode)) {
				postP2P.onError(hashid, what, errorCode);

			}
		}

	}

	/**
	 * Get global params callback
	 */
	public void setOnGetGlobleParamCallbackLinstener(
			OnGetGlobleParamCallbackLinstener l) {
		mOnGetGlobleParamCallbackLinstener = l;
	}

	public void getGlobleParamCallback(int arg1, int arg2) {
		if (mOnGetGlobleParamCallbackLinstener != null) {
			mOnGetGlobleParamCallbackLinstener.getGlobleParamCallback(arg1,
					arg2);
		}
	}

	public interface OnHelloCallbackListener {
		int helloCallback(int errorCode);
	}

	public interface OnGetTaskEnumInfoCallbackLinstener {
		int getTaskEnumInfo(ArrayList<P2PTaskEnumInfo> p2pTaskEnumInfos);
	}

	public interface OnAddTaskCallbackLinstener {
		int addTaskCallback(int errorCode, String hash);
	}

	public interface OnGetGlobleParamCallbackLinstener {
		void getGlobleParamCallback(int params, int value);
	}
}
