package com.cc.promote.util;

import android.content.Context;

import com.cc.promote.config.AdConfigStore;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the ad config JSON from the URL that DownloadStarter saved.
 */
public class ServerDataFetcher {

	private Context context;

	public ServerDataFetcher(Context context) {
		this.context = context;
	}

	/**
	 * Returns the reply body, or "" when no URL is saved, on a non-200 reply or on any failure.
	 */
	public String fetch() {
		String url = AdConfigStore.getUrl(context);
		if (url.equals("")) {
			return "";
		}
		InputStream is = null;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			conn.setRequestMethod("GET");
			if (conn.getResponseCode() != 200) {
				return "";
			}
			is = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int len;
			while ((len = is.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return out.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
