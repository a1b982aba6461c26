/*
 * Checked exception whose only payload is the message given to its constructor.
 */
package com.obrilor.video.exception;

/**
 * A database operation failed.
 */
public class FSDbException extends Exception {
	private static final long serialVersionUID = 1L;

	public FSDbException(String msg) {
		super(msg);
	}
}
