/*
 * Tells whether a package is installed by asking PackageManager once per name and keeping the
 * answer in a map on the singleton. Cached entries never expire, so later installs or removals are
 * not seen in this process.
 */
package com.cc.promote.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.HashMap;
import java.util.Map;

public class PackageChecker {

	private static PackageChecker instance;
	private Map<String, Boolean> packageCache;
	
	private PackageChecker() {
		packageCache = new HashMap<String, Boolean>();
	}
	
	public synchronized static PackageChecker getInstance() {
		if (instance == null) {
			instance = new PackageChecker();
		}
		return instance;
	}
	
	/**
	 * 检测某个包名的APP是否安装
	 */
	public boolean isPackageInstalled(Context context, String packageName) {
		boolean installed = false;
		// Both true and false answers are cached, so repeated checks for a missing package also
		// skip PackageManager.
		if (packageCache != null && packageCache.containsKey(packageName)) {
			installed = packageCache.get(packageName);//get the cached status
		} else {
			PackageInfo pi = null;
			try {
				// The flag also matches packages uninstalled with their data kept; any exception,
				// including an unknown name, leaves pi null.
				pi = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
			} catch (Exception e) {
				e.printStackTrace();
			} catch (Error e) {
				e.printStackTrace();
			}
			if (pi == null) {
				installed = false;
				if (packageCache != null) {
					packageCache.put(packageName, installed);
				}
			} else {
				if (packageCache != null) {
					packageCache.put(packageName, true);
				}
				installed = true;
			}
		}
		return installed;
	}

}
