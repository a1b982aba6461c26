/*
 * Implements the FSDas data access calls over the shared FSHttpClient: each call checks its URL
 * and handler, starts an asynchronous request and returns the URL at once. The answer comes back
 * through DasHttpHandler on a worker thread. It parses the JSON body with Gson into the request's
 * entity class, turns a non-"200" retcode into a failure and, with the cache enabled, saves the
 * raw body under the full URL. When the HTTP request fails and the cache is on, the last saved
 * body for that URL is parsed and delivered as a success instead. FSHandler then moves each result
 * to the caller's looper.
 */
package com.obrilor.video.das;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.obrilor.http.FSHttp;
import com.obrilor.http.FSHttpHandler;
import com.obrilor.http.FSHttpParams;
import com.obrilor.http.FSHttpRequest;
import com.obrilor.http.FSHttpResponse;
import com.obrilor.video.cache.FSCache;
import com.obrilor.video.entity.FSBaseEntity;
import com.obrilor.video.exception.FSDasException;
import com.obrilor.video.logger.FSLogcat;

import java.util.ArrayList;
import java.util.List;

/**
 * Requests the vendor's JSON APIs and maps the answers by field name onto the entity classes.
 */
public class FSDasImpl extends FSDas {
	private static final String TAG = "FSDasImpl";
	/**
	 * Compared as a string, so a retcode must be exactly "200"; "0200" fails.
	 */
	private static final String RETCODE_OK = "200";

	private final Gson gson = new Gson();
	/**
	 * Volatile because enableCache and disableCache run on caller threads while the worker threads
	 * read the flag.
	 */
	private volatile boolean cacheEnabled = false;

	@Override
	public void init(Context context) {
	}

	@Override
	public String get(FSDasReq req, FSHttpParams params, FSHandler handler) throws FSDasException {
		return get(req, params, handler, false);
	}

	/**
	 * canceled is kept for callers; no request here can be canceled.
	 */
	@Override
	public String get(FSDasReq req, FSHttpParams params, FSHandler handler, boolean canceled)
			throws FSDasException {
		String url = req.getPath();
		String query = params == null ? "" : params.encode();
		if (query.length() > 0) {
			// Always starts the query with "?", unlike FSHttpClient's own GET, which checks for an
			// existing query.
			url += "?" + query;
		}
		// The full URL with its query also serves as the cache key.
		return get(url, req.getEntityClass(), req.getMaxRetryCount(), handler, canceled);
	}

	@Override
	public String get(String uri, Class<?> clazz, FSHandler handler) throws FSDasException {
		return get(uri, clazz, 1, handler);
	}

	@Override
	public String get(String uri, Class<?> clazz, int maxRetryCount, FSHandler handler)
			throws FSDasException {
		return get(uri, clazz, maxRetryCount, handler, false);
	}

	@Override
	public String get(String uri, Class<?> clazz, int maxRetryCount, FSHandler handler,
			boolean canceled) throws FSDasException {
		// Rejects an empty URL or null handler by throwing before any request starts.
		check(uri, handler);
		FSHttp.defaultHttpClient().get(uri, null, maxRetryCount, new DasHttpHandler(clazz, handler));
		// The return value is only the requested URL; the result arrives later through handler.
		return uri;
	}

	@Override
	public String post(FSDasReq req, FSHttpParams params, FSHandler handler) throws FSDasException {
		// The form travels in the body, so the cache key is the bare path.
		check(req.getPath(), handler);
		FSHttp.defaultHttpClient().post(req.getPath(), params, req.getMaxRetryCount(),
				new DasHttpHandler(req.getEntityClass(), handler));
		return req.getPath();
	}

	@Override
	public void enableCache() {
		cacheEnabled = true;
	}

	@Override
	public void disableCache() {
		cacheEnabled = false;
	}

	private static void check(String url, FSHandler handler) throws FSDasException {
		if (url == null || url.length() == 0 || handler == null) {
			throw new FSDasException("invalid request: " + url);
		}
	}

	/**
	 * A top-level array gives a List of clazz, an object one instance.
	 */
	private Object parse(String body, Class<?> clazz) {
		// Any JSON error throws here and is caught by the caller, which reports it as a failure.
		JsonElement json = JsonParser.parseString(body);
		// Each array element is mapped on its own, so a List result holds instances of clazz.
		if (json.isJsonArray()) {
			List<Object> list = new ArrayList<Object>();
			for (JsonElement element : json.getAsJsonArray()) {
				list.add(gson.fromJson(element, clazz));
			}
			return list;
		}
		return gson.fromJson(json, clazz);
	}

	private class DasHttpHandler extends FSHttpHandler {
		private final Class<?> clazz;
		private final FSHandler handler;

		DasHttpHandler(Class<?> clazz, FSHandler handler) {
			this.clazz = clazz;
			this.handler = handler;
		}

		@Override
		public void onSuccess(FSHttpRequest req, FSHttpResponse resp) {
			String url = req.getUrlString();
			Object entity;
			try {
				// Unparsable JSON gives code -1 and is not answered from the cache.
				entity = parse(resp.getContent(), clazz);
			} catch (Exception e) {
				handler.notifyFailed(new FSHandler.EResp(-1, "parse failed: " + e.getMessage(), url));
				return;
			}
			// Only an object result can carry a retcode; a List is never checked.
			if (entity instanceof FSBaseEntity
					&& !RETCODE_OK.equals(((FSBaseEntity) entity).getRetcode())) {
				FSBaseEntity base = (FSBaseEntity) entity;
				// A numeric retcode becomes the error code, e.g. "404" gives 404, while anything
				// non-numeric gives -1.
				handler.notifyFailed(new FSHandler.EResp(toCode(base.getRetcode()),
						base.getRetmsg(), url));
				return;
			}
			// Only bodies that parsed and passed the retcode check are saved, and a failed save is
			// only logged.
			if (cacheEnabled) {
				try {
					FSCache.getInstance().put(url, resp.getContent());
				} catch (Exception e) {
					FSLogcat.e(TAG, "cache " + url + " failed: " + e.getMessage());
				}
			}
			handler.notifySuccess(new FSHandler.SResp(entity, url, resp.getTimeUsed()));
		}

		@Override
		public void onFailed(FSHttpRequest req, FSHttpResponse resp) {
			// A cached body, when found and parsable, replaces the failure.
			if (!fromCache(req)) {
				handler.notifyFailed(new FSHandler.EResp(resp.getCode(), resp.getMsg(),
						req.getUrlString()));
			}
		}

		@Override
		public void onError(FSHttpRequest req, String errMsg) {
			if (!fromCache(req)) {
				handler.notifyFailed(new FSHandler.EResp(-1, errMsg, req.getUrlString()));
			}
		}

		@Override
		public void onRetry(FSHttpRequest req, String reason) {
			// Retries are only logged; the caller hears about the final try only.
			FSLogcat.d(TAG, "retry " + req.getUrlString() + ": " + reason);
		}

		/**
		 * With the cache enabled, answers a failed request with the body kept for its URL.
		 */
		private boolean fromCache(FSHttpRequest req) {
			// With the cache disabled, nothing is read and every failure reaches the caller.
			String body = cacheEnabled ? FSCache.getInstance().get(req.getUrlString()) : null;
			if (body == null) {
				return false;
			}
			try {
				// A cached answer reports 0 as its time used.
				handler.notifySuccess(new FSHandler.SResp(parse(body, clazz), req.getUrlString(), 0));
				return true;
			} catch (Exception e) {
				// A cached body that no longer parses leaves the failure to be reported as usual.
				return false;
			}
		}
	}

	/**
	 * Used only for the retcode of an object answer.
	 */
	private static int toCode(String retcode) {
		try {
			return Integer.parseInt(retcode);
		} catch (Exception e) {
			return -1;
		}
	}
}
