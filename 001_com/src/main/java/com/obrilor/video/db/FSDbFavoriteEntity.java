/*
 * Holds one row of the favorites table, either built empty for a reader to fill through the
 * setters or copied from a fetched video or media detail. The media constructor first runs the
 * video constructor, then replaces the type and adds the media's update state, so both kinds share
 * one set of detail fields. Every string field starts as "" and each copied detail passes through
 * FSString.wrap.
 */
package com.obrilor.video.db;

import com.obrilor.video.entity.FSMediaEntity;
import com.obrilor.video.entity.FSVideoEntity;
import com.obrilor.video.util.FSString;

/**
 * A row of fs_favorite: a favorite media or video, with its details and update state.
 */
public class FSDbFavoriteEntity extends FSDbEntity {
	private static final long serialVersionUID = 1L;

	/**
	 * Stays 0 until a reader sets it from the stored row; neither detail constructor assigns it.
	 */
	private int recordID = 0;
	private String channel = "";
	private String type = "";
	private String mediaID = "";
	private String mediaName = "";
	private String poster = "";
	private String still = "";
	private String director = "";
	private String actor = "";
	private String category = "";
	private String area = "";
	private String releaseDate = "";
	private String score = "";
	private String aword = "";
	private String update = "";
	/**
	 * Defaults to "1"; a video row always keeps it, and a media row keeps it when the detail's
	 * isend is null.
	 */
	private String isend = "1";
	/**
	 * No constructor changes this "0" default; only setCheckFlag does.
	 */
	private String checkFlag = "0";
	/**
	 * Milliseconds since the epoch at construction, unlike the history row's play time, which is
	 * kept in seconds.
	 */
	private long createTM = System.currentTimeMillis();

	public FSDbFavoriteEntity() {
	}

	public FSDbFavoriteEntity(FSMediaEntity media) {
		// The cast picks the video constructor; without it the call would resolve to this same
		// constructor, which Java rejects as recursive invocation.
		this((FSVideoEntity) media);
		// Must come after the delegated call, which has just set the type to video.
		this.type = FSDbType.MediaType.MEDIA.getName();
		this.update = FSString.wrap(media.getUpdate());
		// isend is not wrapped: a null becomes "1", and any other value is kept as given.
		this.isend = media.getIsend() == null ? "1" : media.getIsend();
	}

	public FSDbFavoriteEntity(FSVideoEntity video) {
		this.type = FSDbType.MediaType.VIDEO.getName();
		this.mediaID = FSString.wrap(video.getId());
		this.mediaName = FSString.wrap(video.getName());
		this.channel = FSString.wrap(video.getChannel());
		this.poster = FSString.wrap(video.getPoster());
		this.still = FSString.wrap(video.getStill());
		this.director = FSString.wrap(video.getDirector());
		this.actor = FSString.wrap(video.getActor());
		this.category = FSString.wrap(video.getCategory());
		this.area = FSString.wrap(video.getArea());
		this.releaseDate = FSString.wrap(video.getRelease_date());
		this.score = FSString.wrap(video.getScore());
		this.aword = FSString.wrap(video.getAword());
	}

	public int getRecordID() {
		return recordID;
	}

	public void setRecordID(int recordID) {
		this.recordID = recordID;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getMediaID() {
		return mediaID;
	}

	public void setMediaID(String mediaID) {
		this.mediaID = mediaID;
	}

	public String getMediaName() {
		return mediaName;
	}

	public void setMediaName(String mediaName) {
		this.mediaName = mediaName;
	}

	public String getPoster() {
		return poster;
	}

	public void setPoster(String poster) {
		this.poster = poster;
	}

	public String getStill() {
		return still;
	}

	public void setStill(String still) {
		this.still = still;
	}

	public String getDirector() {
		return director;
	}

	public void setDirector(String director) {
		this.director = director;
	}

	public String getActor() {
		return actor;
	}

	public void setActor(String actor) {
		this.actor = actor;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getReleaseDate() {
		return releaseDate;
	}

	public void setReleaseDate(String releaseDate) {
		this.releaseDate = releaseDate;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getAword() {
		return aword;
	}

	public void setAword(String aword) {
		this.aword = aword;
	}

	public String getUpdate() {
		return update;
	}

	public void setUpdate(String update) {
		this.update = update;
	}

	public String getIsend() {
		return isend;
	}

	public void setIsend(String isend) {
		this.isend = isend;
	}

	public String getCheckFlag() {
		return checkFlag;
	}

	public void setCheckFlag(String checkFlag) {
		this.checkFlag = checkFlag;
	}

	public long getCreateTM() {
		return createTM;
	}

	public void setCreateTM(long createTM) {
		this.createTM = createTM;
	}
}
