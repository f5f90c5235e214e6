package com.cylalor.thirtydaylib.support;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.zj.ui.resultpage.utils.EventLogger;

/**
 * Google Analytics events, screens and errors under the app id given to ThirtyDayManager.init.
 * Errors also go to ErrorReporter. All failures are swallowed and printed.
 */
public class ErrorLogger {
    public static String appId;
    private static Tracker tracker;

    /**
     * 结果页的事件也发到这里
     */
    public static EventLogger.Logger logger = new EventLogger.Logger() {
        @Override
        public void logEvent(Context context, String category, String action, String label) {
            ErrorLogger.logEvent(context, category, action, label);
        }
    };

    private static synchronized Tracker getTracker(Context context) {
        if (tracker == null || !tracker.getTrackingId().equals(appId)) {
            tracker = GoogleAnalytics.getInstance(context.getApplicationContext()).newTracker(appId);
        }
        return tracker;
    }

    public static void logEvent(Context context, String category, String action, String label) {
        logEvent(context, category, action, label, null);
    }

    /**
     * value 可以为null
     */
    public static void logEvent(Context context, String category, String action, String label, Long value) {
        if (appId == null) {
            return;
        }
        try {
            HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder()
                    .setCategory(category)
                    .setAction(action)
                    .setLabel(label);
            if (value != null) {
                builder.setValue(value);
            }
            getTracker(context).send(builder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void trackScreen(Context context, String screenName) {
        if (appId == null) {
            return;
        }
        try {
            Tracker t = getTracker(context);
            t.setScreenName(screenName);
            t.send(new HitBuilders.ScreenViewBuilder().build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 上报异常：发给GA，同时交给ErrorReporter
     */
    public static void logError(Context context, String tag, Throwable throwable, boolean fatal) {
        try {
            if (appId != null) {
                getTracker(context).send(new HitBuilders.ExceptionBuilder()
                        .setDescription(tag + ":" + throwable.getMessage())
                        .setFatal(fatal)
                        .build());
            }
            ErrorReporter.reportExceptionWithNote(context, throwable, fatal, tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
