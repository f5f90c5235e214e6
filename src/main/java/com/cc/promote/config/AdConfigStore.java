/*
 * Keeps the ad configuration and click flags in one private SharedPreferences file named
 * promote_config, through static getters and setters with fixed key names. String getters return
 * "" for an absent key, which the promoters treat as nothing configured. Each write uses commit,
 * so it is saved before the setter returns. getImageDir gives a cache folder for ad images under
 * the app's files directory.
 */
package com.cc.promote.config;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

/**
 * 自有广告配置的存储，DownloadService 写入，Banner、退出弹窗和推广读取
 */
public class AdConfigStore {

	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences("promote_config", Context.MODE_PRIVATE);
	}

	private static String getString(Context context, String key) {
		// The "" default lets callers test equals("") without a null check.
		return getPrefs(context).getString(key, "");
	}

	private static void setString(Context context, String key, String value) {
		// commit writes synchronously on the calling thread; its result is ignored.
		getPrefs(context).edit().putString(key, value).commit();
	}

	/**
	 * kind 1: banner 点击, kind 0: 退出弹窗点击
	 */
	public static boolean isClicked(Context context, String pkg, int kind) {
		// The key joins kind and package, e.g. kind 1 and package a.b give clicked_1_a.b, so
		// banner and exit clicks on one package are kept apart.
		return getPrefs(context).getBoolean("clicked_" + kind + "_" + pkg, false);
	}

	public static void recordClick(Context context, String pkg, int kind) {
		getPrefs(context).edit().putBoolean("clicked_" + kind + "_" + pkg, true).commit();
	}

	public static void saveTitle(Context context, String title) {
		setString(context, "title", title);
	}

	public static void saveUrl(Context context, String url) {
		setString(context, "url", url);
	}

	public static String getUrl(Context context) {
		return getString(context, "url");
	}

	/**
	 * 下次可以更新的时间：上次检查的时间加上 update_interval 小时
	 */
	public static long getDownloadTime(Context context) {
		SharedPreferences prefs = getPrefs(context);
		// With check_time 1,000,000 and the default interval 5, the result is 1,000,000 + 5 ×
		// 3,600,000 = 19,000,000; the L suffix makes the product a long so large intervals cannot
		// overflow int.
		return prefs.getLong("check_time", 0) + prefs.getInt("update_interval", 5) * 3600000L;
	}

	public static void markUpdateChecked(Context context) {
		// Stores the current time, which getDownloadTime adds the interval to.
		getPrefs(context).edit().putLong("check_time", System.currentTimeMillis()).commit();
	}

	public static int getVersion(Context context) {
		return getPrefs(context).getInt("version", 0);
	}

	public static void setVersion(Context context, int version) {
		getPrefs(context).edit().putInt("version", version).commit();
	}

	/**
	 * 0: 仅Market, 1: 仅Web, 2: 两者混合
	 */
	public static int getShow(Context context) {
		// Returns 0 when the config never set a value.
		return getPrefs(context).getInt("show", 0);
	}

	public static void setShow(Context context, int show) {
		getPrefs(context).edit().putInt("show", show).commit();
	}

	public static void setUpdateInterval(Context context, int interval) {
		getPrefs(context).edit().putInt("update_interval", interval).commit();
	}

	/**
	 * 0: FAN 然后 AdMob, 1: AdMob 然后 FAN, 2: 仅 AdMob, 3: 仅 FAN
	 */
	public static int getAdType(Context context) {
		// Returns 2 when the config never set a value.
		return getPrefs(context).getInt("ad_type", 2);
	}

	public static void setAdType(Context context, int adType) {
		getPrefs(context).edit().putInt("ad_type", adType).commit();
	}

	public static String getMoreApp(Context context) {
		return getString(context, "moreapp");
	}

	public static void setMoreApp(Context context, String value) {
		setString(context, "moreapp", value);
	}

	public static String getImageAd(Context context) {
		return getString(context, "imgad");
	}

	public static void setImageAd(Context context, String value) {
		setString(context, "imgad", value);
	}

	public static void setTextAd(Context context, String value) {
		setString(context, "textad", value);
	}

	public static String getExitAd(Context context) {
		return getString(context, "exitad");
	}

	public static void setExitAd(Context context, String value) {
		setString(context, "exitad", value);
	}

	public static void setUpdate(Context context, String value) {
		setString(context, "update", value);
	}

	/**
	 * 自有 Banner 广告列表，app_icon 是缓存到本地的图片路径
	 */
	public static String getSelfAds(Context context) {
		return getString(context, "self_ads");
	}

	public static void setSelfAds(Context context, String value) {
		setString(context, "self_ads", value);
	}

	public static void setExtendsData(Context context, String value) {
		setString(context, "extends_data", value);
	}

	/**
	 * 广告图片的缓存目录，不存在时创建
	 */
	public static String getImageDir(Context context) {
		// The folder is named promote inside the app's private files directory.
		File dir = new File(context.getFilesDir(), "promote");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}
}
