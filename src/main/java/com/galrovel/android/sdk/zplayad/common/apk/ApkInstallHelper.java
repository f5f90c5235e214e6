/*
 * Opens the system package installer for an APK file path and chooses how to expose the file based
 * on the Android version.
 */
package com.galrovel.android.sdk.zplayad.common.apk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * 调起系统安装界面
 */
public class ApkInstallHelper {

	public static void install(Context context, String apkPath) {
		File apkFile = new File(apkPath);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK lets this start from a non-Activity context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri uri;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			// 7.0 以上通过 FileProvider 提供文件
			uri = FileProvider.getUriForFile(context, context.getPackageName() + ".galrovel.fileprovider", apkFile);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		} else {
			uri = Uri.fromFile(apkFile);
		}
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		context.startActivity(intent);
	}
}
