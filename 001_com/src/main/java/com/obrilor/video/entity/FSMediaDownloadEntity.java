package com.obrilor.video.entity;

import java.util.List;

/**
 * The download addresses of a media episode.
 */
public class FSMediaDownloadEntity extends FSBaseEntity {
	private static final long serialVersionUID = 1L;

	private List<Download> mp4;

	public List<Download> getMp4() {
		return mp4;
	}
}
