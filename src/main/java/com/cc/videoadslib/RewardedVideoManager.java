/*
 * Process-wide wrapper around MoPub rewarded video for a single ad unit. init must run first: it
 * starts the SDK, stores the unit id, registers a listener that reloads after failures and closes,
 * and requests the first ad. showIfReady and isReady act on that stored unit, and the lifecycle
 * methods forward to MoPub.
 */
package com.cc.videoadslib;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.mopub.common.MoPub;
import com.mopub.common.MoPubReward;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.vungle.publisher.VunglePub;

import java.util.Set;

public class RewardedVideoManager {

    private static RewardedVideoManager instance;

    /**
     * Created lazily on first call. The synchronized keyword stops two threads from each creating
     * an instance.
     */
    public static synchronized RewardedVideoManager getInstance() {

        if (instance == null) {
            instance = new RewardedVideoManager();
        }

        return instance;
    }

    private String adUnitId = "";
    /**
     * Counts consecutive load failures and is reset only by a successful load.
     */
    private int retryCount = 0;
    private VideoAdListener listener;

    public void init(Activity activity, String adUnitId) {

        MoPub.initializeRewardedVideo(activity);

        this.adUnitId = adUnitId;

        MoPub.setRewardedVideoListener(new MoPubRewardedVideoListener() {
            @Override
            public void onRewardedVideoLoadSuccess(@NonNull String adUnitId) {
                retryCount = 0;
            }

            @Override
            public void onRewardedVideoLoadFailure(@NonNull String adUnitId,
                                                   @NonNull MoPubErrorCode errorCode) {
                // Retry loading up to three times in a row
                retryCount++;
                // Failures 1, 2 and 3 each trigger a reload. At the fourth, retryCount is 4 and
                // loading stops. A reload after a close also gets no retry until some load
                // succeeds.
                if (retryCount <= 3) {
                    loadAd();
                }
            }

            @Override
            public void onRewardedVideoStarted(@NonNull String adUnitId) {
                if (listener != null) {
                    listener.onAdStarted();
                }
            }

            @Override
            public void onRewardedVideoPlaybackError(@NonNull String adUnitId,
                                                     @NonNull MoPubErrorCode errorCode) {
            }

            @Override
            public void onRewardedVideoClosed(@NonNull String adUnitId) {
                if (listener != null) {
                    listener.onAdClosed();
                }
                // The listener is cleared after each close, so a caller must set it again before
                // every show. A new ad is then requested for the next show.
                listener = null;
                loadAd();
            }

            @Override
            public void onRewardedVideoCompleted(@NonNull Set<String> adUnitIds, @NonNull MoPubReward reward) {
            }
        });

        loadAd();
    }

    /**
     * The listener hears the next video's start and close.
     */
    public void setListener(VideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        MoPub.loadRewardedVideo(adUnitId);
    }

    /**
     * Returns false without showing anything when no ad is loaded for the unit.
     */
    public boolean showIfReady() {

        boolean ready = false;

        if (isReady()) {
            MoPub.showRewardedVideo(adUnitId);
            ready = true;
        }

        return ready;
    }

    public boolean isReady() {
        return MoPub.hasRewardedVideo(adUnitId);
    }

    /**
     * Unregisters the MoPub listener, which also ends automatic reloading. Errors from the SDK are
     * only logged.
     */
    public void removeListener() {

        try {
            MoPub.setRewardedVideoListener(null);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error error) {
            error.printStackTrace();
        }
    }

    public void onCreate(Activity activity) {
        MoPub.onCreate(activity);
    }

    public void onPause(Activity activity) {
        MoPub.onPause(activity);
    }

    public void onResume(Activity activity) {
        MoPub.onResume(activity);
    }

    public void onStart(Activity activity) {
        MoPub.onStart(activity);
    }

    public void onRestart(Activity activity) {
        MoPub.onRestart(activity);
    }

    public void onStop(Activity activity) {
        MoPub.onStop(activity);
    }

    /**
     * Also clears Vungle's event listeners. Any exception from that is logged and ignored.
     */
    public void onDestroy(Activity activity) {

        MoPub.onDestroy(activity);

        try {
            VunglePub.getInstance().setEventListeners(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onBackPressed(Activity activity) {
        MoPub.onBackPressed(activity);
    }
}
