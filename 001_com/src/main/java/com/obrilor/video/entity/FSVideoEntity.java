/*
 * Read-only holder for one video's detail fields, all kept as text, including score and release
 * date. There are no setters, so the values come from whatever fills the object when it is built
 * or deserialized, and a field absent from that data stays null.
 */
package com.obrilor.video.entity;

/**
 * A video's detail.
 */
public class FSVideoEntity extends FSBaseEntity {
	/**
	 * Fixed at 1 so earlier serialized copies still read back after fields are added; changing it
	 * makes them fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String channel;
	private String poster;
	private String still;
	private String director;
	private String actor;
	private String category;
	private String area;
	private String release_date;
	private String score;
	private String aword;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getChannel() {
		return channel;
	}

	public String getPoster() {
		return poster;
	}

	public String getStill() {
		return still;
	}

	public String getDirector() {
		return director;
	}

	public String getActor() {
		return actor;
	}

	public String getCategory() {
		return category;
	}

	public String getArea() {
		return area;
	}

	public String getRelease_date() {
		return release_date;
	}

	public String getScore() {
		return score;
	}

	public String getAword() {
		return aword;
	}
}
