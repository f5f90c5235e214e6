package com.cylalor.thirtydaylib.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.SoundPool;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.cylalor.thirtydaylib.R;
import com.cylalor.thirtydaylib.common.VoiceTextManager;
import com.cylalor.thirtydaylib.db.WorkoutDao;
import com.cylalor.thirtydaylib.model.ExerciseAction;
import com.cylalor.thirtydaylib.model.PlanInfo;
import com.cylalor.thirtydaylib.support.SettingsStore;
import com.cylalor.thirtydaylib.support.SoundPlayer;
import com.cylalor.thirtydaylib.support.ThirtyDayUtils;
import com.dralavia.thirtydayfitnesschallenge.activity.ExerciseResultActivity;
import com.zj.lib.tts.TtsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import static com.cylalor.thirtydaylib.activity.LevelActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DoActionsActivityTest {

    private TextToSpeech tts;
    private DoActionsActivity player;

    /**
     * Abs, Beginner 1, day 1 as a two-step day: 4 s of Exercise 19, then 5 x Exercise 20. The 1-s
     * timers are replaced by running their tasks here, one call a second.
     */
    @Test
    public void workoutPlaysEveryStepAndSavesTheDay() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        startSpeech(ctx);
        SettingsStore.putInt2(ctx, "tag_category_pos", 1);
        SettingsStore.putInt2(ctx, "tag_level_pos", 0);
        SettingsStore.putInt2(ctx, "tag_day_pos", 0);
        ArrayList<ExerciseAction> day = new ArrayList<>(Arrays.asList(action(18, 4), action(19, 5)));
        ActionIntroActivity intro = Robolectric.buildActivity(ActionIntroActivity.class,
                new Intent(ctx, ActionIntroActivity.class).putExtra(ActionIntroActivity.EXTRA_LIST, day)
                        .putExtra(ActionIntroActivity.EXTRA_NAME, "1")).setup().get();
        intro.findViewById(R.id.btn_start).performClick();
        ActivityController<DoActionsActivity> controller =
                Robolectric.buildActivity(DoActionsActivity.class, shadowOf(intro).getNextStartedActivity()).setup();
        player = controller.get();
        View screen = player.getWindow().getDecorView();

        // Ready countdown: "ready to go, the next, <name>", then 3, 2, 1 and the whistle.
        assertEquals("Ready to go", text(screen, R.id.tv_rest_title));
        assertEquals("Exercise 19", text(screen, R.id.tv_rest_step_name));
        assertTrue(spoken().containsAll(Arrays.asList("ready to go", "the next", "exercise 19")));
        player.stopRestTimers();
        for (int i = 0; i < 12 && !visible(R.id.ly_action); i++) {
            player.new CountdownTask(0).run();
            player.new TickTask(0).run();
            ShadowLooper.idleMainLooper();
        }
        assertTrue(spoken().containsAll(Arrays.asList("3", "2", "1")));
        assertTrue(played(R.raw.td_whistle));

        // Timed step: the description of its own action, pause holds the clock, half time is spoken.
        assertEquals("Exercise 19", text(screen, R.id.tv_action));
        assertEquals("1/2", text(screen, R.id.tv_step_num));
        assertEquals(ctx.getResources().getStringArray(R.array.td_action_introduce)[18],
                text(screen, R.id.tv_introduce));
        assertTrue(visible(R.id.ly_progress));
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(spoken().containsAll(Arrays.asList("do the exercise", "4", "seconds")));
        player.stopActionTimers();
        player.new TickTask(1).run();
        ShadowLooper.idleMainLooper();
        String left = text(screen, R.id.tv_action_progress);
        screen.findViewById(R.id.ly_pause_play).performClick();
        assertTrue(visible(R.id.iv_pause));
        secondOfAction();
        assertEquals(left, text(screen, R.id.tv_action_progress));
        screen.findViewById(R.id.ly_pause_play).performClick();
        assertFalse(visible(R.id.iv_pause));
        for (int i = 0; i < 5 && !"00:00".equals(text(screen, R.id.tv_action_progress)); i++) {
            secondOfAction();
        }
        assertTrue(spoken().contains("half the time"));
        assertTrue(played(R.raw.td_ding));

        // Finish: rest with the step list and the next name spoken; the rest button starts step 2.
        long firstFinish = System.currentTimeMillis();
        screen.findViewById(R.id.fab_finish).performClick();
        assertTrue(visible(R.id.ly_rest));
        assertEquals("Take a rest", text(screen, R.id.tv_rest_title));
        assertEquals("Exercise 20", text(screen, R.id.tv_rest_step_name));
        assertTrue(spoken().containsAll(Arrays.asList("take a rest", "exercise 20")));
        ListView steps = screen.findViewById(R.id.listview_step);
        ListAdapter rows = steps.getAdapter();
        assertEquals("Exercise 19", text(rows.getView(0, null, steps), R.id.tv_action_name));
        assertEquals("4s", text(rows.getView(0, null, steps), R.id.tv_times));
        assertEquals("5", text(rows.getView(1, null, steps), R.id.tv_times));
        screen.findViewById(R.id.fab_rest).performClick();
        assertEquals("Exercise 20 x 5", text(screen, R.id.tv_action));
        assertEquals("2/2", text(screen, R.id.tv_step_num));
        assertFalse(visible(R.id.ly_progress));

        // Menu: speech mute and sound toggle; back asks first, No stays.
        shadowOf(player).clickMenuItem(R.id.action_person_sound);
        shadowOf(player).clickMenuItem(R.id.action_other_sound);
        assertTrue(TtsManager.getInstance(ctx).isMuted(ctx));
        assertFalse(SettingsStore.isSoundEnabled(ctx));
        player.onBackPressed();
        Dialog quit = ShadowDialog.getLatestDialog();
        assertEquals("Quit this workout?", text(quit.getWindow().getDecorView(), R.id.tv_pop_content));
        quit.findViewById(R.id.btn_left).performClick();
        assertFalse(quit.isShowing());
        assertFalse(player.isFinishing());

        // The last finish (the button takes one tap a second) saves the day and opens the result.
        Thread.sleep(Math.max(0, 1001 - (System.currentTimeMillis() - firstFinish)));
        screen.findViewById(R.id.fab_finish).performClick();
        List<PlanInfo> plans = WorkoutDao.loadRecords(ctx, false);
        assertEquals(1, plans.size());
        assertEquals(1, plans.get(0).getCategory());
        assertEquals(0, plans.get(0).getLevel());
        assertEquals(0, plans.get(0).getDay());
        assertEquals(0, SettingsStore.getInt2(ctx, ThirtyDayUtils.buildDayKey(1, 0), -1));
        assertEquals(1, ThirtyDayUtils.getLastCategoryPos(ctx));
        assertEquals(ExerciseResultActivity.class.getName(),
                shadowOf(player).getNextStartedActivity().getComponent().getClassName());
        assertTrue(player.isFinishing());
        controller.pause().stop().destroy();
    }

    private void secondOfAction() {
        player.new CountdownTask(1).run();
        player.new TickTask(1).run();
        ShadowLooper.idleMainLooper();
    }

    private boolean visible(int id) {
        return player.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private List<String> spoken() {
        return shadowOf(tts).getSpokenTextList();
    }

    /** Whether the player's sound pool played the raw sound. */
    private static boolean played(int rawId) throws Exception {
        Field pool = SoundPlayer.class.getDeclaredField("soundPool");
        pool.setAccessible(true);
        return shadowOf((SoundPool) pool.get(SoundPlayer.getInstance(RuntimeEnvironment.getApplication())))
                .wasResourcePlayed(rawId);
    }

    private static ExerciseAction action(int id, int count) {
        ExerciseAction action = new ExerciseAction();
        action.actionId = id;
        action.count = count;
        return action;
    }

    /** An engine is chosen and reports ready, as TtsManager's own set-up does on a phone. */
    private void startSpeech(Context ctx) throws InterruptedException {
        ShadowTextToSpeech.addLanguageAvailability(Locale.ENGLISH);
        ctx.getSharedPreferences("ttslib", Context.MODE_PRIVATE).edit()
                .putString("tts_engine_name", "com.example.tts").putString("tts_engine_lable", "Engine").commit();
        TtsManager.getInstance(ctx).shutdownTts();
        tts = TtsManager.getInstance(ctx).initTts(false);
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        for (int i = 0; i < 300 && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() == null; i++) {
            Thread.sleep(10);
        }
        assertTrue(TtsManager.getInstance(ctx).isReady());
        assertEquals("Exercise 70", VoiceTextManager.translate("Exercise 70"));
    }
}
