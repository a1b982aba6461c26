package com.obrilor.video.db;

import java.io.Serializable;

/**
 * Base of the rows the local store hands out.
 */
public abstract class FSDbEntity implements Serializable {
	private static final long serialVersionUID = 1L;
}
