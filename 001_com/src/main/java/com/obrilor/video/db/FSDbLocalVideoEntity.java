/*
 * Holds one row of the local-video table, describing a video file on the device with its name,
 * path, thumbnail and three numbers, all filled through setters.
 */
package com.obrilor.video.db;

/**
 * A row of fs_local_video: a video file on the device.
 */
public class FSDbLocalVideoEntity extends FSDbEntity {
	private static final long serialVersionUID = 1L;

	private String name = "";
	private String path = "";
	private String thumbnail = "";
	/**
	 * size, playTm and duration all start at 0 and change only through their setters.
	 */
	private long size = 0;
	private long playTm = 0;
	private long duration = 0;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public long getPlayTm() {
		return playTm;
	}

	public void setPlayTm(long playTm) {
		this.playTm = playTm;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}
}
