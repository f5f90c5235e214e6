/*
 * Keeps one shared pool of Facebook native ads. preloadAds starts two loads, and each loaded ad
 * joins the ready list only after its icon has been fetched on a background thread. obtainAd hands
 * out the first ad younger than 50 minutes, first from the ready list and then from ads returned
 * through recycleAd. The loading flag and the pendingLoads counter track one preload round, so a
 * new round starts only after both attempts of the last one have reported. All list and counter
 * access is synchronized on the single instance, because SDK callbacks and download threads call
 * back into it.
 */
package com.cc.promote.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class AdCache {
	
	private static AdCache instance = null;
	/**
	 * Number of ads asked for in each preload round; onLoadAttemptDone ends the round after this
	 * many attempts report.
	 */
	private static int PRELOAD_COUNT = 2;
	
	/**
	 * Loaded ads with a decoded icon that have not yet been handed out; download threads fill it
	 * and obtainAd drains it.
	 */
	private ArrayList<CachedAd> readyAds = new ArrayList<CachedAd>();
	/**
	 * Ads given back through recycleAd, at most three; obtainAd uses them only when no ready ad is
	 * fresh.
	 */
	private ArrayList<CachedAd> cachedAds = new ArrayList<CachedAd>();
	
	/**
	 * True from preloadAds until every attempt of the round has reported, which stops obtainAd
	 * from starting overlapping rounds.
	 */
	private boolean loading = false;
	private int pendingLoads = 0;
	private PlacementIdProvider provider;
	
	/**
	 * Creates the instance on the first call and replaces its provider on every call, so later
	 * preloads use the provider from the latest caller; a null provider throws
	 * IllegalArgumentException.
	 */
	public synchronized static AdCache getInstance(PlacementIdProvider provider) {
		if (provider == null) {
			throw new IllegalArgumentException();
		}
		if (instance == null) {
			instance = new AdCache();
		}
		instance.provider = provider;
		return instance;
	}
	
	/**
	 * Each list is scanned from the front: null and expired entries are released and removed, the
	 * first fresh entry is removed and returned, and later entries stay. Example: readyAds
	 * [expired A, fresh B, fresh C] releases A, returns B and leaves [C], so no preload starts.
	 * Returns null when neither list has a fresh ad.
	 */
	public synchronized CachedAd obtainAd(Context ctx) {
		CachedAd ad = null;
		ArrayList<CachedAd> pending = new ArrayList<CachedAd>();
		for (int i = 0; i < readyAds.size(); i++) {
			ad = readyAds.get(i);
			if (ad != null) {//check ad validation
				// 3000000 ms is 50 minutes, counted from when the ad finished loading, not from
				// when its icon arrived.
				if (System.currentTimeMillis() - ad.timestamp < 3000000) {
					pending.add(ad);//have a validate ad
					break;
				}
			}
			pending.add(ad);//invalidate ad
			releaseAd(ad);
			ad = null;
		}
		for (int i = 0; i < pending.size(); ++i) {
			readyAds.remove(pending.get(i));
		}
		Log.e("AdService", "ad_list.size:" + readyAds.size());
		// The refill starts as soon as the ready list is empty, even when an ad is returned by
		// this call, so that a later call can find one.
		if (readyAds.size() < 1 && !loading) {
			preloadAds(ctx);
		}
		
		// The recycled list gets the same scan only when no ready ad qualified; an ad taken from
		// it leaves the list, so it is not handed out twice unless it is recycled again.
		if (ad == null) {
			pending.clear();
			for (int i = 0; i < cachedAds.size(); i++) {
				ad = cachedAds.get(i);
				if (ad != null) {//check ad validation
					if (System.currentTimeMillis() - ad.timestamp < 3000000) {
						pending.add(ad);//have a validate ad
						break;
					}
				}
				pending.add(ad);//invalidate ad
				releaseAd(ad);
				ad = null;
			}
			for (int i = 0; i < pending.size(); ++i) {
				cachedAds.remove(pending.get(i));
			}
		}
		Log.e("AdService", "ad_cache.size:" + cachedAds.size());
		return ad;
	}
	
	public synchronized void addReadyAd(CachedAd ad) {
		if (readyAds != null) {
			readyAds.add(ad);
		}
	}
	
	/**
	 * Detaches the view and listener, then appends the ad; when three ads are already held, the
	 * oldest is destroyed first, so the list never holds more than three. A null ad is appended
	 * and then dropped by the next obtainAd scan.
	 */
	public synchronized void recycleAd(CachedAd ad) {
		// The view and listener of the screen that showed the ad are let go.
		if (ad != null && ad.nativeAd != null) {
			ad.nativeAd.unregisterView();
			ad.nativeAd.setAdListener(null);
		}
		if (cachedAds != null) {
			if (cachedAds.size() >= 3) {
				releaseAd(cachedAds.get(0));
				cachedAds.remove(0);
			}
			cachedAds.add(ad);
		}
		Log.e("AdService", "recycle ad ad_cache.size:" + cachedAds.size());
	}
	
	/**
	 * Destroys the native ad and recycles both bitmaps, nulling each field so that a second call
	 * does nothing; a null ad is ignored.
	 */
	public synchronized void releaseAd(CachedAd ad) {
		if (ad != null) {
			if (ad.nativeAd != null) {
				ad.nativeAd.setAdListener(null);
				ad.nativeAd.destroy();
				ad.nativeAd = null;
			}
			if (ad.iconBitmap != null && !ad.iconBitmap.isRecycled()) {
				ad.iconBitmap.recycle();
				ad.iconBitmap = null;
			}
			if (ad.imageBitmap != null && !ad.imageBitmap.isRecycled()) {
				ad.imageBitmap.recycle();
				ad.imageBitmap = null;
			}
		}
	}
	
	/**
	 * Each attempt reports here once, when it fails, times out or finishes its icon step; the
	 * PRELOAD_COUNT-th report resets the counter and clears loading.
	 */
	private synchronized void onLoadAttemptDone() {
		pendingLoads++;
		if (pendingLoads == PRELOAD_COUNT) {
			pendingLoads = 0;
			loading = false;
		}
	}
	
	public synchronized void preloadAds(final Context ctx) {
		loading = true;
		for (int i = 0; i < PRELOAD_COUNT; i++) {
			try {
				// The wrapper keeps only the application context and adds the new-task flag to any
				// activity the ad starts.
				final TimedNativeAd nativeAd = new TimedNativeAd(new NewTaskContextWrapper(ctx), provider.getPlacementId());
				nativeAd.setAdListener(new AdListener() {
					@Override
					public void onError(Ad failedAd, AdError error) {
						// Stops the 15 second timer so the timeout does not count this attempt again.
						nativeAd.cancelTimeout();
						onLoadAttemptDone();
						Log.e("AdService", "load ads faild:" + pendingLoads + "/" + error.getErrorMessage());
					}

					@Override
					public void onAdLoaded(Ad loadedAd) {
						// Only a callback for this attempt's own ad goes on to the icon download,
						// which then reports the attempt itself; any other ad is counted here.
						if (loadedAd == nativeAd) {
							nativeAd.cancelTimeout();
							
							CachedAd ad = new CachedAd();
							ad.nativeAd = nativeAd;
							ad.timestamp = System.currentTimeMillis();
							downloadIcon(ctx, ad);
						} else {
							onLoadAttemptDone();
						}
						Log.e("AdService", "onAdLoaded:" + pendingLoads);
					}

					@Override
					public void onAdClicked(Ad clickedAd) {
					}
				});
				nativeAd.loadAd();
			} catch (Exception e) {
				// A failure while creating or loading still counts the attempt; without it loading
				// would stay true and no later round could start.
				e.printStackTrace();
				onLoadAttemptDone();
			} catch (Error e) {
				e.printStackTrace();
				onLoadAttemptDone();
			}
		}
	}
	
	/**
	 * The ad joins readyAds only when the server answers HTTP 200 and the body decodes to a bitmap
	 * with nonzero width and height.
	 */
	private synchronized void downloadIcon(Context context, final CachedAd ad) {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				InputStream is = null;
				NativeAd.Image icon = ad.nativeAd.getAdIcon();
				// An ad with no icon entry is counted but is neither added nor released here.
				if (icon == null) {
					onLoadAttemptDone();
				} else {
					try {
						URL url = new URL(icon.getUrl());
						HttpURLConnection conn = (HttpURLConnection)url.openConnection();
						// Limits the connect to 10 seconds and each read to 30, so a stalled
						// server ends in an exception that is caught below.
						conn.setConnectTimeout(10000);
						conn.setReadTimeout(30000);
						conn.setRequestMethod("GET");
						if (conn.getResponseCode() == 200) {
							is = conn.getInputStream();
							Bitmap bitmap = BitmapFactory.decodeStream(is);
							if (bitmap != null && bitmap.getWidth() != 0 && bitmap.getHeight() != 0) {
								ad.iconBitmap = bitmap;
								addReadyAd(ad);
								Log.e("AdService", "native icon bitmap load success");
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						// Counted whether or not the download succeeded; an ad left without its icon
						// is destroyed.
						onLoadAttemptDone();
						if (ad.iconBitmap == null) {
							releaseAd(ad);
						}
						if (is != null) {
							try {
								is.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		});
		t.start();
	}
}
