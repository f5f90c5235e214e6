/*
 * A Robolectric test that goes from the home tab to the level list for Abs and on to a level's day
 * grid, plus the shared text helper that the other activity tests import. Progress for Abs,
 * category 1, is seeded under ThirtyDayUtils.buildDayKey before MainTabActivity is built: level 0
 * holds last finished index 4, and level 1 holds 29.
 */
package com.cylalor.thirtydaylib.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cylalor.thirtydaylib.R;
import com.cylalor.thirtydaylib.support.SettingsStore;
import com.cylalor.thirtydaylib.support.ThirtyDayUtils;
import com.dralavia.thirtydayfitnesschallenge.MainTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LevelActivityTest {

    /** Home tab: tap "Abs"; its levels show the next day or the done mark; a tap opens that level's grid. */
    @Test
    public void homeTabOpensLevelListAndALevelOpensItsGrid() {
        Context ctx = RuntimeEnvironment.getApplication();
        // 4 means five days are done, so the level row shows the next day, Day 6.
        SettingsStore.putInt(ctx, ThirtyDayUtils.buildDayKey(1, 0), 4);
        // 29 is day 30, so level 1 is complete and shows the done mark in place of a day.
        SettingsStore.putInt(ctx, ThirtyDayUtils.buildDayKey(1, 1), 29);
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        ViewGroup categories = main.findViewById(R.id.listview);
        // Finds the Abs row by its displayed name, from child 1 on, rather than by a fixed
        // position.
        for (int i = 1; i < categories.getChildCount(); i++) {
            if ("Abs".equals(text(categories.getChildAt(i), R.id.tv_category_name))) {
                categories.getChildAt(i).performClick();
            }
        }
        LevelActivity levels = Robolectric.buildActivity(LevelActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("Abs", levels.getSupportActionBar().getTitle());
        ListView list = levels.findViewById(R.id.listview);
        View started = list.getAdapter().getView(0, null, list);
        assertEquals("Beginner 1", text(started, R.id.tv_level_name));
        assertEquals("Day 6", text(started, R.id.tv_last_day));
        assertEquals(View.VISIBLE, started.findViewById(R.id.tv_last_day).getVisibility());
        assertEquals(View.GONE, started.findViewById(R.id.iv_complete).getVisibility());
        View done = list.getAdapter().getView(1, null, list);
        assertEquals(View.VISIBLE, done.findViewById(R.id.iv_complete).getVisibility());
        assertEquals(View.GONE, done.findViewById(R.id.tv_last_day).getVisibility());
        // Level 2 has no stored progress, so no next day is shown.
        assertEquals(View.GONE, list.getAdapter().getView(2, null, list).findViewById(R.id.tv_last_day).getVisibility());

        // Clicking level 2 stores level 2 and category 1 as the current positions before the grid
        // opens.
        shadowOf(list).performItemClick(2);
        assertEquals(2, ThirtyDayUtils.getLevelPos(ctx));
        assertEquals(1, ThirtyDayUtils.getCategoryPos(ctx));
        Intent grid = shadowOf(levels).getNextStartedActivity();
        assertEquals(DayActivity.class.getName(), grid.getComponent().getClassName());
    }

    /**
     * Reads the text of the view with this id under any parent; a view that is not a TextView
     * throws ClassCastException, and a missing one throws NullPointerException.
     */
    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
