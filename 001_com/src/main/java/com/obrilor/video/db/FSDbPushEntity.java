/*
 * Holds one row of the push-history table: the id of a received message and the time it was
 * pushed, which starts at 0.
 */
package com.obrilor.video.db;

/**
 * A row of fs_push_history: a push message received.
 */
public class FSDbPushEntity extends FSDbEntity {
	private static final long serialVersionUID = 1L;

	private String messageID = "";
	private long pushTM = 0;

	public String getMessageID() {
		return messageID;
	}

	public void setMessageID(String messageID) {
		this.messageID = messageID;
	}

	public long getPushTM() {
		return pushTM;
	}

	public void setPushTM(long pushTM) {
		this.pushTM = pushTM;
	}
}
