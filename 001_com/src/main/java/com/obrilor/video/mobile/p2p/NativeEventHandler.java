package com.obrilor.video.mobile.p2p;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Delivers native events to CallBackManager on a background thread, in the order they were queued.
 */
public class NativeEventHander {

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

	/**
	 * Unbounded queue, so put() does not block the native posting thread.
	 */
	LinkedBlockingQueue<NativeEvent> mEvents = new LinkedBlockingQueue<NativeEvent>();

	/**
	 * Each call starts another consumer thread. With more than one, events could be handled out of
	 * order.
	 */
	void init() {
		new EventHandleThread().start();
	}

	void addEvent(NativeEvent event) {
		try {
			mEvents.put(event);
		} catch (Exception ex) {
		}
	}

	public class EventHandleThread extends Thread {

		@Override
		public void run() {
			while (true) {
				try {
					NativeEvent event = mEvents.take();
					CallBackManager manager = CallBackManager.getIntance();
					// Unknown command ids are ignored. Exceptions from listeners are swallowed so
					// the loop keeps running.
					switch (event.cmdID) {
					case 513:
						manager.helloCallback(event.arg1);
						break;
					case 516:
						manager.getTaskInfoCallBack(event.arg1, event.obj);
						break;
					case 521:
						manager.getTaskEnumInfoCallBack(event.arg1, event.arg2, event.obj);
						break;
					case 522:
						manager.getGlobleParamCallBack(event.arg1, event.arg2);
						break;
					case 530:
						manager.getNateTypeCallBack(event.arg1);
						break;
					case 531:
						manager.getDownloadFluxCallBack(event.arg1);
						break;
					case 544:
						manager.getTaskSimpleInfoCallBack(event.arg1, event.arg2, event.obj);
						break;
					case 888:
						manager.getDebugMsgCallback(event.arg1, event.obj);
						break;
					case 534: {
						manager.addAirtualTaskCallback(event.arg1, (String) event.obj);
					}

						break;
					case 543: {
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
