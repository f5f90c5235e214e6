// Stand-in for MoPub SDK 4.x MoPub (rewarded video statics): videos never fill; loadRewardedVideo posts
// onRewardedVideoLoadFailure(adUnitId, NO_FILL) to the registered listener on the main thread, and
// hasRewardedVideo is always false. The lifecycle calls do nothing.
package com.mopub.common;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoListener;

public final class MoPub {

    private static volatile MoPubRewardedVideoListener rewardedVideoListener;
    private static int loadCount;

    private MoPub() {
    }

    public static void initializeRewardedVideo(Activity activity) {
    }

    public static void setRewardedVideoListener(MoPubRewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    /** The answer comes later on the main thread and goes to the listener registered at that time. */
    public static void loadRewardedVideo(final String adUnitId) {
        loadCount++;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                MoPubRewardedVideoListener listener = rewardedVideoListener;
                if (listener != null) {
                    listener.onRewardedVideoLoadFailure(adUnitId, MoPubErrorCode.NO_FILL);
                }
            }
        });
    }

    /** How many loads were asked for since the last reset. */
    public static int getLoadCount() {
        return loadCount;
    }

    public static void resetLoadCount() {
        loadCount = 0;
    }

    public static boolean hasRewardedVideo(String adUnitId) {
        return false;
    }

    /** There is never a video to show. */
    public static void showRewardedVideo(String adUnitId) {
    }

    public static void onCreate(Activity activity) {
    }

    public static void onStart(Activity activity) {
    }

    public static void onRestart(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }

    public static void onBackPressed(Activity activity) {
    }
}
