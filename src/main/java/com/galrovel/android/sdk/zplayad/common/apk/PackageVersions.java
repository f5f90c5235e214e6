/*
 * Looks up the versionCode of an installed package by name. The not-found exception becomes -1, so
 * callers can compare versions without catching it.
 */
package com.galrovel.android.sdk.zplayad.common.apk;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 已安装包的版本号
 */
public class PackageVersions {

	/**
	 * 未安装时返回 -1
	 */
	public static int getInstalledVersion(Context context, String packageName) {
		try {
			return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return -1;
		}
	}
}
