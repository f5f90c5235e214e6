/*
 * Sends Google Analytics event and exception hits through one lazily created helper and tracker,
 * and swallows any failure so reporting never breaks the caller. Each static send method gets the
 * shared instance, checks the platform level, builds a hit and hands it to getTracker. getTracker
 * makes the tracker on first use from the static trackingId. setTrackingId therefore has to be
 * called before the first hit, because a later call does not change a tracker that already exists.
 */
package com.zj.lib.tts;

import android.content.Context;
import android.os.Build;

class AnalyticsHelper {
    private static AnalyticsHelper instance = null;
    private static String trackingId = null;

    private com.google.android.gms.analytics.GoogleAnalytics analytics;
    private com.google.android.gms.analytics.Tracker tracker;

    private AnalyticsHelper(){}

    private boolean isAnalyticsSupported() {
        // ECLAIR is API level 5; below it no hit is built at all.
        return android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR;
    }

    /**
     * value is set on the event only when it is not null.
     */
    public static void sendEvent(Context context, String category, String action, String label, Long value) {
        final AnalyticsHelper ah = AnalyticsHelper.getInstance();
        if(ah != null && ah.isAnalyticsSupported()) {
            try {
                com.google.android.gms.analytics.HitBuilders.EventBuilder builder = new com.google.android.gms.analytics.HitBuilders.EventBuilder();

                builder.setCategory(category);
                builder.setAction(action);
                builder.setLabel(label);
                if (value != null) {
                    builder.setValue(value);
                }

                ah.getTracker(context).send(builder.build());
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e) {
                e.printStackTrace();
            }
        }
    }

    public static void sendEvent(Context context, String category, String action, String label) {
        AnalyticsHelper.sendEvent(context, category, action, label, null);
    }

    public static void sendException(Context context, String description, Throwable throwable, boolean fatal) {
        final AnalyticsHelper ah = AnalyticsHelper.getInstance();
        if(ah != null && ah.isAnalyticsSupported()) {
            try {
                com.google.android.gms.analytics.HitBuilders.ExceptionBuilder builder = new com.google.android.gms.analytics.HitBuilders.ExceptionBuilder();

                // A null throwable throws here and is caught below, so no hit is sent; a null
                // message gives text such as "load:null" for description "load".
                builder.setDescription(description + ":" + throwable.getMessage());
                builder.setFatal(fatal);
                ah.getTracker(context).send(builder.build());
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e) {
                e.printStackTrace();
            }
        }
    }

    private com.google.android.gms.analytics.Tracker getTracker(Context context) {
        // The GoogleAnalytics instance is looked up again on every call, but the tracker is built
        // only once and then reused with the trackingId it was given.
        this.analytics = com.google.android.gms.analytics.GoogleAnalytics.getInstance(context.getApplicationContext());

        if (this.tracker == null) {
            this.tracker = analytics.newTracker(trackingId);
        }

        return this.tracker;
    }

    private static AnalyticsHelper getInstance() {
        if(instance == null) {
            instance = new AnalyticsHelper();
        }

        return instance;
    }

    public static void setTrackingId(String trackingId) {
        AnalyticsHelper.trackingId = trackingId;
    }
}
