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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LevelActivityTest {

    /** Home tab: tap "Abs", see its levels with the next day and the done mark, tap one. */
    @Test
    public void homeTabOpensLevelListAndALevelOpensItsGrid() {
        Context ctx = RuntimeEnvironment.getApplication();
        SettingsStore.putInt2(ctx, ThirtyDayUtils.buildDayKey(1, 0), 4);
        SettingsStore.putInt2(ctx, ThirtyDayUtils.buildDayKey(1, 1), 29);
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        ViewGroup categories = main.findViewById(R.id.listview);
        for (int i = 0; i < categories.getChildCount(); i++) {
            TextView name = categories.getChildAt(i).findViewById(R.id.tv_category_name);
            if (name != null && "Abs".contentEquals(name.getText())) {
                categories.getChildAt(i).performClick();
            }
        }
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(LevelActivity.class.getName(), intent.getComponent().getClassName());

        LevelActivity levels = Robolectric.buildActivity(LevelActivity.class, intent).setup().get();
        assertEquals("Abs", levels.getSupportActionBar().getTitle());
        ListView list = levels.findViewById(R.id.listview);
        assertEquals(6, list.getAdapter().getCount());
        View started = list.getAdapter().getView(0, null, list);
        assertEquals("Beginner 1", text(started, R.id.tv_level_name));
        assertEquals("Day 6", text(started, R.id.tv_last_day));
        assertEquals(View.VISIBLE, started.findViewById(R.id.tv_last_day).getVisibility());
        assertEquals(View.GONE, started.findViewById(R.id.iv_complete).getVisibility());
        View done = list.getAdapter().getView(1, null, list);
        assertEquals(View.VISIBLE, done.findViewById(R.id.iv_complete).getVisibility());
        assertEquals(View.GONE, done.findViewById(R.id.tv_last_day).getVisibility());
        View fresh = list.getAdapter().getView(2, null, list);
        assertEquals(View.GONE, fresh.findViewById(R.id.tv_last_day).getVisibility());
        assertEquals(View.GONE, fresh.findViewById(R.id.iv_complete).getVisibility());

        shadowOf(list).performItemClick(2);
        assertEquals(2, ThirtyDayUtils.getLevelPos(ctx));
        assertEquals(1, ThirtyDayUtils.getCategoryPos(ctx));
        assertEquals(DayActivity.class.getName(),
                shadowOf(levels).getNextStartedActivity().getComponent().getClassName());
        assertTrue(levels.isFinishing());
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
