/*
 * Checks ad loading where every request answers NO_FILL. The native-ad cache must answer null from
 * obtainAd, and each call must start another batch of loads. TimedBannerAd and TimedNativeAd must
 * report NO_FILL first and NETWORK_ERROR when their timeout elapses, unless cancelTimeout ran, and
 * a loadAd after cancelTimeout must set up the timeout again. The main looper shadow advances
 * time, so the timeouts pass without any real waiting.
 */
package com.cc.promote.ads;

import android.app.Activity;
import android.os.Looper;

import com.cylalor.thirtydaylib.support.ads.AdHelper;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The native-ad cache and the timed FAN banner on the FAN stand-in, which never fills. */
@RunWith(RobolectricTestRunner.class)
public class AdCacheTest {

    @Test
    public void obtainAdAnswersNullAndKeepsLoading() {
        // the cache is process-wide and the test sandbox outlives a test: start from a new one
        ReflectionHelpers.setStaticField(AdCache.class, "instance", null);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 3; i++) {
            // Three rounds show that obtainAd stays null and keeps starting loads even after the
            // previous batch has failed and timed out.
            assertNull(AdCache.getInstance(AdHelper.getNativeIdProvider()).obtainAd(activity));
            assertFalse(main.isIdle()); // a new batch of loads is under way
            main.idle(); // NO_FILL answers
            main.idleFor(Duration.ofSeconds(16)); // past the 15 s load timeout
        }
    }

    @Test
    public void bannerReportsTimeoutUnlessCancelled() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Without a cancel, the banner reports NO_FILL at once and NETWORK_ERROR at its 6 s
        // timeout; with a cancel, it reports only NO_FILL.
        assertEquals(Arrays.asList(AdError.NO_FILL, AdError.NETWORK_ERROR), load(activity, false));
        assertEquals(Arrays.asList(AdError.NO_FILL), load(activity, true));
    }

    @Test
    public void aReloadAfterCancelTimesOutAgain() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<AdError> errors = new ArrayList<AdError>();
        AdListener listener = new AdListener() {
            public void onError(Ad ad, AdError error) { errors.add(error); }
            public void onAdLoaded(Ad ad) { }
            public void onAdClicked(Ad ad) { }
        };
        TimedBannerAd banner = new TimedBannerAd(new NewTaskContextWrapper(activity),
                AdHelper.getBannerPlacementId(), AdHelper.getBannerSize(activity));
        TimedNativeAd nativeAd = new TimedNativeAd(new NewTaskContextWrapper(activity),
                AdHelper.getNativeIdProvider().getPlacementId());
        banner.setAdListener(listener);
        nativeAd.setAdListener(listener);
        banner.loadAd();
        nativeAd.loadAd();
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // The idle delivers both first NO_FILLs, and cancelTimeout drops the first timeouts. The
        // reloads then give two more NO_FILLs and one NETWORK_ERROR each within 16 s, enough for
        // the native ad's 15 s and the banner's 6 s; four NETWORK_ERRORs would mean the cancel was
        // ignored.
        main.idle();
        banner.cancelTimeout();
        nativeAd.cancelTimeout();
        banner.loadAd();
        nativeAd.loadAd();
        main.idleFor(Duration.ofSeconds(16));
        assertEquals(Arrays.asList(AdError.NO_FILL, AdError.NO_FILL, AdError.NO_FILL, AdError.NO_FILL,
                AdError.NETWORK_ERROR, AdError.NETWORK_ERROR), errors);
    }

    private static List<AdError> load(Activity activity, boolean cancel) {
        final List<AdError> errors = new ArrayList<AdError>();
        TimedBannerAd banner = new TimedBannerAd(new NewTaskContextWrapper(activity),
                AdHelper.getBannerPlacementId(), AdHelper.getBannerSize(activity));
        banner.setAdListener(new AdListener() {
            public void onError(Ad ad, AdError error) { errors.add(error); }
            public void onAdLoaded(Ad ad) { }
            public void onAdClicked(Ad ad) { }
        });
        banner.loadAd();
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // idle runs only tasks already due, so it delivers the immediate NO_FILL without moving
        // the clock.
        main.idle();
        if (cancel) {
            banner.cancelTimeout();
        }
        // 5900 ms keeps the clock short of the 6 s timeout, and the further 200 ms takes it to
        // 6100 ms, past it.
        main.idleFor(Duration.ofMillis(5900));
        assertEquals(1, errors.size()); // nothing more before the 6 s timeout
        main.idleFor(Duration.ofMillis(200));
        return errors;
    }
}
