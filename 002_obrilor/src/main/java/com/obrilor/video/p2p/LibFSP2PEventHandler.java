/*
 * Runs on the looper it is given, which FSP2P sets to the main looper. Each native event code
 * posted by FSP2P.postEventFromNative goes to the matching CallBackManager method, with arg1, arg2
 * and obj passed through. Codes without a case are only logged.
 */
package com.obrilor.video.p2p;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class LibFSP2PEventHandler extends Handler 
{
	private static final String TAG = "LibFSP2PEventHandler";
	private Context mContext;

	public LibFSP2PEventHandler(Context context, Looper looper) 
	{
		super(looper);
		this.mContext = context;
	}

	@Override
	public void handleMessage(Message msg) 
	{
		// Looked up for each message; the singleton keeps the context from its first creation.
		CallBackManager callbackManager = CallBackManager.getInstance(mContext);

		switch (msg.what) 
		{
		case Constants.HELLO_RESP:
			LogUtil.e(TAG, "HELLO_RESP");
			callbackManager.helloCallback(msg.arg1);
			break;
		case Constants.ENUM_TASK_RESP:
			LogUtil.e(TAG, "ENUM_TASK_RESP");
			callbackManager
					.getTaskEnumInfoCallBack(msg.arg1, msg.arg2, msg.obj);
			break;
		case Constants.ADD_TASK_RESP:
			LogUtil.e(TAG, "ADD_TASK_RESP, err=" + msg.arg1);
			// obj is cast to String for add-task, task-info and error events, so any other type
			// throws here.
			callbackManager.addTaskCallback(msg.arg1, (String) msg.obj);
			break;
		case Constants.GET_GLOBAL_PARAM_RESP:
			LogUtil.e(TAG, "GET_GLOBAL_PARAM_RESP, value=" + msg.arg2);
			callbackManager.getGlobleParamCallback(msg.arg1, msg.arg2);
			break;
		case Constants.TASK_INFO_RESP:
			LogUtil.e(TAG, "TASK_INFO_RESP");
			callbackManager.getTaskInfoCallBack((String)msg.obj);
			break;
		case Constants.NOTIFY_ERROR_RESP:
			LogUtil.e(TAG, "NOTIFY_ERROR_RESP");
			callbackManager.notifyErrorCallBack((String)msg.obj);
			break;
		default:
			LogUtil.e(TAG, "msg is not handled, type=" + msg.what);
			break;
		}
	}
}
