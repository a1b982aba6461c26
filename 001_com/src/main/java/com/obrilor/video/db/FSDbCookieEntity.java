/*
 * Holds one stored HTTP cookie: the fields of a cookie, the URI it came with, an absolute expiry
 * time and the time the entity was made. FSCookie builds one from a live cookie to store it, and
 * FSCookieDao fills one from each table row, overwriting every field.
 */
package com.obrilor.video.db;

/**
 * A row of fs_cookie: one stored HTTP cookie.
 */
public class FSDbCookieEntity extends FSDbEntity {
	private static final long serialVersionUID = 1L;

	/**
	 * Text fields start empty rather than null, so an unset field is stored as an empty string.
	 */
	private String uri = "";
	private String domain = "";
	private String name = "";
	private String value = "";
	private String path = "";
	/**
	 * Absolute expiry time in milliseconds since the epoch; 0 until set.
	 */
	private long expires = 0;
	private boolean discard = false;
	private boolean secure = false;
	private int version = 0;
	private String comment = "";
	private String commentURL = "";
	/**
	 * Starts as true, so an entity whose flag is never set counts as HTTP-only.
	 */
	private boolean httpOnly = true;
	private String portList = "";
	/**
	 * Set at construction; FSCookie computes expires from it, and a row read from the table
	 * replaces it with the stored time.
	 */
	private long createTM = System.currentTimeMillis();

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public long getExpires() {
		return expires;
	}

	public void setExpires(long expires) {
		this.expires = expires;
	}

	public boolean getDiscard() {
		return discard;
	}

	public void setDiscard(boolean discard) {
		this.discard = discard;
	}

	public boolean getSecure() {
		return secure;
	}

	public void setSecure(boolean secure) {
		this.secure = secure;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getCommentURL() {
		return commentURL;
	}

	public void setCommentURL(String commentURL) {
		this.commentURL = commentURL;
	}

	public boolean getHttpOnly() {
		return httpOnly;
	}

	public void setHttpOnly(boolean httpOnly) {
		this.httpOnly = httpOnly;
	}

	public String getPortList() {
		return portList;
	}

	public void setPortList(String portList) {
		this.portList = portList;
	}

	public long getCreateTM() {
		return createTM;
	}

	public void setCreateTM(long createTM) {
		this.createTM = createTM;
	}
}
