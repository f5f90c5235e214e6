/*
 * Handles the download-complete broadcast. It looks up the download id in DownloadDao, and only
 * when a record exists it passes the record's id and file path to
 * DownloadHandler.installDownloadedApk with the flag true.
 */
package com.galrovel.android.sdk.zplayad.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galrovel.android.sdk.zplayad.common.db.DownloadDao;
import com.galrovel.android.sdk.zplayad.entity.DownloadRecord;

/**
 * 系统下载完成后，安装由 DownloadHandler 发起的下载
 */
public class DownloadCompleteReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
		// Downloads that have no stored record are ignored.
		DownloadRecord record = DownloadDao.getInstance(context).queryBy("downloadid", String.valueOf(downloadId));
		if (record != null) {
			// 首次下载完成，上报完成事件并安装
			DownloadHandler.installDownloadedApk(context, record.getDownloadId(), record.getFilePath(), true);
		}
	}
}
