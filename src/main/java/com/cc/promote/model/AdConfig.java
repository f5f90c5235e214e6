package com.cc.promote.model;

/**
 * 广告配置的模型
 *
 */
public class AdConfig {
	
	/**
	 * 广告标题
	 */
	public String title;
	
	/**
	 * 广告内容
	 */
	public String description;
	
	/**
	 * 广告要推广的App的名字
	 */
	public String appName;
	
	/**
	 * 广告要推广的App的包名
	 */
	public String packageName;
	
	/**
	 * 广告要推广的App的Icon
	 */
	public String iconUrl;
	
	/**
	 * 广告要推广的App的 市场地址或者下载地址
	 */
	public String downloadUrl;
}
