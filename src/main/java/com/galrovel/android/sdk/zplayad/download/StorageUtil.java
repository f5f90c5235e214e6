/*
 * Reports whether external storage is mounted read-write (MEDIA_MOUNTED) and gives the storage
 * root's absolute path.
 */
package com.galrovel.android.sdk.zplayad.download;

import android.os.Environment;

/**
 * SD卡状态及路径
 */
public class StorageUtil {

	public static boolean hasSdCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static String getSdCardPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}
}
