/*
 * Holds one download row: which media and episode, in which definition, with its file details and
 * state. Each constructor fills one part from a different source: a download task gives the media
 * and episode identity, a media entity gives the descriptive details, and a download address gives
 * the definition, infohash and size. The remaining fields start from fixed defaults until setters,
 * or the code reading a table row, fill them. Every text field starts as an empty string rather
 * than null, and each constructor passes what it copies through FSString.wrap, except the task's
 * definition code, which is copied only when non-null.
 */
package com.obrilor.video.db;

import com.obrilor.video.entity.FSBaseEntity;
import com.obrilor.video.entity.FSMediaEntity;
import com.obrilor.video.local.FSLocalType;
import com.obrilor.video.util.FSString;

/**
 * A row of fs_download: a media episode to download in one definition.
 */
public class FSDbDownloadEntity extends FSDbEntity {
	private static final long serialVersionUID = 1L;

	/**
	 * 0 until a stored row's ID is set.
	 */
	private int recordID = 0;
	private String infohash = "";
	private String channel = "";
	private String mediaID = "";
	private String mediaName = "";
	private String episodeID = "";
	private String episodeNum = "";
	private String episodeName = "";
	/**
	 * Size in the units the download address gives; 0 until set.
	 */
	private long fileSize = 0;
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
	 * Both states start at 0 until set.
	 */
	private int downloadState = 0;
	private int addState = 0;
	/**
	 * Stays "sd" unless a task with a non-null definition code or a download address replaces it.
	 */
	private String definitionCode = "sd";
	private String definitionName = "";
	private String path = "";
	/**
	 * 0 until set; unlike createTM it is not filled at construction.
	 */
	private long updateTM = 0;
	/**
	 * Set when the entity is made; a row read back would overwrite it through setCreateTM.
	 */
	private long createTM = System.currentTimeMillis();

	public FSDbDownloadEntity() {
	}

	/**
	 * The task's episode; its definition when it names one.
	 */
	public FSDbDownloadEntity(FSLocalType.DTask task) {
		// Only the five identity fields and the definition are taken; the media details stay
		// empty.
		this.mediaID = FSString.wrap(task.getMediaID());
		this.mediaName = FSString.wrap(task.getMediaName());
		this.episodeID = FSString.wrap(task.getEpisodeID());
		this.episodeNum = FSString.wrap(task.getEpisodeNum());
		this.episodeName = FSString.wrap(task.getEpisodeName());
		// A null code keeps the default "sd" instead of wrapping it.
		if (task.getDefinitionCode() != null) {
			this.definitionCode = task.getDefinitionCode();
		}
	}

	/**
	 * The media's details.
	 */
	public FSDbDownloadEntity(FSMediaEntity media) {
		// Fills the media ID, name and descriptive fields; the episode and definition fields keep
		// their defaults.
		this.mediaID = FSString.wrap(media.getId());
		this.mediaName = FSString.wrap(media.getName());
		this.channel = FSString.wrap(media.getChannel());
		this.poster = FSString.wrap(media.getPoster());
		this.still = FSString.wrap(media.getStill());
		this.director = FSString.wrap(media.getDirector());
		this.actor = FSString.wrap(media.getActor());
		this.category = FSString.wrap(media.getCategory());
		this.area = FSString.wrap(media.getArea());
		this.releaseDate = FSString.wrap(media.getRelease_date());
		this.score = FSString.wrap(media.getScore());
		this.aword = FSString.wrap(media.getAword());
	}

	/**
	 * A download address.
	 */
	public FSDbDownloadEntity(FSBaseEntity.Download download) {
		// The definition code comes from the address through FSString.wrap, replacing the "sd"
		// default.
		this.definitionCode = FSString.wrap(download.getCode());
		this.definitionName = FSString.wrap(download.getName());
		this.infohash = FSString.wrap(download.getInfohash());
		// The size is copied as given.
		this.fileSize = download.getFilesize();
	}

	public int getRecordID() {
		return recordID;
	}

	public void setRecordID(int recordID) {
		this.recordID = recordID;
	}

	public String getInfohash() {
		return infohash;
	}

	public void setInfohash(String infohash) {
		this.infohash = infohash;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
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

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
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

	public int getDownloadState() {
		return downloadState;
	}

	public void setDownloadState(int downloadState) {
		this.downloadState = downloadState;
	}

	public int getAddState() {
		return addState;
	}

	public void setAddState(int addState) {
		this.addState = addState;
	}

	public String getDefinitionCode() {
		return definitionCode;
	}

	public void setDefinitionCode(String definitionCode) {
		this.definitionCode = definitionCode;
	}

	public String getDefinitionName() {
		return definitionName;
	}

	public void setDefinitionName(String definitionName) {
		this.definitionName = definitionName;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public long getUpdateTM() {
		return updateTM;
	}

	public void setUpdateTM(long updateTM) {
		this.updateTM = updateTM;
	}

	public long getCreateTM() {
		return createTM;
	}

	public void setCreateTM(long createTM) {
		this.createTM = createTM;
	}
}
