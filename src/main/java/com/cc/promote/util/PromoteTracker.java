/*
 * Sends Google Analytics events for promotion impressions and clicks. Impressions go to a tracker
 * sampled at 5 percent and clicks to a second, unsampled tracker. Both trackers are created lazily
 * on the singleton from the application context and reused. Each event's category is the placement
 * between a fixed prefix and suffix, its action is the host package name and its label is the
 * title; any failure is printed and swallowed.
 */
package com.cc.promote.util;

import android.content.Context;
import android.os.Build;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class PromoteTracker {
	private static PromoteTracker instance = null;

	private GoogleAnalytics analytics;
	private Tracker tracker;
	private Tracker clickTracker;

	private PromoteTracker()
	{
	}

	public synchronized static PromoteTracker getInstance()
	{
		if (null == instance) {
			instance = new PromoteTracker();
		}
		return instance;
	}

	private boolean isAnalyticsSupported() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR;
	}

	private Tracker getTracker(Context context)
	{
		// The analytics instance is fetched on every call, but the tracker is created only once.
		analytics = GoogleAnalytics.getInstance(context.getApplicationContext());

		if (null == tracker) {
			tracker = analytics.newTracker("UA-XXXXXXXX-1");
			// The sample rate is in percent, so about one in twenty clients sends impressions.
			tracker.setSampleRate(5.0);
		}

		return tracker;
	}
	
	private Tracker getSecondaryTracker(Context context)
	{
		analytics = GoogleAnalytics.getInstance(context.getApplicationContext());

		if (null == clickTracker) {
			clickTracker = analytics.newTracker("UA-XXXXXXXX-2");
		}

		return clickTracker;
	}

	public void sendImpression(Context context, String title, String placement) {
		PromoteTracker instance = PromoteTracker.getInstance();

		if (null != instance && instance.isAnalyticsSupported()) {
			try {
				Tracker tracker = instance.getTracker(context);
				
				HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
				builder.setCategory("推广-" + placement + "-展现");
				// Concatenating with "" turns a null value into the text "null" instead of passing
				// null.
				builder.setAction("" + context.getPackageName());
				builder.setLabel("" + title);
				tracker.send(builder.build());
			} catch (Exception e) {
				e.printStackTrace();
			} catch (Error e) {
				e.printStackTrace();
			}
		}
	}
	
	public void sendClick(Context context, String title, String placement) {
		PromoteTracker instance = PromoteTracker.getInstance();

		if (null != instance && instance.isAnalyticsSupported()) {
			try {
				Tracker tracker = instance.getSecondaryTracker(context);
	
				HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
				// Example: placement "home" gives category "推广-home-点击".
				builder.setCategory("推广-" + placement + "-点击");
				builder.setAction("" + context.getPackageName());
				builder.setLabel("" + title);
				tracker.send(builder.build());
			} catch (Exception e) {
				e.printStackTrace();
			} catch (Error e) {
				e.printStackTrace();
			}
		}
	}
}
