/*
 * Holds advertising configuration as plain String values, one per field, each with its own getter
 * and setter. The constructor presets the inherited status code and message to "200" and "OK"
 * through the FSBaseEntity setters.
 */
package com.obrilor.video.entity;

/**
 * 广告配置实体类
 */
public class FSAdConfigEntity extends FSBaseEntity {
	/**
	 * Fixed version id used by Java serialization; changing it makes streams written with the old
	 * value fail to deserialize.
	 */
	private static final long serialVersionUID = -172038755997833960L;
	/**
	 * Every field is a String that stays null until its setter is called; no parsing or validation
	 * happens here, so readers must interpret the content themselves.
	 */
	private String launch_pic_ad;
	private String icon_ad;
	private String frontpage_focus_ad;
	private String frontpage_video_ad;
	private String online_preroll_ad;
	private String local_preroll_ad;
	private String online_pause_ad;
	private String local_pause_ad;
	private String guide_pic_ad;
	private String frontpage_feed_ad;
	private String mma_config;
	private String ad_preload_url;
	/**
	 * The apd_ fields are stored apart from launch_pic_ad, online_preroll_ad and local_preroll_ad,
	 * and setting one never changes its counterpart.
	 */
	private String apd_launch_pic_ad;
	private String apd_online_preroll_ad;
	private String apd_local_preroll_ad;

	/**
	 * Each new instance reports success by default, so code building an error reply must overwrite
	 * retcode and retmsg after construction.
	 */
	public FSAdConfigEntity(){
		super.setRetcode("200");
		super.setRetmsg("OK");
	}

	public String getLaunch_pic_ad() {
		return launch_pic_ad;
	}

	/**
	 * Like every setter here, it stores the given value as is, accepting null or empty strings
	 * without checks.
	 */
	public void setLaunch_pic_ad(String launch_pic_ad) {
		this.launch_pic_ad = launch_pic_ad;
	}

	public String getIcon_ad() {
		return icon_ad;
	}

	public void setIcon_ad(String icon_ad) {
		this.icon_ad = icon_ad;
	}

	public String getFrontpage_focus_ad() {
		return frontpage_focus_ad;
	}

	public void setFrontpage_focus_ad(String frontpage_focus_ad) {
		this.frontpage_focus_ad = frontpage_focus_ad;
	}

	public String getFrontpage_video_ad() {
		return frontpage_video_ad;
	}

	public void setFrontpage_video_ad(String frontpage_video_ad) {
		this.frontpage_video_ad = frontpage_video_ad;
	}

	public String getOnline_preroll_ad() {
		return online_preroll_ad;
	}

	public void setOnline_preroll_ad(String online_preroll_ad) {
		this.online_preroll_ad = online_preroll_ad;
	}

	public String getLocal_preroll_ad() {
		return local_preroll_ad;
	}

	public void setLocal_preroll_ad(String local_preroll_ad) {
		this.local_preroll_ad = local_preroll_ad;
	}

	public String getOnline_pause_ad() {
		return online_pause_ad;
	}

	public void setOnline_pause_ad(String online_pause_ad) {
		this.online_pause_ad = online_pause_ad;
	}

	public String getLocal_pause_ad() {
		return local_pause_ad;
	}

	public void setLocal_pause_ad(String local_pause_ad) {
		this.local_pause_ad = local_pause_ad;
	}

	public String getGuide_pic_ad() {
		return guide_pic_ad;
	}

	public void setGuide_pic_ad(String guide_pic_ad) {
		this.guide_pic_ad = guide_pic_ad;
	}

	public String getFrontpage_feed_ad() {
		return frontpage_feed_ad;
	}

	public void setFrontpage_feed_ad(String frontpage_feed_ad) {
		this.frontpage_feed_ad = frontpage_feed_ad;
	}

	public String getMma_config() {
		return mma_config;
	}

	public void setMma_config(String mma_config) {
		this.mma_config = mma_config;
	}

	/**
	 * Static, so it returns the class constant rather than any per-instance state.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public String getAd_preload_url() {
		return ad_preload_url;
	}

	public void setAd_preload_url(String ad_preload_url) {
		this.ad_preload_url = ad_preload_url;
	}

	public String getApd_launch_pic_ad() {
		return apd_launch_pic_ad;
	}

	public void setApd_launch_pic_ad(String apd_launch_pic_ad) {
		this.apd_launch_pic_ad = apd_launch_pic_ad;
	}

	public String getApd_online_preroll_ad() {
		return apd_online_preroll_ad;
	}

	public void setApd_online_preroll_ad(String apd_online_preroll_ad) {
		this.apd_online_preroll_ad = apd_online_preroll_ad;
	}

	public String getApd_local_preroll_ad() {
		return apd_local_preroll_ad;
	}

	/**
	 * Ends the accessor pairs; a new config field needs its own field, getter and setter added in
	 * the same pattern.
	 */
	public void setApd_local_preroll_ad(String apd_local_preroll_ad) {
		this.apd_local_preroll_ad = apd_local_preroll_ad;
	}

}
