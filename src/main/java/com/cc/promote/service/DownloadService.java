/*
 * Fetches a JSON ad configuration from the server, saves its fields in AdConfigStore and then
 * caches the listed images on local storage. Control flows from onStart to checkUpdate's worker
 * thread. If the config is accepted and there is enough free space, it passes to cacheImages' own
 * thread, which calls downloadFile for each image. cacheImages reads back the lists that
 * checkUpdate just stored and replaces them with versions that point at local files. All exits of
 * both threads post stopMessageCode to handler, which stops the service.
 */
package com.cc.promote.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.cc.promote.config.AdConfigStore;
import com.cc.promote.util.Md5Helper;
import com.cc.promote.util.NetworkChecker;
import com.cc.promote.util.ServerDataFetcher;
import com.cc.promote.util.StorageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class DownloadService extends Service {

	/**
	 * Returning null means the service can only be started, not bound.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate(){
		super.onCreate();
	}
	
	/**
	 * Each start launches a new check. checkUpdate's synchronized only guards creating the thread,
	 * so checks from overlapping starts run in parallel.
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		Log.e("checkUpdate","start.....");
		checkUpdate(this);
	}

	/**
	 * Zero is the only message code handler acts on.
	 */
	private final int stopMessageCode = 0x00;
	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs the service, so
	 * stopSelf runs there rather than on a worker thread.
	 */
	private Handler handler;
	{
		// Stops the service once the background work has finished
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case stopMessageCode:
					Log.e("checkUpdate","stop.....");
					stopSelf();
					break;
				}
			}
		};
	}

	public synchronized void checkUpdate(final Context context) {
		new Thread(new Runnable() {
			public void run() {
				try {

					if (NetworkChecker.isNetworkAvailable(context)) {
						// The check is marked done before fetching, so it counts even if the fetch
						// or parse then fails.
						AdConfigStore.markUpdateChecked(context);
						String resultData = new ServerDataFetcher(context)
								.fetch();
						// An empty reply or an empty JSON array means there is nothing to apply.
						if (resultData.equals("")|| resultData.equals("[]")) {
							handler.sendEmptyMessage(stopMessageCode);
						} else {
							JSONObject data = new JSONObject(resultData);
							// Only a lower version is rejected. For example, if the stored version
							// is 3, a server version of 2 stops the service, while 3 or 4
							// overwrites everything and recaches.
							if(data.optInt("version")<AdConfigStore.getVersion(context)){
								handler.sendEmptyMessage(stopMessageCode);
							}else{
								// Missing keys fall back to defaults: version and show become 0,
								// update_interval 5, ad_type 2, and string fields "", which clears
								// their stored lists.
								AdConfigStore.setVersion(context,  data.optInt("version"));
								AdConfigStore.setShow(context,  data.optInt("show"));
								AdConfigStore.setUpdateInterval(context,  data .optInt("update_interval", 5));
								AdConfigStore.setMoreApp(context,  data .optString("moreapp", ""));
								AdConfigStore.setImageAd(context,  data.optString("imgad", ""));
								AdConfigStore.setTextAd(context,  data.optString("textad", ""));
								AdConfigStore.setExitAd(context,  data.optString("exitad", ""));
								AdConfigStore.setUpdate(context,  data.optString("update", ""));
								Log.e("-ad_type net=-",  data.optInt("ad_type", 2)+"==");
								AdConfigStore.setAdType(context,  data.optInt("ad_type", 2));
								AdConfigStore.setSelfAds(context,  data.optString("self_ads", ""));
								AdConfigStore.setExtendsData(context,  data.optString("extends_data", ""));

								// More than 20 MB of free space is required; at exactly 20 the
								// service stops without caching. On the caching path, cacheImages
								// sends the stop message itself.
								if (new StorageUtil().getFreeSpaceMb(AdConfigStore.getImageDir(context)) > 20) {
									cacheImages(context);
								} else {
									handler.sendEmptyMessage(stopMessageCode);
								}
							}
						}
					} else {
						handler.sendEmptyMessage(stopMessageCode);
					}
				} catch (Exception e) {
					handler.sendEmptyMessage(stopMessageCode);
					e.printStackTrace();
				} catch (Error error) {
					handler.sendEmptyMessage(stopMessageCode);
					error.printStackTrace();
				}
			}
		}).start();

	}

	/**
	 * Processes the image ad, exit ad and self ad lists in that order, each stored as a JSON array
	 * string.
	 */
	public void cacheImages(final Context context) {

		new Thread(new Runnable() {
			public void run() {
				try {

					String value = AdConfigStore.getImageAd(context);
					if (value != null && !value.equals("")) {
						JSONArray array = new JSONArray(value);
						JSONObject item = null;
						JSONArray newArray = new JSONArray();
						File file = null;
						// Image ads whose file cannot be obtained, or that lack imgurl or
						// marketurl, are dropped. Kept entries are rebuilt with only the four
						// fields below.
						for (int i = 0; i < array.length(); i++) {
							item = array.getJSONObject(i);
							try {

								String packageName = item.optString("package", "");
								// The MD5 of the URL is the file name, so a URL maps to the same
								// file on every run, and an existing file skips the download.
								String fileName = new Md5Helper().md5(item.getString("imgurl"));

								file = new File(AdConfigStore.getImageDir(context)+ "/" + fileName);
								if (file.exists() || downloadFile(item.getString("imgurl"),file) != null) {
									JSONObject localItem = new JSONObject();
									localItem.put("imgurl", file.getAbsolutePath());
									localItem.put("marketurl", item.getString("marketurl"));
									localItem.put("showed", false);
									localItem.put("package", packageName);
									newArray.put(localItem);
									localItem = null;
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						AdConfigStore.setImageAd(context,  newArray.toString());
						newArray = null;
					}

					value =  AdConfigStore.getExitAd(context);
					if (value != null && !value.equals("")) {
						JSONArray array = new JSONArray(value);
						JSONObject item = null;
						JSONArray newArray = new JSONArray();
						File file = null;
						// Exit ads keep all their original fields with app_icon swapped for the
						// local path. Entries that fail are dropped.
						for (int i = 0; i < array.length(); i++) {
							item = array.getJSONObject(i);
							try {
								String fileName = new Md5Helper().md5(item.getString("app_icon"));
								file = new File(AdConfigStore.getImageDir(context)+ "/" + fileName);
								if (file.exists() || downloadFile(item.getString("app_icon"),file) != null) {
									item.put("app_icon", file.getAbsolutePath());
									newArray.put(item);
									item = null;
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						AdConfigStore.setExitAd(context,  newArray.toString());
						newArray = null;
					}

					value =  AdConfigStore.getSelfAds(context);
					if (value != null && !value.equals("")) {
						JSONArray array = new JSONArray(value);
						JSONObject item = null;
						File file = null;
						// Self ads are never dropped. Only entries with a non-empty package get a
						// local icon, and a failed download leaves the remote URL in place.
						for (int i = 0; i < array.length(); i++) {
							item = array.getJSONObject(i);
							String app_icon = item.optString("app_icon", "");
							String packageName = item.optString("package", "");
							try {
								if (!packageName.equals("")) {
									String fileName = new Md5Helper() .md5(app_icon);
									file = new File( AdConfigStore.getImageDir(context)+ "/" + fileName);
									if (file.exists() || downloadFile(app_icon, file) != null) {
										item.put("app_icon", file.getAbsolutePath());
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						AdConfigStore.setSelfAds(context,  array.toString());
						array = null;
					}

				} catch (Exception e) {
					// A list that fails to parse aborts the lists after it, but finally still
					// sends the stop message.
					e.printStackTrace();
				} finally {
					handler.sendEmptyMessage(stopMessageCode);
				}
			}
		}).start();
	}

	/**
	 * Returns the file's absolute path after a 200 response, or null for any other status or
	 * failure. Connect and read timeouts are 10 and 30 seconds.
	 */
	private String downloadFile(String imgurl, File file) {
		InputStream is = null;
		FileOutputStream fos = null;
		String path = null;
		try {
			URL url = new URL(imgurl);
			HttpURLConnection conn = (HttpURLConnection) url
					.openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			conn.setRequestMethod("GET");
			int responseCode = conn.getResponseCode();

			Log.e("image url", responseCode+"/"+imgurl);
			if (responseCode == 200) {
				if (!file.exists() || file.length() == 0) {
					file.createNewFile();
				}
				is = conn.getInputStream();
				fos = new FileOutputStream(file);
				// Copies the body in 8192-byte chunks.
				byte[] buffer = new byte[8192];
				int len;
				while ((len = is.read(buffer)) != -1) {
					fos.write(buffer, 0, len);
				}
				fos.flush();
				path = file.getAbsolutePath();
			} else {
				path = null;
			}
			conn.disconnect();
		} catch (Error error) {
			// On failure the stream is closed before the partial file is deleted. Closing it again
			// in finally does nothing more.
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (file.exists()) {
				file.delete();
			}
			path = null;
			error.printStackTrace();
		} catch (Exception e) {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			if (file.exists()) {
				file.delete();
			}
			path = null;
			e.printStackTrace();
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
				if (is != null) {
					is.close();
				}

			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return path;

	}

}
