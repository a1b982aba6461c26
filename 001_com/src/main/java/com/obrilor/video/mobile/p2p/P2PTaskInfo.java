/*
 * Holds a snapshot of one peer-to-peer task: its identifiers, status and error code, download
 * progress and transfer speeds, peer and seed counts, and file size and name. Every field has a
 * plain getter and setter pair with no checks or conversion, so each value comes back exactly as
 * last stored. Unset fields keep Java defaults, null for strings and zero for numbers. The fields
 * are package-private, so code in the same package can also read or write them without the
 * accessors.
 */
package com.obrilor.video.mobile.p2p;

public class P2PTaskInfo {
	/**
	 * Kept as a string, like mid_ and file_name_; the setters accept null and store it as is.
	 */
	String hash_id_;
	String mid_;
	int status_;
	int error_code_;
	int download_progress_;
	int download_speed_;
	int upload_speed_;
	int need_time_;
	int link_users_;
	int temp_peers_;
	/**
	 * The only 64-bit numeric field, so values beyond Integer.MAX_VALUE fit here, and both
	 * accessors keep it as a long.
	 */
	long file_size_;
	int global_peer_num_;
	int global_seed_num_;
	String file_name_;
	int media_file_status_;
	
	public String getHash_id_() {
		return hash_id_;
	}
	public void setHash_id_(String hash_id_) {
		this.hash_id_ = hash_id_;
	}
	public String getMid_() {
		return mid_;
	}
	public void setMid_(String mid_) {
		this.mid_ = mid_;
	}
	public int getStatus_() {
		return status_;
	}
	public void setStatus_(int status_) {
		this.status_ = status_;
	}
	public int getError_code_() {
		return error_code_;
	}
	public void setError_code_(int error_code_) {
		this.error_code_ = error_code_;
	}
	public int getDownload_progress_() {
		return download_progress_;
	}
	public void setDownload_progress_(int download_progress_) {
		this.download_progress_ = download_progress_;
	}
	public int getDownload_speed_() {
		return download_speed_;
	}
	public void setDownload_speed_(int download_speed_) {
		this.download_speed_ = download_speed_;
	}
	public int getUpload_speed_() {
		return upload_speed_;
	}
	public void setUpload_speed_(int upload_speed_) {
		this.upload_speed_ = upload_speed_;
	}
	public int getNeed_time_() {
		return need_time_;
	}
	public void setNeed_time_(int need_time_) {
		this.need_time_ = need_time_;
	}
	public int getLink_users_() {
		return link_users_;
	}
	public void setLink_users_(int link_users_) {
		this.link_users_ = link_users_;
	}
	public int getTemp_peers_() {
		return temp_peers_;
	}
	public void setTemp_peers_(int temp_peers_) {
		this.temp_peers_ = temp_peers_;
	}
	public long getFile_size_() {
		return file_size_;
	}
	public void setFile_size_(long file_size_) {
		this.file_size_ = file_size_;
	}
	public int getGlobal_peer_num_() {
		return global_peer_num_;
	}
	public void setGlobal_peer_num_(int global_peer_num_) {
		this.global_peer_num_ = global_peer_num_;
	}
	public int getGlobal_seed_num_() {
		return global_seed_num_;
	}
	public void setGlobal_seed_num_(int global_seed_num_) {
		this.global_seed_num_ = global_seed_num_;
	}
	public String getFile_name_() {
		return file_name_;
	}
	public void setFile_name_(String file_name_) {
		this.file_name_ = file_name_;
	}
	public int getMedia_file_status_() {
		return media_file_status_;
	}
	public void setMedia_file_status_(int media_file_status_) {
		this.media_file_status_ = media_file_status_;
	}
	
	
}
