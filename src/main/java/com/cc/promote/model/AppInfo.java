/*
 * Public fields describing one app: text, links, category and rating.
 */
package com.cc.promote.model;

public class AppInfo {
	public String title;
	public String iconUrl;
	public String downloadUrl;
	public String packageName;
	public int rating;
	public String description;
	public String category;
}
