/*
 * Mutable holder for one row of the download table. The constructor takes the columns known when a
 * download is recorded. id is filled by DownloadDao.insert or from a query, and packageName and
 * status can be changed afterwards.
 */
package com.galrovel.android.sdk.zplayad.entity;

/**
 * 下载记录，对应数据库中的一行
 */
public class DownloadRecord {

	/**
	 * 0 until inserted; DownloadDao.update matches rows on this value.
	 */
	private long id;
	private String downloadId;
	private String adId;
	private String adName;
	private int adType;
	private String resUrl;
	private String filePath;
	/**
	 * Not a constructor argument, so it is null until set.
	 */
	private String packageName;
	// 1：下载中，2：下载完成
	private int status;

	public DownloadRecord(String downloadId, String adId, String adName, int adType, String resUrl,
			String filePath, int status) {
		this.downloadId = downloadId;
		this.adId = adId;
		this.adName = adName;
		this.adType = adType;
		this.resUrl = resUrl;
		this.filePath = filePath;
		this.status = status;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getDownloadId() {
		return downloadId;
	}

	public String getAdId() {
		return adId;
	}

	public String getAdName() {
		return adName;
	}

	public int getAdType() {
		return adType;
	}

	public String getResUrl() {
		return resUrl;
	}

	public String getFilePath() {
		return filePath;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
