package com.obrilor.video.entity;

/**
 * A media's detail: what a video's detail holds, and its update state.
 */
public class FSMediaEntity extends FSVideoEntity {
	private static final long serialVersionUID = 1L;

	private String update;
	private String isend;

	public String getUpdate() {
		return update;
	}

	public String getIsend() {
		return isend;
	}
}
