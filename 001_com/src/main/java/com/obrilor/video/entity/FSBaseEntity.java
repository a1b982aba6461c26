/*
 * Holds the status fields every API answer extends, with retcode "200" meaning success. It also
 * nests three item types that several answers reuse. Play and Download share one shape: a code, a
 * name, an infohash and a file size. Media carries an id with its update and isend state.
 */
package com.obrilor.video.entity;

import java.io.Serializable;

/**
 * The status every API answer carries (retcode "200" is success), and the items several answers share.
 */
public class FSBaseEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	private String retcode;
	private String retmsg;

	public String getRetcode() {
		return retcode;
	}

	public void setRetcode(String retcode) {
		this.retcode = retcode;
	}

	public String getRetmsg() {
		return retmsg;
	}

	public void setRetmsg(String retmsg) {
		this.retmsg = retmsg;
	}

	public static class Play implements Serializable {
		private static final long serialVersionUID = 1L;

		private String code;
		private String name;
		private String infohash;
		/**
		 * A long, so file sizes above 2 GB fit.
		 */
		private long filesize;

		public String getCode() {
			return code;
		}

		public String getName() {
			return name;
		}

		public String getInfohash() {
			return infohash;
		}

		public long getFilesize() {
			return filesize;
		}
	}

	/**
	 * Same four fields as Play; FSMediaDownloadEntity lists these as its mp4 addresses.
	 */
	public static class Download implements Serializable {
		private static final long serialVersionUID = 1L;

		private String code;
		private String name;
		private String infohash;
		private long filesize;

		public String getCode() {
			return code;
		}

		public String getName() {
			return name;
		}

		public String getInfohash() {
			return infohash;
		}

		public long getFilesize() {
			return filesize;
		}
	}

	/**
	 * Carries the same update and isend pair as FSMediaEntity, keyed by the media id.
	 */
	public static class Media implements Serializable {
		private static final long serialVersionUID = 1L;

		private String id;
		private String update;
		private String isend;

		public String getId() {
			return id;
		}

		public String getUpdate() {
			return update;
		}

		public String getIsend() {
			return isend;
		}
	}
}
