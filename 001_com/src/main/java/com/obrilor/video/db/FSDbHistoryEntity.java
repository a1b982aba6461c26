/*
 * Holds one row of the play-history table, built empty for a reader to fill or from one of four
 * sources. An episode just played fills only the media id, name and episode fields. A video just
 * played fills only its id and name. A video or media detail fills the shared detail fields but no
 * episode fields. In every case play position and media time start at 0 and the play time is taken
 * at construction.
 */
package com.obrilor.video.db;

import com.obrilor.video.entity.FSMediaEntity;
import com.obrilor.video.entity.FSVideoEntity;
import com.obrilor.video.util.FSString;
import com.obrilor.video.local.FSLocalType;

/**
 * A row of fs_history: the play history of a media episode or a video.
 */
public class FSDbHistoryEntity extends FSDbEntity {
	private static final long serialVersionUID = 1L;

	private int recordID = 0;
	private String channel = "";
	private String type = "";
	private String mediaID = "";
	private String mediaName = "";
	/**
	 * The three episode fields are set only by the VHistory constructor or the setters; the other
	 * constructors leave them "".
	 */
	private String episodeID = "";
	private String episodeNum = "";
	private String episodeName = "";
	private String poster = "";
	private String still = "";
	private String director = "";
	private String actor = "";
	private String category = "";
	private String area = "";
	private String releaseDate = "";
	private String score = "";
	private String aword = "";
	/**
	 * Neither playPos nor mediaTime is set by any constructor, so both stay 0 until their setters
	 * run.
	 */
	private int playPos = 0;
	private int mediaTime = 0;
	/**
	 * Seconds since the epoch, by integer division of the millisecond clock: 1,700,000,000,123 ms
	 * becomes 1,700,000,000. The favorite row instead keeps milliseconds.
	 */
	private long playTM = System.currentTimeMillis() / 1000;

	public FSDbHistoryEntity() {
	}

	/**
	 * A media episode just played.
	 */
	public FSDbHistoryEntity(FSLocalType.VHistory history) {
		// Only the media id, name and episode fields come from the history; channel, poster and
		// the other detail fields stay "".
		this.type = FSDbType.MediaType.MEDIA.getName();
		this.mediaID = FSString.wrap(history.getMediaID());
		this.mediaName = FSString.wrap(history.getMediaName());
		this.episodeID = FSString.wrap(history.getEpisodeID());
		this.episodeNum = FSString.wrap(history.getEpisodeNum());
		this.episodeName = FSString.wrap(history.getEpisodeName());
	}

	/**
	 * A video just played.
	 */
	public FSDbHistoryEntity(String videoID, String videoName) {
		// Marks the row as a video and fills only id and name; every detail field stays "".
		this.type = FSDbType.MediaType.VIDEO.getName();
		this.mediaID = FSString.wrap(videoID);
		this.mediaName = FSString.wrap(videoName);
	}

	public FSDbHistoryEntity(FSMediaEntity media) {
		// The cast is needed so the call resolves to the video constructor and not to this one.
		this((FSVideoEntity) media);
		// Replaces the video type set by the delegated call; unlike the favorite row, there is no
		// update state to copy.
		this.type = FSDbType.MediaType.MEDIA.getName();
	}

	public FSDbHistoryEntity(FSVideoEntity video) {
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

	public String getEpisodeID() {
		return episodeID;
	}

	public void setEpisodeID(String episodeID) {
		this.episodeID = episodeID;
	}

	public String getEpisodeNum() {
		return episodeNum;
	}

	public void setEpisodeNum(String episodeNum) {
		this.episodeNum = episodeNum;
	}

	public String getEpisodeName() {
		return episodeName;
	}

	public void setEpisodeName(String episodeName) {
		this.episodeName = episodeName;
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

	public int getPlayPos() {
		return playPos;
	}

	public void setPlayPos(int playPos) {
		this.playPos = playPos;
	}

	public int getMediaTime() {
		return mediaTime;
	}

	public void setMediaTime(int mediaTime) {
		this.mediaTime = mediaTime;
	}

	public long getPlayTM() {
		return playTM;
	}

	public void setPlayTM(long playTM) {
		this.playTM = playTM;
	}
}
