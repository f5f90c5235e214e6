/*
 * Saves a download title and URL and starts DownloadService when the stored download time has
 * already passed.
 */
package com.ad.promote;

import android.content.Context;
import android.content.Intent;

import com.cc.promote.config.AdConfigStore;
import com.cc.promote.service.DownloadService;

public class DownloadStarter {


	/**
	 * 保存参数，到达下载时间后启动下载服务
	 */
	public static void scheduleDownload(Context context, String title, String url) {
		AdConfigStore.saveTitle(context, title);
		
		AdConfigStore.saveUrl(context, url);
		
		long interval = System.currentTimeMillis() - AdConfigStore.getDownloadTime(context); 
		// If the stored time is still in the future, only the values are saved.
		if (interval > 0) {
			context.startService(new Intent(context, DownloadService.class));
		}
	}
}
