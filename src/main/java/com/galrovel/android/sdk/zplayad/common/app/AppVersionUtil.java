/*
 * Launches another installed app and reads this app's own version name and code from the package
 * manager. A failed lookup gives an empty name or code 0.
 */
package com.galrovel.android.sdk.zplayad.common.app;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.galrovel.android.sdk.zplayad.common.GalrovelLog;

/**
 * 应用版本及启动
 */
public class AppVersionUtil {

	/**
	 * 打开已安装的应用
	 */
	public static void openApp(Context context, String packageName) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		// getLaunchIntentForPackage returns null when the package is not installed or has no
		// launcher activity; that case is only logged.
		if (intent == null) {
			GalrovelLog.debug("AppVersionUtil", "无法打开：" + packageName);
			return;
		}
		// NEW_TASK allows starting the app from a non-Activity context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * 本应用的版本名
	 */
	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * 本应用的版本号
	 */
	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}
}
