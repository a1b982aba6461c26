/*
 * Moves native events onto a single consumer thread. addEvent puts each event on a queue, and the
 * thread started by init takes events in arrival order and hands each one to the matching
 * CallBackManager dispatch method.
 */
package com.obrilor.video.mobile.p2p;

import com.obrilor.video.mobile.manage.TransferConstants;

import java.util.concurrent.LinkedBlockingQueue;

public class NativeEventHandler {

	public static class NativeEvent {
		int cmdID = -1;
		int arg1;
		int arg2;
		Object obj;

		public NativeEvent(int cmdID, int arg1, int arg2, Object obj) {
			this.cmdID = cmdID;
			this.arg1 = arg1;
			this.arg2 = arg2;
			this.obj = obj;
		}
	}

	LinkedBlockingQueue<NativeEvent> mEvents = new LinkedBlockingQueue<NativeEvent>();

	void init() {
		new EventHandleThread().start();
	}

	/**
	 * The queue uses its default capacity, so put effectively never blocks the posting thread. An
	 * interrupt during put drops the event.
	 */
	void addEvent(NativeEvent event) {
		try {
			mEvents.put(event);
		} catch (Exception ex) {
		}
	}

	public class EventHandleThread extends Thread {

		@Override
		public void run() {
			// Runs for the life of the process. Any exception from a listener or cast is caught,
			// so one bad event doesn't stop the loop, and unknown cmdIDs are ignored.
			while (true) {
				try {
					NativeEvent event = mEvents.take();
					CallBackManager manager = CallBackManager.getInstance();
					switch (event.cmdID) {
					case TransferConstants.HELLO_RESP:
						manager.helloCallback(event.arg1);
						break;
					case TransferConstants.QUERY_TASKINFO_RESP:
						manager.getTaskInfoCallBack(event.arg1, event.obj);
						break;
					case TransferConstants.ENUM_TASK_RESP:
						manager.getTaskEnumInfoCallBack(event.arg1, event.arg2, event.obj);
						break;
					case TransferConstants.GETGLOBAL_PARAM_RESP:
						manager.getGlobleParamCallBack(event.arg1, event.arg2);
						break;
					case TransferConstants.QUERY_NAT_TYEP_RESP:
						manager.getNatTypeCallBack(event.arg1);
						break;
					case TransferConstants.QUERY_DOWNLOAD_FLUX_RESP:
						manager.getDownloadFluxCallBack(event.arg1);
						break;
					case TransferConstants.QUERY_TASK_SIMPLE_INFO_RESP:
						manager.getTaskSimpleInfoCallBack(event.arg1, event.arg2, event.obj);
						break;
					case TransferConstants.QUERY_DEBUG_MESSAGE_RESP:
						manager.getDebugMsgCallback(event.arg1, event.obj);
						break;
					case TransferConstants.ADD_VIRTUAL_TASK_RESP: {
						manager.addVirtualTaskCallback(event.arg1, (String) event.obj);
					}

						break;
					case TransferConstants.ADD_HTTP_TASK_RESP: {
						// For HTTP tasks, arg2 carries the port and obj carries the task id.
						manager.addHttpTaskCallback(event.arg1, (String) event.obj, event.arg2);
					}
						break;
					}
				} catch (Exception e) {
				}
			}
		}
	}
}
