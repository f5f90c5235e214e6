package com.cc.videoadslib;

import android.app.Activity;

import com.mopub.common.MoPub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Rewarded video as a caller drives it (README), on the MoPub stand-in, which never fills. */
@RunWith(RobolectricTestRunner.class)
public class RewardedVideoManagerTest {

    @Test
    public void failedLoadIsRetriedThreeTimesAndNothingIsShown() {
        final List<String> heard = new ArrayList<String>();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MoPub.resetLoadCount();
        RewardedVideoManager manager = RewardedVideoManager.getInstance();
        manager.setListener(new VideoAdListener() {
            public void onAdStarted() { heard.add("started"); }
            public void onAdClosed() { heard.add("closed"); }
        });
        manager.init(activity, "rewarded-unit");
        ShadowLooper.idleMainLooper(); // each NO_FILL reaches the manager's MoPub listener
        assertEquals(4, MoPub.getLoadCount()); // the first load and three retries
        assertFalse(manager.isReady());
        assertFalse(manager.showIfReady());
        assertTrue(heard.isEmpty());
    }
}
