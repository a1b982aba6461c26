/*
 * Maps each media kind to the lowercase name stored as a row's type.
 */
package com.obrilor.video.db;

public class FSDbType {

	/**
	 * The media_type of a row.
	 */
	public enum MediaType {
		MEDIA("media"), VIDEO("video");

		private final String name;

		MediaType(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}
}
