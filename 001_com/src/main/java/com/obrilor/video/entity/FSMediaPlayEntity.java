package com.obrilor.video.entity;

import java.util.List;

/**
 * The play paths of a media episode.
 */
public class FSMediaPlayEntity extends FSBaseEntity {
	private static final long serialVersionUID = 1L;

	private String selected;
	private List<Play> mp4;

	public String getSelected() {
		return selected;
	}

	public List<Play> getMp4() {
		return mp4;
	}
}
