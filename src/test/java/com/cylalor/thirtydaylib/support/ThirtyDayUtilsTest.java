/*
 * Tests ThirtyDayUtils' day-progress bookkeeping, video-link opening and progress sharing on
 * Robolectric. The choose helper writes the category, level and day positions to SettingsStore;
 * recordProgress reads them back. refreshProgress folds the saved days into ThirtyDayManager's
 * category and level objects, whose public fields the tests read directly. The video test
 * registers package-manager activities for a browser and then for YouTube.
 */
package com.cylalor.thirtydaylib.support;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.cylalor.thirtydaylib.ThirtyDayManager;
import com.cylalor.thirtydaylib.common.ExerciseData;
import com.cylalor.thirtydaylib.model.Level;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ThirtyDayUtilsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The screens store the chosen category, level and day; so does this test. */
    private void choose(int category, int level, int day) {
        // The day position is zero-based: 9 is the tenth day, as the percentages below show.
        SettingsStore.putInt(app, "tag_category_pos", category);
        SettingsStore.putInt(app, "tag_level_pos", level);
        SettingsStore.putInt(app, "tag_day_pos", day);
    }

    /** Finishing a day records it, the percent follows, restart clears it. */
    @Test
    public void progress() {
        choose(1, 2, 9);
        ThirtyDayUtils.recordProgress(app);
        assertEquals(9, ThirtyDayUtils.getSavedDayProgress(app));
        // Level percent is the days done out of 30: (9 + 1) / 30 = 33.3, shown as 33.
        assertEquals(33, ThirtyDayUtils.getProgressPercent(app));
        ThirtyDayManager manager = ThirtyDayManager.getInstance(app);
        ThirtyDayUtils.refreshProgress(app);
        // After refreshProgress the saved day shows up on the level object at category 1, level 2.
        assertEquals(9, manager.categories.get(1).levels.get(2).lastDay);
        assertEquals(6, manager.categories.get(1).progress); // 10 of 180 days, rounded up

        // The flag is cleared first, so the assert after resetProgress proves resetProgress set
        // it.
        ThirtyDayManager.needRefresh = false;
        ThirtyDayUtils.resetProgress(app);
        // -1 means no day is saved, and the percent drops to 0.
        assertEquals(-1, ThirtyDayUtils.getSavedDayProgress(app));
        assertEquals(0, ThirtyDayUtils.getProgressPercent(app));
        assertTrue(ThirtyDayManager.needRefresh);
    }

    /** Replaying an earlier day keeps the record; a level's last day completes it. */
    @Test
    public void progressRules() {
        // Position 29 is the 30th and last day of level 5.
        choose(0, 5, 29);
        ThirtyDayUtils.recordProgress(app);
        choose(0, 5, 3);
        // Recording an earlier day afterwards does not lower the saved 29, as the next assert
        // checks.
        ThirtyDayUtils.recordProgress(app);
        assertEquals(29, ThirtyDayUtils.getSavedDayProgress(app));
        assertEquals(100, ThirtyDayUtils.getProgressPercent(app));
        ThirtyDayUtils.refreshProgress(app);
        Level body = ThirtyDayManager.getInstance(app).categories.get(0);
        // A level whose last day is recorded counts as finished: one finished level, whose index
        // is 5.
        assertEquals(1, body.finishedCount);
        assertEquals(5, body.maxFinishedIndex);
        assertEquals(17, body.progress); // 30 of 180 days, rounded up from 16.7
    }

    /** A video link opens the YouTube app when it is installed, else the browser. */
    @Test
    public void videoOpensYoutubeElseBrowser() {
        // With activity checking on, startActivity fails when no activity resolves the intent, so
        // the browser entry below is required.
        shadowOf(app).checkActivities(true);
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        // The filter matches VIEW intents with https data in the DEFAULT category, the category an
        // implicit startActivity requires.
        IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
        view.addCategory(Intent.CATEGORY_DEFAULT);
        view.addDataScheme("https");
        ComponentName browser = new ComponentName("com.android.browser", "com.android.browser.Browser");
        pm.addActivityIfNotPresent(browser);
        pm.addIntentFilterForActivity(browser, view);
        String url = ExerciseData.videoUrls[1];

        ThirtyDayUtils.openVideo(app, url);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(url, started.getDataString());
        // With only the browser installed, the intent names no package, so any VIEW handler can
        // take it.
        assertNull(started.getPackage());

        ComponentName youtube = new ComponentName("com.google.android.youtube", "com.google.android.youtube.WatchActivity");
        // Once an activity from the YouTube package handles the same filter, openVideo pins the
        // intent to that package while keeping the same URL.
        pm.addActivityIfNotPresent(youtube);
        pm.addIntentFilterForActivity(youtube, view);
        ThirtyDayUtils.openVideo(app, url);
        started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.google.android.youtube", started.getPackage());
        assertEquals(url, started.getDataString());
    }

    /** Sharing progress sends the category's text with the next day and the exercise. */
    @Test
    public void shareProgressSendsText() {
        // Position 4 is saved for category 2, and the shared text names day 5 of the butt
        // challenge.
        choose(2, 0, 4);
        ThirtyDayUtils.recordProgress(app);
        // shareProgress starts the chooser from an Activity, so a bare one is built and set up,
        // and the intent is read from its shadow.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ThirtyDayManager.getInstance(app).shareProgress(activity, "Exercise 40");
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("text/plain", sent.getType());
        assertEquals("I finished day 5 of the butt challenge with Exercise 40.",
                sent.getStringExtra(Intent.EXTRA_TEXT));
    }
}
