package com.obrilor.http;

/**
 * Callbacks of a request, on the client's worker thread: exactly one of onSuccess (2xx),
 * onFailed (non-2xx) or onError (no answer) ends it; onRetry comes before each further try.
 */
public abstract class FSHttpHandler {
	protected Object obj = null;

	public FSHttpHandler() {
	}

	public FSHttpHandler(Object obj) {
		this.obj = obj;
	}

	public abstract void onSuccess(FSHttpRequest req, FSHttpResponse resp);

	public abstract void onFailed(FSHttpRequest req, FSHttpResponse resp);

	public abstract void onError(FSHttpRequest req, String errMsg);

	public abstract void onRetry(FSHttpRequest req, String reason);
}
