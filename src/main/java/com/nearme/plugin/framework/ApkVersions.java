/*
 * Reads the versionCode from an APK file on disk without installing it. Returns -1 when the
 * package manager cannot parse the file.
 */
package com.nearme.plugin.framework;

import android.content.Context;
import android.content.pm.PackageInfo;

public final class ApkVersions {

    // 读取 apk 文件的 versionCode，未知时返回 -1
    public static int getVersionCode(Context context, String apkPath) {
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
        return info == null ? -1 : info.versionCode;
    }
}
