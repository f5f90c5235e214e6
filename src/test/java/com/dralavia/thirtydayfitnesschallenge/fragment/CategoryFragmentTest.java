/*
 * Checks the home tab's list rows against progress stored through SettingsStore and
 * ThirtyDayUtils. The tests write what a finished workout day leaves behind and then build a fresh
 * MainTabActivity. They read the weight card, the category rows with their rings, last-day labels
 * and star badges, and the last-workout card. The stored positions are state shared across
 * screens: tapping a card or a row writes them back, and the tests read them through
 * ThirtyDayUtils. ProgressUtils is also tested directly for its percentage rounding and its
 * per-level keys.
 */
package com.dralavia.thirtydayfitnesschallenge.fragment;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylalor.thirtydaylib.ThirtyDayManager;
import com.cylalor.thirtydaylib.activity.DayActivity;
import com.cylalor.thirtydaylib.activity.LevelActivity;
import com.cylalor.thirtydaylib.model.Level;
import com.cylalor.thirtydaylib.support.SettingsStore;
import com.cylalor.thirtydaylib.support.ThirtyDayUtils;
import com.dralavia.thirtydayfitnesschallenge.MainTabActivity;
import com.dralavia.thirtydayfitnesschallenge.R;
import com.dralavia.thirtydayfitnesschallenge.utils.ProgressUtils;
import com.dralavia.thirtydayfitnesschallenge.views.RoundProgressBar;
import com.dralavia.thirtydayfitnesschallenge.weight.WeightRecords;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CategoryFragmentTest {

    /** Home tab after day 14 of Butt / Beginner 1: weight, rings, the last-workout card and a category tap. */
    @Test
    public void homeShowsProgressAndOpensTheLastDayAndTheTappedCategory() {
        Context ctx = RuntimeEnvironment.getApplication();
        WeightRecords.saveWeight(ctx, 1500000000000L, 150);
        // What the workout stores when day 14 of Butt / Beginner 1 is done.
        SettingsStore.putInt(ctx, "tag_category_pos", 2);
        SettingsStore.putInt(ctx, "tag_level_pos", 0);
        SettingsStore.putInt(ctx, "tag_day_pos", 13);
        // recordProgress is called while category 2, level 0 and day 13 are the current positions;
        // the last-category and last-level values are then written separately for the last-workout
        // card.
        ThirtyDayUtils.recordProgress(ctx);
        SettingsStore.putInt(ctx, "tag_category_last_pos", 2);
        SettingsStore.putInt(ctx, "tag_level_last_pos", 0);

        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        ViewGroup rows = main.findViewById(R.id.listview);
        // One weight card followed by the four categories.
        assertEquals(5, rows.getChildCount());
        assertEquals("150.00 lbs", text(rows.getChildAt(0), R.id.tv_weight));
        assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.tv_enter_weight).getVisibility());
        // The last category comes first, with its ring (14 of 6 x 30 days, rounded up) and its day.
        assertEquals("Butt", text(rows.getChildAt(1), R.id.tv_category_name));
        RoundProgressBar ring = rows.getChildAt(1).findViewById(R.id.progressbar);
        assertEquals(View.VISIBLE, ring.getVisibility());
        // Day index 13 means 14 days are done: 14 × 100 / 180 = 7.8, rounded up to 8.
        assertEquals(8, ring.getProgress());
        // The label names the next day to do, day 15.
        assertEquals("Beginner 1 - Day 15", text(rows.getChildAt(1), R.id.tv_last_day));
        assertEquals("Full body", text(rows.getChildAt(2), R.id.tv_category_name));
        assertEquals(View.GONE, rows.getChildAt(2).findViewById(R.id.progressbar).getVisibility());
        assertEquals(View.GONE, rows.getChildAt(2).findViewById(R.id.tv_last_day).getVisibility());

        View lastCard = main.findViewById(R.id.ly_last);
        assertEquals(View.VISIBLE, lastCard.getVisibility());
        // The current category is changed before the tap, so the test can see the card restore the
        // last one, 2, along with level 0.
        SettingsStore.putInt(ctx, "tag_category_pos", 0);
        lastCard.performClick();
        assertEquals(DayActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(2, ThirtyDayUtils.getCategoryPos(ctx));
        assertEquals(0, ThirtyDayUtils.getLevelPos(ctx));

        assertEquals("Abs", text(rows.getChildAt(3), R.id.tv_category_name));
        // Abs sits at row 3 because Butt moved to the top; the extra still carries Abs's own index
        // 1, and the current category becomes 1.
        rows.getChildAt(3).performClick();
        Intent levels = shadowOf(main).getNextStartedActivity();
        assertEquals(LevelActivity.class.getName(), levels.getComponent().getClassName());
        assertEquals(1, levels.getIntExtra(LevelActivity.EXTRA_PAGE_NAME, -1));
        assertEquals(1, ThirtyDayUtils.getCategoryPos(ctx));
    }

    /** Without weight or workout: the weight prompt, no last-workout card, no rings, the categories in order. */
    @Test
    public void freshInstallShowsThePromptAndNoProgress() {
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, main.findViewById(R.id.ly_last).getVisibility());
        ViewGroup rows = main.findViewById(R.id.listview);
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.tv_enter_weight).getVisibility());
        assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.tv_weight).getVisibility());
        // With no last category stored, rows follow the categories' own order.
        String[] names = {"Full body", "Abs", "Butt", "Arm"};
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], text(rows.getChildAt(i + 1), R.id.tv_category_name));
            assertEquals(View.GONE, rows.getChildAt(i + 1).findViewById(R.id.progressbar).getVisibility());
            assertEquals(View.GONE, rows.getChildAt(i + 1).findViewById(R.id.tv_last_day).getVisibility());
        }
    }

    /** Percent: each level scores last day + 1 of 30, rounded up; only a level at day 29 counts as finished. */
    @Test
    public void progressSumsTheLevelsAndRoundsUp() {
        Context ctx = RuntimeEnvironment.getApplication();
        // lastDayKey(category, level) gives the key under which that level's last finished day
        // index is stored.
        SettingsStore.putInt(ctx, ProgressUtils.lastDayKey(1, 0), 29);
        SettingsStore.putInt(ctx, ProgressUtils.lastDayKey(1, 3), 9);
        SettingsStore.putInt(ctx, ProgressUtils.lastDayKey(3, 5), 0);
        ProgressUtils.updateProgress(ctx);
        Level abs = ThirtyDayManager.getInstance(ctx).categories.get(1);
        assertEquals(23, abs.progress); // (30 + 10) * 100 / 180 = 22.2
        // Only the level stored at 29 counts as finished; the one at 9 adds to the percentage but
        // not to the count.
        assertEquals(1, abs.finishedCount);
        // Category 3 has one day done at level 5: 1 × 100 / 180 = 0.56, rounded up to 1.
        assertEquals(1, ThirtyDayManager.getInstance(ctx).categories.get(3).progress);
        assertEquals(0, ThirtyDayManager.getInstance(ctx).categories.get(0).progress);
        // A category past the last one (there are four, 0 to 3) or a negative level gets an empty
        // key.
        assertEquals("", ProgressUtils.lastDayKey(4, 0));
        assertEquals("", ProgressUtils.lastDayKey(0, -1));
    }

    /** A finished level puts its star on the category; the second one changes the star and shows the count. */
    @Test
    public void finishedLevelsShowTheStarBadgeWithTheirCount() {
        Context ctx = RuntimeEnvironment.getApplication();
        // Day index 29 is the last of 30, so this level counts as finished.
        finishLevel(ctx, 0);
        View fullBody = homeRow(1);
        assertEquals(View.VISIBLE, fullBody.findViewById(R.id.ly_star).getVisibility());
        assertEquals(R.drawable.icon_star_0, starIcon(fullBody));
        // With one finished level the count text is hidden but keeps its space, INVISIBLE rather
        // than GONE.
        assertEquals(View.INVISIBLE, fullBody.findViewById(R.id.ly_star_text).getVisibility());
        // The next row, with nothing finished, has no badge.
        assertEquals(View.GONE, homeRow(2).findViewById(R.id.ly_star).getVisibility());

        finishLevel(ctx, 5);
        fullBody = homeRow(1);
        // Once level 5 is finished too, the badge shows icon_star_5 and a count of 2.
        assertEquals(R.drawable.icon_star_5, starIcon(fullBody));
        assertEquals(View.VISIBLE, fullBody.findViewById(R.id.ly_star_text).getVisibility());
        assertEquals("2", text(fullBody, R.id.tv_start));
    }

    /** What the workout stores when day 30 of a Full body level is done. */
    private static void finishLevel(Context ctx, int level) {
        SettingsStore.putInt(ctx, "tag_category_pos", 0);
        SettingsStore.putInt(ctx, "tag_level_pos", level);
        SettingsStore.putInt(ctx, "tag_day_pos", 29);
        ThirtyDayUtils.recordProgress(ctx);
    }

    private static View homeRow(int index) {
        // A new MainTabActivity is built each time, so the row reflects what is stored now.
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return ((ViewGroup) main.findViewById(R.id.listview)).getChildAt(index);
    }

    private static int starIcon(View row) {
        // Robolectric's shadow records the resource id that the drawable was loaded from.
        return shadowOf(((ImageView) row.findViewById(R.id.iv_start)).getDrawable()).getCreatedFromResId();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
