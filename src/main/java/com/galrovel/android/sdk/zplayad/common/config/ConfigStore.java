/*
 * Reads and writes string settings in a private SharedPreferences file. An unset key reads as an
 * empty string, which EventReporter treats as having no report address.
 */
package com.galrovel.android.sdk.zplayad.common.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK配置：appKey、uuid、initBackData，以及事件上报地址 reportUrl
 */
public class ConfigStore {

	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences("galrovel_config", Context.MODE_PRIVATE);
	}

	public static String getValue(Context context, String key) {
		return getPrefs(context).getString(key, "");
	}

	public static void setValue(Context context, String key, String value) {
		// commit writes synchronously, so the value is stored before setValue returns.
		getPrefs(context).edit().putString(key, value).commit();
	}
}
