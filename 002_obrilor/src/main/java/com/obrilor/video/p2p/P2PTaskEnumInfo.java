/*
 * Plain holder for one enumerated P2P task: two hashes, save path, file name, progress and status,
 * filled through the package-private fields since there are no setters.
 */
package com.obrilor.video.p2p;

public class P2PTaskEnumInfo {
	
	String hash_id_father_;
	String hash_id_son_;
	String file_save_path_;
	String file_name_;
	int progress_;
	int status_;
	
	public String getFatherHash_() {
		return hash_id_father_;
	}
	
	public String getHash() {
		return hash_id_son_;
	}
	
	public String getFile_save_path_() {
		return file_save_path_;
	}
	
	public String getFile_name_() {
		return file_name_;
	}
	
	public int getProgress_() {
		return progress_;
	}
	
	public int getStatus_() {
		return status_;
	}

	

}
