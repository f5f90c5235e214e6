/*
 * Robolectric tests for the 30-day grid of one level, reached through LevelActivity by openLevel
 * so the category and level positions are set as in the app. Progress is seeded by writing the
 * last finished day index under ThirtyDayUtils.buildDayKey(category, level) before the screens are
 * built. The tests then read the percent, days left, done marks and locked cells. They drive the
 * restart paths through ConfirmDialog's right button, which resets the stored key to -1. The first
 * test restarts from the menu; the second waits for the finished-level prompt.
 */
package com.cylalor.thirtydaylib.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.cylalor.thirtydaylib.R;
import com.cylalor.thirtydaylib.support.SettingsStore;
import com.cylalor.thirtydaylib.support.ThirtyDayUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static com.cylalor.thirtydaylib.activity.LevelActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DayActivityTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    /** Butt, Beginner 2 with five days done: percent, days left, locked days, restart from the menu. */
    @Test
    public void gridShowsProgressOpensOnlyReachedDaysAndRestarts() {
        // The stored 4 means days 1 to 5 are done: 5 of 30 gives 16.7%, and 30 - 5 = 25 days are
        // left.
        SettingsStore.putInt(ctx, ThirtyDayUtils.buildDayKey(2, 1), 4);
        DayActivity day = openLevel(2, 1);
        View screen = day.getWindow().getDecorView();
        assertEquals("Beginner 2", day.getSupportActionBar().getTitle());
        assertEquals("16.7%", text(screen, R.id.tv_progress));
        assertEquals("25", text(screen, R.id.tv_day_left));
        assertEquals("Days left", text(screen, R.id.tv_text_day_left));
        GridView grid = day.findViewById(R.id.gridview);
        // Cell index 4 is day 5, the last finished one, so it carries the done mark.
        assertEquals(View.VISIBLE, grid.getAdapter().getView(4, null, grid).findViewById(R.id.iv_complete).getVisibility());

        // Index 6 is day 7; with five days done only up to index 5 is reachable, so day 7 is
        // refused with a toast and nothing starts.
        shadowOf(grid).performItemClick(6);
        assertEquals("Please finish the days before first", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(day).getNextStartedActivity());

        // The restart menu item opens a confirm dialog whose right button confirms.
        shadowOf(day).clickMenuItem(R.id.action_restart);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        // Restart stores -1, meaning no day done, so the screen shows 0.0% and all 30 days left.
        assertEquals(-1, SettingsStore.getInt(ctx, ThirtyDayUtils.buildDayKey(2, 1), 0));
        assertEquals("0.0%", text(screen, R.id.tv_progress));
        assertEquals("30", text(screen, R.id.tv_day_left));
        // getView builds a fresh cell, so the missing done mark shows the adapter now reads the
        // reset value.
        assertEquals(View.GONE, grid.getAdapter().getView(4, null, grid).findViewById(R.id.iv_complete).getVisibility());
        shadowOf(grid).performItemClick(0);
        Intent intro = shadowOf(day).getNextStartedActivity();
        // The intro receives the day's 1-based number as a string name extra, while the stored day
        // position is the 0-based index.
        assertEquals("1", intro.getStringExtra(ActionIntroActivity.EXTRA_NAME));
        assertEquals(0, ThirtyDayUtils.getDayPos(ctx));
    }

    /** A finished level offers a new start after 500 ms; Yes clears its progress. */
    @Test
    public void finishedLevelOffersANewStart() {
        // 29 is the last index, day 30, so the whole level counts as finished.
        SettingsStore.putInt(ctx, ThirtyDayUtils.buildDayKey(3, 2), 29);
        DayActivity day = openLevel(3, 2);
        // Advancing the looper clock by 500 ms runs the delayed prompt that the method doc
        // describes.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        Dialog tip = ShadowDialog.getLatestDialog();
        assertEquals("You have finished this level. Start it again?", text(tip.getWindow().getDecorView(), R.id.tv_pop_content));
        // Yes is the right button; it resets the level's key to -1 and the visible percent to
        // 0.0%.
        tip.findViewById(R.id.btn_right).performClick();
        assertEquals(-1, SettingsStore.getInt(ctx, ThirtyDayUtils.buildDayKey(3, 2), 0));
        assertEquals("0.0%", text(day.getWindow().getDecorView(), R.id.tv_progress));
    }

    /**
     * Opens LevelActivity for the category through its page extra, clicks the 0-based level row,
     * and builds DayActivity from the Intent that click started.
     */
    private DayActivity openLevel(int category, int level) {
        LevelActivity levels = Robolectric.buildActivity(LevelActivity.class, new Intent(ctx, LevelActivity.class)
                .putExtra(LevelActivity.EXTRA_PAGE_NAME, category)).setup().get();
        shadowOf((ListView) levels.findViewById(R.id.listview)).performItemClick(level);
        return Robolectric.buildActivity(DayActivity.class, shadowOf(levels).getNextStartedActivity()).setup().get();
    }
}
