package com.obrilor.video.das;

import android.os.Handler;
import android.os.Looper;

/**
 * Callbacks of a data access request. They run on the given looper, else on the looper of the
 * thread that made the handler; a thread without one gets them on the request's worker thread.
 */
public abstract class FSHandler {
	protected Object obj = null;

	private final Handler handler;

	public FSHandler() {
		this(null, null);
	}

	public FSHandler(Object obj) {
		this(obj, null);
	}

	public FSHandler(Object obj, Looper looper) {
		this.obj = obj;
		if (looper == null) {
			looper = Looper.myLooper();
		}
		handler = looper == null ? null : new Handler(looper);
	}

	public abstract void onSuccess(SResp sresp);

	public abstract void onFailed(EResp eresp);

	void notifySuccess(final SResp sresp) {
		post(new Runnable() {
			public void run() {
				onSuccess(sresp);
			}
		});
	}

	void notifyFailed(final EResp eresp) {
		post(new Runnable() {
			public void run() {
				onFailed(eresp);
			}
		});
	}

	private void post(Runnable callback) {
		if (handler != null) {
			handler.post(callback);
		} else {
			callback.run();
		}
	}

	public static class SResp {
		private final Object entity;
		private final String url;
		private final long timeUsed;

		SResp(Object entity, String url, long timeUsed) {
			this.entity = entity;
			this.url = url;
			this.timeUsed = timeUsed;
		}

		/**
		 * The parsed answer: an instance of the entity class, or a List of them for an array.
		 */
		public Object getEntity() {
			return entity;
		}

		public String getUrl() {
			return url;
		}

		public long getTimeUsed() {
			return timeUsed;
		}
	}

	public static class EResp {
		private final int errCode;
		private final String errMsg;
		private final String url;

		EResp(int errCode, String errMsg, String url) {
			this.errCode = errCode;
			this.errMsg = errMsg;
			this.url = url;
		}

		/**
		 * The HTTP status, the answer's retcode, or -1 when there was no usable answer.
		 */
		public int getErrCode() {
			return errCode;
		}

		public String getErrMsg() {
			return errMsg;
		}

		public String getUrl() {
			return url;
		}
	}
}
