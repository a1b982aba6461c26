/*
 * Holds the list of ad materials to fetch ahead of time, each given only by its URL.
 */
package com.obrilor.video.entity;

import java.io.Serializable;
import java.util.List;

/**
 * The ad materials to download ahead.
 */
public class FSAdPreloadEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	private List<Material> material_list;

	public List<Material> getMaterial_list() {
		return material_list;
	}

	public static class Material implements Serializable {
		private static final long serialVersionUID = 1L;

		private String url;

		public String getUrl() {
			return url;
		}
	}
}
