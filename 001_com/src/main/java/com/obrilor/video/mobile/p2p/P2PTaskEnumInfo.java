/*
 * Holds one entry of an enumerated task list, as passed to OnGetTaskEnumInfoCallbackLinstener,
 * with a getter and setter for each field.
 */
package com.obrilor.video.mobile.p2p;

public class P2PTaskEnumInfo {

	/**
	 * The fields are package-private, so code in this package can fill them directly as well as
	 * through the setters.
	 */
	String hash_id_father_;
	String hash_id_son_;
	String fsp_save_path_;
	String file_save_path_;
	String file_name_;
	/**
	 * These int fields stay 0 unless they are set.
	 */
	int order_;
	int progress_;
	int status_;

	public String getHash_id_father_() {
		return hash_id_father_;
	}

	public void setHash_id_father_(String hash_id_father_) {
		this.hash_id_father_ = hash_id_father_;
	}

	public String getHash_id_son_() {
		return hash_id_son_;
	}

	public void setHash_id_son_(String hash_id_son_) {
		this.hash_id_son_ = hash_id_son_;
	}

	public String getFsp_save_path_() {
		return fsp_save_path_;
	}

	public void setFsp_save_path_(String fsp_save_path_) {
		this.fsp_save_path_ = fsp_save_path_;
	}

	public String getFile_save_path_() {
		return file_save_path_;
	}

	public void setFile_save_path_(String file_save_path_) {
		this.file_save_path_ = file_save_path_;
	}

	public String getFile_name_() {
		return file_name_;
	}

	public void setFile_name_(String file_name_) {
		this.file_name_ = file_name_;
	}

	public int getOrder_() {
		return order_;
	}

	public void setOrder_(int order_) {
		this.order_ = order_;
	}

	public int getProgress_() {
		return progress_;
	}

	public void setProgress_(int progress_) {
		this.progress_ = progress_;
	}

	public int getStatus_() {
		return status_;
	}

	public void setStatus_(int status_) {
		this.status_ = status_;
	}
}
