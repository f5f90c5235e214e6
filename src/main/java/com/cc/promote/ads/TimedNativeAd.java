/*
 * A native ad that reports NETWORK_ERROR to its listener unless cancelTimeout is called within 15
 * seconds of loadAd. setAdListener has to come first, because it creates the timeout task; AdCache
 * cancels the timer in both load and error callbacks.
 */
package com.cc.promote.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;

public class TimedNativeAd extends NativeAd {

	private Handler handler;
	private Runnable timeoutTask;
	private AdListener listener;

	public TimedNativeAd(Context context, String placementId) {
		super(context, placementId);
		
		// Posting on the main looper lets the timer work from threads with no looper of their own.
		handler = new Handler(Looper.getMainLooper());
	}

	/* (non-Javadoc)
	 * @see com.facebook.ads.NativeAd#setAdListener(com.facebook.ads.AdListener)
	 */
	@Override
	public void setAdListener(AdListener listener) {
		this.listener = listener;
		if (timeoutTask == null) {
			timeoutTask = new Runnable() {
				@Override
				public void run() {
					// The current listener gets the timeout, even if it was replaced after loadAd.
					if (TimedNativeAd.this.listener != null) {
						TimedNativeAd.this.listener.onError(
								TimedNativeAd.this,
								AdError.NETWORK_ERROR);
					}
				}
			};
		}
		super.setAdListener(listener);
	}

	/* (non-Javadoc)
	 * @see com.facebook.ads.NativeAd#loadAd()
	 */
	@Override
	public void loadAd() {
		super.loadAd();
		handler.postDelayed(timeoutTask, 15000);
	}

	public void cancelTimeout() {
		if (timeoutTask != null) {
			handler.removeCallbacks(timeoutTask);
		}
	}
}
