/*
 * Plain holder for one ad's fields. Only id and fileName have setters; every other field is fixed
 * by the constructor.
 */
package com.galrovel.android.sdk.zplayad.entity;

/**
 * 广告实体，id 为推广应用的包名
 */
public class AdEntity {

	private String id;
	private String adId;
	private String name;
	private int adType;
	private String url;
	private int version;
	/**
	 * Not set by the constructor, so it stays null until setFileName is called.
	 */
	private String fileName;
	private String extra1;
	private String extra2;

	public AdEntity(String id, String adId, String name, int adType, String url, int version,
			String extra1, String extra2) {
		this.id = id;
		this.adId = adId;
		this.name = name;
		this.adType = adType;
		this.url = url;
		this.version = version;
		this.extra1 = extra1;
		this.extra2 = extra2;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getUrl() {
		return url;
	}

	public String getAdId() {
		return adId;
	}

	public String getName() {
		return name;
	}

	public int getAdType() {
		return adType;
	}

	public int getVersion() {
		return version;
	}

	public String getExtra1() {
		return extra1;
	}

	public String getExtra2() {
		return extra2;
	}
}
