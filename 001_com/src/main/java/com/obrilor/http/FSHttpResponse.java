package com.obrilor.http;

/**
 * The answer to a request: its status, its body or the file it was saved to, and the time taken.
 */
public class FSHttpResponse {
	private final int code;
	private final String msg;
	private final String content;
	private final String localFile;
	private final long timeUsed;

	FSHttpResponse(int code, String msg, String content, String localFile, long timeUsed) {
		this.code = code;
		this.msg = msg;
		this.content = content;
		this.localFile = localFile;
		this.timeUsed = timeUsed;
	}

	public int getCode() {
		return code;
	}

	/**
	 * The status line's message, e.g. "Not Found".
	 */
	public String getMsg() {
		return msg;
	}

	/**
	 * The body as UTF-8 text; null for a download.
	 */
	public String getContent() {
		return content;
	}

	/**
	 * The path a download was saved to.
	 */
	public String getLocalFile() {
		return localFile;
	}

	/**
	 * Milliseconds from the start of the try to its answer.
	 */
	public long getTimeUsed() {
		return timeUsed;
	}
}
