/*
 * Robolectric tests that reach the day intro screen the way a user does: they build a DayActivity,
 * click a grid cell, and replay the Intent it started into a new ActionIntroActivity. Selection
 * state is shared through SettingsStore. The category and level positions and a per-level day key
 * are written before openDay, and the grid and intro read them. The first test checks an exercise
 * day's list and its Start hand-off to DoActionsActivity, then a rest day's layout and saved
 * progress. The second stores two image ads, lets MainTabActivity load them, and expects Start to
 * pass through the ad dialog first.
 */
package com.cylalor.thirtydaylib.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.cc.promote.config.AdConfigStore;
import com.cylalor.thirtydaylib.R;
import com.cylalor.thirtydaylib.support.SettingsStore;
import com.cylalor.thirtydaylib.support.ThirtyDayUtils;
import com.dralavia.thirtydayfitnesschallenge.MainTabActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

import static com.cylalor.thirtydaylib.activity.LevelActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActionIntroActivityTest {

    /**
     * Robolectric's application context; SettingsStore values written through it within a test
     * method are what every later screen in that method reads.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    /** Full body, Beginner 1 with three days done: day 1 lists its exercises and starts; day 4 is a rest day. */
    @Test
    public void dayIntroListsExercisesStartsAndRecordsARestDay() {
        // Category 0 and level 0 give Full body, Beginner 1 per the method doc; the stored 2
        // stands for three finished days, days 1 to 3, so both index 0 and index 3 can open.
        SettingsStore.putInt(ctx, "tag_category_pos", 0);
        SettingsStore.putInt(ctx, "tag_level_pos", 0);
        SettingsStore.putInt(ctx, ThirtyDayUtils.buildDayKey(0, 0), 2);

        // openDay takes the 0-based grid index, so 0 opens day 1.
        ActionIntroActivity intro = openDay(0);
        assertEquals("Day 1", text(intro.getWindow().getDecorView(), R.id.tv_title));
        ViewGroup rows = intro.findViewById(R.id.ly_actionlist);
        // One row per exercise of day 1; the same count of three reappears below as the size of
        // the list handed to the player.
        assertEquals(3, rows.getChildCount());
        assertEquals("Exercise 1", text(rows.getChildAt(0), R.id.tv_action_name));
        // A timed exercise shows seconds with an s suffix, while the second row holds a repetition
        // count with no unit.
        assertEquals("20 s", text(rows.getChildAt(0), R.id.tv_action_num));
        assertEquals("8", text(rows.getChildAt(1), R.id.tv_action_num));
        // The user is marked as not new before the click, and in that state the test expects Start
        // to open the player directly.
        SettingsStore.putString(ctx, "is_new_user", "no");
        intro.findViewById(R.id.btn_start).performClick();
        // getNextStartedActivity pops the Intent that Start fired, so its target and extras can be
        // checked.
        Intent player = shadowOf(intro).getNextStartedActivity();
        assertEquals(DoActionsActivity.class.getName(), player.getComponent().getClassName());
        // The exercise list travels as a Serializable extra under DoActionsActivity.listKey, and
        // its three entries match the three rows above.
        assertEquals(3, ((List<?>) player.getSerializableExtra(DoActionsActivity.listKey)).size());

        // Index 3 is day 4, the first day after the three finished ones, which the method doc
        // names as a rest day.
        ActionIntroActivity rest = openDay(3);
        assertEquals(View.VISIBLE, rest.findViewById(R.id.tv_reset_day).getVisibility());
        // On a rest day the exercise scroll area is gone and the rest label shows in its place.
        assertEquals(View.GONE, rest.findViewById(R.id.scroll).getVisibility());
        assertEquals("Finished", text(rest.getWindow().getDecorView(), R.id.tv_btn_start));
        // This is read before Finished is clicked, so opening the rest day's intro is what leaves
        // the saved progress at 3.
        assertEquals(3, ThirtyDayUtils.getSavedDayProgress(ctx));
        rest.findViewById(R.id.btn_start).performClick();
        // Finished on a rest day leads back to the day grid rather than to the player.
        assertEquals(DayActivity.class.getName(), shadowOf(rest).getNextStartedActivity().getComponent().getClassName());
    }

    /** With two stored image ads, the main screen has loaded the interstitial: Start shows it and its close starts the exercises. */
    @Test
    public void startShowsTheInterstitialAndItsCloseStartsTheExercises() throws Exception {
        // Two 8x8 RGB PNGs are written into the ad image directory, each listed with imgurl and
        // package fields, and the array's JSON text is stored as the image ad config.
        JSONArray images = new JSONArray();
        for (String name : new String[]{"a", "b"}) {
            File image = new File(AdConfigStore.getImageDir(ctx), name);
            ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", image);
            images.put(new JSONObject().put("imgurl", image.getPath()).put("package", "com.example." + name));
        }
        AdConfigStore.setImageAd(ctx, images.toString());
        AdConfigStore.setShow(ctx, 0);
        // The ad settings are stored before MainTabActivity is built, since the method doc says
        // the main screen is what loads the interstitial.
        Robolectric.buildActivity(MainTabActivity.class).setup();
        // Runs queued main-looper work so the loading started during setup has completed before
        // the intro is opened.
        ShadowLooper.idleMainLooper();
        SettingsStore.putString(ctx, "is_new_user", "no");
        SettingsStore.putInt(ctx, "tag_category_pos", 0);
        SettingsStore.putInt(ctx, "tag_level_pos", 0);

        ActionIntroActivity intro = openDay(0);
        intro.findViewById(R.id.btn_start).performClick();
        // Nothing is started yet, because the ad dialog sits between the click and the player.
        assertNull(shadowOf(intro).getNextStartedActivity());
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        // The close button's id comes from the ad library's own R class, not this module's.
        ad.findViewById(com.ad.promote.R.id.promote_close).performClick();
        // Idling after the close lets posted work run before the next started activity is read.
        ShadowLooper.idleMainLooper();
        assertEquals(DoActionsActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Builds a DayActivity, clicks grid cell position as a 0-based day index, and builds a fully
     * set-up ActionIntroActivity from the Intent that click started.
     */
    private ActionIntroActivity openDay(int position) {
        DayActivity day = Robolectric.buildActivity(DayActivity.class, new Intent(ctx, DayActivity.class)).setup().get();
        shadowOf((GridView) day.findViewById(R.id.gridview)).performItemClick(position);
        return Robolectric.buildActivity(ActionIntroActivity.class, shadowOf(day).getNextStartedActivity()).setup().get();
    }
}
