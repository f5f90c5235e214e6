/*
 * A banner that reports NETWORK_ERROR to its listener unless cancelTimeout is called within 6
 * seconds of loadAd. setAdListener must run before loadAd, since it creates the timeout task.
 */
package com.cc.promote.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;

public class TimedBannerAd extends ReflectiveBannerAd {
	private Handler handler;
	private Runnable timeoutTask;
	private AdListener listener;

	public TimedBannerAd(Context context, String placementId, AdSize adSize) {
		super(context, placementId, adSize);
		
		// The main looper makes the timeout fire on the main thread whatever thread called loadAd.
		handler = new Handler(Looper.getMainLooper());
	}
	
	/* (non-Javadoc)
	 * @see com.facebook.ads.AdView#setAdListener(com.facebook.ads.AdListener)
	 */
	@Override
	public void setAdListener(AdListener listener) {
		this.listener = listener;
		if (timeoutTask == null) {
			timeoutTask = new Runnable() {
				@Override
				public void run() {
					// The listener is read when the timer fires, so the latest one set gets the
					// error; with none set, the timeout does nothing.
					if (TimedBannerAd.this.listener != null) {
						TimedBannerAd.this.listener.onError(
								TimedBannerAd.this,
								AdError.NETWORK_ERROR);
					}
				}
			};
		}
		super.setAdListener(listener);
	}

	/* (non-Javadoc)
	 * @see com.facebook.ads.AdView#loadAd()
	 */
	@Override
	public void loadAd() {
		super.loadAd();
		handler.postDelayed(timeoutTask, 6000);
	}
	
	public void cancelTimeout() {
		if (timeoutTask != null) {
			handler.removeCallbacks(timeoutTask);
		}
	}
}
