/*
 * Holds a media's episode answer, with only the nested definition type shown. A definition is a
 * code and name pair, and unlike most items here it can also be set after parsing.
 */
package com.obrilor.video.entity;

import java.io.Serializable;

/**
 * A media's episodes; here only their definitions.
 */
public class FSMediaEpisodeEntity extends FSBaseEntity {
	private static final long serialVersionUID = 1L;


	/**
	 * Both code and name have setters, so a definition can be built or changed in code as well as
	 * parsed.
	 */
	public static class Definition implements Serializable {
		private static final long serialVersionUID = 1L;

		private String code;
		private String name;

		public String getCode() {
			return code;
		}

		public void setCode(String code) {
			this.code = code;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
	}
}
