package com.obrilor.video.exception;

/**
 * A data access request could not be issued.
 */
public class FSDasException extends Exception {
	private static final long serialVersionUID = 1L;

	public FSDasException(String msg) {
		super(msg);
	}
}
