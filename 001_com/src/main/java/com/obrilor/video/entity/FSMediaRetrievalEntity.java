package com.obrilor.video.entity;

/**
 * An answer whose fields no part of the SDK reads.
 */
public class FSMediaRetrievalEntity extends FSBaseEntity {
	private static final long serialVersionUID = 1L;
}
