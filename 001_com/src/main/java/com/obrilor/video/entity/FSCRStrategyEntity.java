package com.obrilor.video.entity;

/**
 * The client strategy: uc and the default play and download definitions.
 */
public class FSCRStrategyEntity extends FSBaseEntity {
	private static final long serialVersionUID = 1L;

	private String uc;
	private String play;
	private String download;

	public String getUc() {
		return uc;
	}

	public String getPlay() {
		return play;
	}

	public String getDownload() {
		return download;
	}
}
