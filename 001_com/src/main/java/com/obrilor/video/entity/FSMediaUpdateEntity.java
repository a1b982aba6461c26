package com.obrilor.video.entity;

import java.util.List;

/**
 * The updated state of media, as of ts (seconds).
 */
public class FSMediaUpdateEntity extends FSBaseEntity {
	private static final long serialVersionUID = 1L;

	private List<Media> medias;
	private long ts;

	public List<Media> getMedias() {
		return medias;
	}

	public long getTs() {
		return ts;
	}
}
