/*
 * Sends one event as a JSON POST to the address stored under reportUrl in ConfigStore. The address
 * is read on the caller's thread, and each call starts its own thread for the request. The
 * response code is only logged.
 */
package com.galrovel.android.sdk.zplayad.common.report;

import android.content.Context;
import android.text.TextUtils;

import com.galrovel.android.sdk.zplayad.common.GalrovelLog;
import com.galrovel.android.sdk.zplayad.common.config.ConfigStore;
import com.galrovel.android.sdk.zplayad.entity.EventReportEntity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 事件上报：在后台线程把事件以 JSON POST 到配置项 reportUrl 的地址
 */
public class EventReporter {

	public static void report(Context context, final EventReportEntity event) {
		final String reportUrl = ConfigStore.getValue(context, "reportUrl");
		// With no address configured, the event is dropped without starting a thread.
		if (TextUtils.isEmpty(reportUrl)) {
			GalrovelLog.debug("EventReporter", "未配置上报地址，不上报");
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					// Serialising inside the try means a JSONException is logged the same way as a
					// network failure.
					byte[] body = event.toJson().toString().getBytes("UTF-8");
					conn = (HttpURLConnection) new URL(reportUrl).openConnection();
					// Connecting and reading each time out after 10 seconds.
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					conn.setDoOutput(true);
					conn.setRequestMethod("POST");
					conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
					OutputStream out = conn.getOutputStream();
					out.write(body);
					out.close();
					// getResponseCode completes the request and waits for the reply.
					GalrovelLog.debug("EventReporter", "上报结果：" + conn.getResponseCode());
				} catch (Exception e) {
					GalrovelLog.error("EventReporter", "上报失败", e);
				} finally {
					if (conn != null) {
						// disconnect runs after success and failure alike.
						conn.disconnect();
					}
				}
			}
		}).start();
	}
}
