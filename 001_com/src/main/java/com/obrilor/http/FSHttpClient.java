/*
 * Runs HTTP GET, form POST and file downloads on a small pool of worker threads and reports each
 * outcome through an FSHttpHandler. Each public method builds the full URL or form body, then
 * submit queues a task. That task loops over tries: each try is one blocking execute call,
 * retrying while the answer is not 2xx and the try count is below the limit. Only the final try
 * reaches onSuccess, onFailed or onError; every earlier try reaches onRetry. Requests share
 * nothing but the pool, so at most four run at once and the rest wait in its queue.
 */
package com.obrilor.http;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Asynchronous HTTP over HttpURLConnection (so the JVM's proxy settings and the default cookie
 * handler apply). Each request runs on the client's worker threads.
 */
public class FSHttpClient {
	/**
	 * Timeouts in milliseconds: 10 s to connect, then 20 s for each read.
	 */
	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 20000;
	private static final int THREADS = 4;

	/**
	 * Daemon threads do not keep the process alive while they are idle or busy.
	 */
	private final ExecutorService executor = Executors.newFixedThreadPool(THREADS, r -> {
		Thread thread = new Thread(r, "FSHttpClient");
		thread.setDaemon(true);
		return thread;
	});

	FSHttpClient() {
	}

	/**
	 * Downloads url to dir/fileName (appending when append is set); a failed download leaves no
	 * file.
	 */
	public void get(String url, String dir, String fileName, boolean append, FSHttpHandler handler) {
		File file = new File(dir, fileName);
		// A download gets a single try; a null form makes execute send a GET.
		submit(new FSHttpRequest(url), null, 1, file, append, handler);
	}

	/**
	 * Gets url with params as its query, trying up to maxRetryCount times.
	 */
	public void get(String url, FSHttpParams params, int maxRetryCount, FSHttpHandler handler) {
		// A null params or one that encodes to nothing leaves url unchanged.
		String query = params == null ? "" : params.encode();
		if (query.length() > 0) {
			// Joins with "&" when url already has a query, e.g. "a?x=1" plus "y=2" gives
			// "a?x=1&y=2"; otherwise it starts one with "?".
			url += (url.contains("?") ? "&" : "?") + query;
		}
		submit(new FSHttpRequest(url), null, maxRetryCount, null, false, handler);
	}

	/**
	 * Posts params as a form to url, trying up to maxRetryCount times.
	 */
	public void post(String url, FSHttpParams params, int maxRetryCount, FSHttpHandler handler) {
		// A null params still posts, with an empty form body, because any non-null form makes
		// execute send a POST.
		submit(new FSHttpRequest(url), params == null ? "" : params.encode(), maxRetryCount,
				null, false, handler);
	}

	private void submit(final FSHttpRequest req, final String form, final int maxRetryCount,
			final File file, final boolean append, final FSHttpHandler handler) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				// tried starts at 1, so a maxRetryCount of 0 or 1 gives a single try, and 3 gives
				// up to three tries with onRetry called twice.
				for (int tried = 1;; tried++) {
					FSHttpResponse resp = null;
					String error = null;
					try {
						resp = execute(req.getUrlString(), form, file, append);
					} catch (Exception e) {
						// Any exception, including a timeout, becomes a text such as
						// "SocketTimeoutException: " plus its message, and only the last try's
						// text reaches onError.
						error = e.getClass().getSimpleName() + ": " + e.getMessage();
					}
					// Integer division keeps only the status class, e.g. 204 / 100 = 2 passes,
					// while 304 / 100 = 3 fails.
					boolean ok = resp != null && resp.getCode() / 100 == 2;
					if (ok || tried >= maxRetryCount) {
						if (ok) {
							handler.onSuccess(req, resp);
						} else if (resp != null) {
							handler.onFailed(req, resp);
						} else {
							handler.onError(req, error);
						}
						return;
					}
					// The reason is the status and message, e.g. "503 Service Unavailable", or the
					// exception text when there was no answer.
					handler.onRetry(req, resp != null ? resp.getCode() + " " + resp.getMsg() : error);
				}
			}
		});
	}

	private static FSHttpResponse execute(String url, String form, File file, boolean append)
			throws IOException {
		// The time covers connecting, sending the form and reading the whole body or file.
		long start = System.currentTimeMillis();
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			// Output must be enabled and the method set before getOutputStream, which opens the
			// connection.
			if (form != null) {
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				try (OutputStream out = conn.getOutputStream()) {
					out.write(form.getBytes(StandardCharsets.UTF_8));
				}
			}
			int code = conn.getResponseCode();
			// A non-2xx answer returns without reading a body and without creating the file.
			if (code / 100 != 2) {
				return new FSHttpResponse(code, conn.getResponseMessage(), null, null,
						System.currentTimeMillis() - start);
			}
			try (InputStream in = conn.getInputStream()) {
				if (file == null) {
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					copy(in, body);
					return new FSHttpResponse(code, conn.getResponseMessage(),
							body.toString("UTF-8"), null, System.currentTimeMillis() - start);
				}
				try (OutputStream out = new FileOutputStream(file, append)) {
					copy(in, out);
				}
			} catch (IOException e) {
				// A body that breaks off midway deletes the partial file before the error goes on
				// to the retry loop.
				if (file != null) {
					file.delete();
				}
				throw e;
			}
			// file is non-null here, since the null case returned inside the try above.
			return new FSHttpResponse(code, conn.getResponseMessage(), null, file.getPath(),
					System.currentTimeMillis() - start);
		} finally {
			// Runs on every path, including the early returns and thrown errors, so no connection
			// is left open.
			conn.disconnect();
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		// Copies until read returns -1 at the end of the stream; the 8 KiB buffer bounds each
		// write.
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
	}
}
