package com.cylalor.thirtydaylib.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;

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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DayActivityTest {

    /** Butt, Beginner 2 with five days done: percent, days left, locked days, restart. */
    @Test
    public void gridShowsProgressOpensOnlyReachedDaysAndRestarts() {
        Context ctx = RuntimeEnvironment.getApplication();
        SettingsStore.putInt2(ctx, ThirtyDayUtils.buildDayKey(2, 1), 4);
        DayActivity day = openLevel(ctx, 2, 1);
        ShadowLooper.idleMainLooper();

        assertEquals("Beginner 2", day.getSupportActionBar().getTitle());
        assertEquals("Butt", text(day.getWindow().getDecorView(), R.id.tv_category_name));
        assertEquals("16.7%", text(day.getWindow().getDecorView(), R.id.tv_progress));
        assertEquals(16, ((ProgressBar) day.findViewById(R.id.progress)).getProgress());
        assertEquals("25", text(day.getWindow().getDecorView(), R.id.tv_day_left));
        assertEquals("Days left", text(day.getWindow().getDecorView(), R.id.tv_text_day_left));
        GridView grid = day.findViewById(R.id.gridview);
        assertEquals(30, grid.getAdapter().getCount());
        View doneDay = grid.getAdapter().getView(4, null, grid);
        assertEquals("5", text(doneDay, R.id.tv_day_name));
        assertEquals(View.VISIBLE, doneDay.findViewById(R.id.iv_complete).getVisibility());
        assertEquals(View.VISIBLE, grid.getAdapter().getView(5, null, grid)
                .findViewById(R.id.ly_uncomplete).getVisibility());

        // Day 7 is locked while day 6 is the next one.
        shadowOf(grid).performItemClick(6);
        assertEquals("Please finish the days before first", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(day).getNextStartedActivity());

        // Menu restart, then Yes in the confirm dialog.
        shadowOf(day).clickMenuItem(R.id.action_restart);
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btn_right).performClick();
        assertEquals(-1, SettingsStore.getInt2(ctx, ThirtyDayUtils.buildDayKey(2, 1), 0));
        assertEquals("0.0%", text(day.getWindow().getDecorView(), R.id.tv_progress));
        assertEquals("30", text(day.getWindow().getDecorView(), R.id.tv_day_left));
        assertEquals(View.GONE, grid.getAdapter().getView(4, null, grid)
                .findViewById(R.id.iv_complete).getVisibility());
        shadowOf(grid).performItemClick(1);
        assertNull(shadowOf(day).getNextStartedActivity());

        // Day 1 opens its intro.
        shadowOf(grid).performItemClick(0);
        Intent intro = shadowOf(day).getNextStartedActivity();
        assertEquals(ActionIntroActivity.class.getName(), intro.getComponent().getClassName());
        assertEquals("1", intro.getStringExtra(ActionIntroActivity.EXTRA_NAME));
        assertEquals(3, ((java.util.List<?>) intro.getSerializableExtra(ActionIntroActivity.EXTRA_LIST)).size());
        assertEquals(0, ThirtyDayUtils.getDayPos(ctx));
        assertFalse(confirm.isShowing());
    }

    /** One day left: singular label, Start opens day 30; a finished level offers a restart after 500 ms. */
    @Test
    public void lastDayAndFinishedLevel() {
        Context ctx = RuntimeEnvironment.getApplication();
        SettingsStore.putInt2(ctx, ThirtyDayUtils.buildDayKey(3, 2), 28);
        DayActivity day = openLevel(ctx, 3, 2);
        assertEquals("1", text(day.getWindow().getDecorView(), R.id.tv_day_left));
        assertEquals("Day left", text(day.getWindow().getDecorView(), R.id.tv_text_day_left));
        day.findViewById(R.id.btn_start).performClick();
        Intent intro = shadowOf(day).getNextStartedActivity();
        assertEquals("30", intro.getStringExtra(ActionIntroActivity.EXTRA_NAME));
        assertEquals(29, ThirtyDayUtils.getDayPos(ctx));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNull(ShadowDialog.getLatestDialog());

        SettingsStore.putInt2(ctx, ThirtyDayUtils.buildDayKey(3, 2), 29);
        day = openLevel(ctx, 3, 2);
        assertEquals("100.0%", text(day.getWindow().getDecorView(), R.id.tv_progress));
        day.findViewById(R.id.btn_start).performClick();
        assertEquals("30", shadowOf(day).getNextStartedActivity().getStringExtra(ActionIntroActivity.EXTRA_NAME));
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        Dialog tip = ShadowDialog.getLatestDialog();
        assertEquals("You have finished this level. Start it again?",
                text(tip.getWindow().getDecorView(), R.id.tv_pop_content));
        tip.findViewById(R.id.btn_right).performClick();
        assertEquals(-1, SettingsStore.getInt2(ctx, ThirtyDayUtils.buildDayKey(3, 2), 0));
        assertEquals("0.0%", text(day.getWindow().getDecorView(), R.id.tv_progress));
    }

    private static DayActivity openLevel(Context ctx, int category, int level) {
        LevelActivity levels = Robolectric.buildActivity(LevelActivity.class, new Intent(ctx, LevelActivity.class)
                .putExtra(LevelActivity.EXTRA_PAGE_NAME, category)).setup().get();
        shadowOf((ListView) levels.findViewById(R.id.listview)).performItemClick(level);
        return Robolectric.buildActivity(DayActivity.class, shadowOf(levels).getNextStartedActivity()).setup().get();
    }
}
