/*
 * Plain holder for one downloadable app's record, which FSAppDownloadDao writes to and reads from
 * fs_appdownload field by field.
 */
package com.obrilor.video.db;

public class FSDbAppDownloadEntity extends FSDbEntity
{
	/**
	 * State codes are stored unchanged in the state column, since insert and updateState write
	 * them as plain integers; the table's own default for that column is 0, the uninstalled code.
	 */
	public static final int APP_STATE_UNINSTALL = 0; // 未安装
	public static final int APP_STATE_DOWNLOAD_WAITING = 1; // 下载等待
	public static final int APP_STATE_DOWNLOADING = 2; // 下载中
	public static final int APP_STATE_DOWNLOAD_USER_STOP = 3; // 下载暂停：用户暂停
	public static final int APP_STATE_DOWNLOAD_SYSTEM_STOP = 4; // 下载暂停：系统暂停
	public static final int APP_STATE_DOWNLOAD_COMPLETE = 5; // 下载完成
	public static final int APP_STATE_DOWNLOAD_FAILED = 6; // 下载失败
	public static final int APP_STATE_INSTALLING = 8; // 安装中
	public static final int APP_STATE_INSTALLED = 9; // 已安装
	public static final int APP_STATE_INSTALLED_FAILED = 10; // 安装失败

	/**
	 * Every string starts empty rather than null, so a fresh entity passed to insert has a value
	 * for each column unless a setter was given null. id and version together form the row key
	 * id_version, so changing either one addresses a different row.
	 */
	private String id = "";
	private String version = "";
	private String name = "";
	private String iconUrl = "";
	private String downloadURL = "";
	private String md5 = "";
	private int appSize = 0;
	private String detailUrl = "";
	private String packageName = "";
	private String path = "";
	/**
	 * A new entity starts as waiting to download rather than at the table default of 0, and insert
	 * writes this value explicitly.
	 */
	private int state = FSDbAppDownloadEntity.APP_STATE_DOWNLOAD_WAITING;

	public FSDbAppDownloadEntity()
	{

	}

	public String getId()
	{
		return id;
	}

	public void setId(String appID)
	{
		this.id = appID;
	}

	public String getVersion()
	{
		return version;
	}

	public void setVersion(String appVersion)
	{
		this.version = appVersion;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String appName)
	{
		this.name = appName;
	}

	public String getIconURL()
	{
		return iconUrl;
	}

	public void setIconURL(String appIconURL)
	{
		this.iconUrl = appIconURL;
	}

	public String getDownloadURL()
	{
		return downloadURL;
	}

	public void setDownloadURL(String appDownloadURL)
	{
		this.downloadURL = appDownloadURL;
	}

	public String getMD5()
	{
		return md5;
	}

	public void setMD5(String appMD5)
	{
		this.md5 = appMD5;
	}

	public int getSize()
	{
		return appSize;
	}

	public void setSize(int appSize)
	{
		this.appSize = appSize;
	}

	public String getDetailUrl()
	{
		return detailUrl;
	}

	public void setDetailUrl(String appDetailUrl)
	{
		this.detailUrl = appDetailUrl;
	}

	public String getPackageName()
	{
		return packageName;
	}

	public void setPackageName(String appPackageName)
	{
		this.packageName = appPackageName;
	}

	public String getPath()
	{
		return path;
	}

	public void setPath(String appFileLocalPath)
	{
		this.path = appFileLocalPath;
	}

	public int getState()
	{
		return state;
	}

	public void setState(int appState)
	{
		this.state = appState;
	}
}
