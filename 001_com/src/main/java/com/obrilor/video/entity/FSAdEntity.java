/*
 * Holds an ad slot's answer as a list of ads. Each ad carries its display data and a monitor. The
 * monitor lists exposure URLs keyed by play time and click URLs.
 */
package com.obrilor.video.entity;

import java.io.Serializable;
import java.util.List;

/**
 * An ad slot's answer: the ads to show.
 */
public class FSAdEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	private List<AD> ad_list;

	public List<AD> getAd_list() {
		return ad_list;
	}

	public static class AD implements Serializable {
		private static final long serialVersionUID = 1L;

		/**
		 * An int read as parsed; this class does not use it.
		 */
		private int time;
		private String ad_type;
		private String format;
		private String material;
		private String open_type;
		private String link;
		private String title;
		private Monitor monitor;

		public int getTime() {
			return time;
		}

		public String getAd_type() {
			return ad_type;
		}

		public String getFormat() {
			return format;
		}

		public String getMaterial() {
			return material;
		}

		public String getOpen_type() {
			return open_type;
		}

		public String getLink() {
			return link;
		}

		public String getTitle() {
			return title;
		}

		public Monitor getMonitor() {
			return monitor;
		}

		/**
		 * The only setter in this class, so material is the one ad field that can be replaced
		 * after parsing.
		 */
		public void setMaterial(String material) {
			this.material = material;
		}
	}

	public static class Monitor implements Serializable {
		private static final long serialVersionUID = 1L;

		/**
		 * Exposure monitors, each pairing a URL with the play time described on View.
		 */
		private List<View> view;
		/**
		 * Plain URL strings, with no time attached, unlike view.
		 */
		private List<String> click;

		public List<View> getView() {
			return view;
		}

		public List<String> getClick() {
			return click;
		}
	}

	/**
	 * An exposure monitor: its URL is hit when the ad has played time seconds; a negative time
	 * hits it when the exposure ends.
	 */
	public static class View implements Serializable {
		private static final long serialVersionUID = 1L;

		private String url;
		private int time;

		public String getUrl() {
			return url;
		}

		public int getTime() {
			return time;
		}
	}
}
