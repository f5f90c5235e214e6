/*
 * Robolectric tests for the workout player, DoActionsActivity, which alternates rest countdowns
 * and exercise steps over a list of ExerciseAction passed under listKey. Instead of letting the
 * 1-s timers fire, the helpers stop them and run the player's own task classes by hand.
 * restSeconds repeats CountdownTask(0) and TickTask(0) until the action layout shows;
 * secondOfAction runs the pair with argument 1 once. Spoken text and played sounds are read back
 * from the shadows of the engine made by startSpeech and of SoundPlayer's private sound pool. Each
 * test seeds positions through start and checks saved records and the per-level day key after
 * finishing, quitting or recreating.
 */
package com.cylalor.thirtydaylib.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.SoundPool;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.cylalor.thirtydaylib.R;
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
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import static com.cylalor.thirtydaylib.activity.LevelActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The player's 1-s timers are stood in for by running their tasks here, one call a second. */
@RunWith(RobolectricTestRunner.class)
public class DoActionsActivityTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * The live player and its decor view; start and recreate replace both, so the helpers always
     * act on the current instance.
     */
    private DoActionsActivity player;
    /**
     * Set only by startSpeech, which only the first test calls, so spoken() works only there.
     */
    private TextToSpeech tts;
    private View screen;

    /** Abs, Beginner 1, day 6 as 4 s of Exercise 19, then 5 x Exercise 20, started from its intro. */
    @Test
    public void workoutPlaysEveryStepAndSavesTheDay() throws Exception {
        startSpeech();
        // Action ids are 0-based, so 18 and 19 show as Exercise 19 and Exercise 20; the first runs
        // 4 s (later listed as 4s) and the second 5 repetitions.
        ArrayList<ExerciseAction> day = new ArrayList<>(Arrays.asList(action(18, 4), action(19, 5)));
        // The intro gets the list and day name 6, and its Start passes the same list on to the
        // player.
        ActionIntroActivity intro = Robolectric.buildActivity(ActionIntroActivity.class, new Intent(ctx, ActionIntroActivity.class)
                .putExtra(ActionIntroActivity.EXTRA_LIST, day).putExtra(ActionIntroActivity.EXTRA_NAME, "6")).setup().get();
        intro.findViewById(R.id.btn_start).performClick();
        // start(1, 0, ...) sets category 1, level 0 and day position 5, which is day 6, on the
        // Intent the intro fired.
        ActivityController<DoActionsActivity> controller = start(1, 0, shadowOf(intro).getNextStartedActivity());

        // Before any timer task runs, the player has already announced the first exercise.
        assertTrue(spoken().containsAll(Arrays.asList("ready to go", "the next", "exercise 19")));
        // Runs the rest countdown by hand; the spoken 3, 2, 1 and the whistle come from this rest.
        restSeconds();
        assertTrue(spoken().containsAll(Arrays.asList("3", "2", "1")));
        assertTrue(pool().wasResourcePlayed(R.raw.td_whistle));

        assertEquals("Exercise 19", text(screen, R.id.tv_action));
        assertEquals(ctx.getResources().getStringArray(R.array.td_action_introduce)[18], text(screen, R.id.tv_introduce));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_watch_video).getVisibility());
        // Runs one image-change step by hand; after idling, the image view holds a bitmap.
        player.new CurrentImageTask().run();
        ShadowLooper.idleMainLooper();
        assertTrue(((ImageView) screen.findViewById(R.id.iv_action_imgs)).getDrawable() instanceof BitmapDrawable);
        // One second of looper time passes before the prompt with its 4 seconds is spoken.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(spoken().containsAll(Arrays.asList("do the exercise", "4", "seconds")));
        // The real action timers are stopped so that only the hand-run seconds move the step's
        // time.
        player.stopActionTimers();
        // While paused, a hand-run second leaves the remaining time unchanged; the second click
        // resumes.
        screen.findViewById(R.id.ly_pause_play).performClick();
        String left = text(screen, R.id.tv_action_progress);
        secondOfAction();
        assertEquals(left, text(screen, R.id.tv_action_progress));
        screen.findViewById(R.id.ly_pause_play).performClick();
        // Up to five hand-run seconds, stopping at 00:00; the 4-s step needs four. The half-time
        // phrase and the ding are checked to have come from these seconds.
        for (int i = 0; i < 5 && !"00:00".equals(text(screen, R.id.tv_action_progress)); i++) {
            secondOfAction();
        }
        assertTrue(spoken().contains("half the time"));
        assertTrue(pool().wasResourcePlayed(R.raw.td_ding));

        screen.findViewById(R.id.fab_finish).performClick();
        // The time of the first Finish is kept for the one-tap-a-second guard below.
        long firstFinish = System.currentTimeMillis();
        assertEquals("Take a rest", text(screen, R.id.tv_rest_title));
        assertTrue(spoken().containsAll(Arrays.asList("take a rest", "exercise 20")));
        ListView steps = screen.findViewById(R.id.listview_step);
        // The step list shows the finished timed step as 4s.
        assertEquals("4s", text(steps.getAdapter().getView(0, null, steps), R.id.tv_times));
        // fab_rest ends the rest early and shows the second step, Exercise 20 x 5, as step 2 of 2.
        screen.findViewById(R.id.fab_rest).performClick();
        assertEquals("Exercise 20 x 5", text(screen, R.id.tv_action));
        assertEquals("2/2", text(screen, R.id.tv_step_num));

        // The finish button takes one tap a second.
        Thread.sleep(Math.max(0, 1001 - (System.currentTimeMillis() - firstFinish)));
        screen.findViewById(R.id.fab_finish).performClick();
        // Finishing the last step stores one workout record for category 1 and writes 5, day 6's
        // index, under the (1, 0) day key; then it opens the result screen.
        List<PlanInfo> plans = WorkoutDao.loadRecords(ctx, false);
        assertEquals(1, plans.size());
        assertEquals(1, plans.get(0).getCategory());
        assertEquals(5, SettingsStore.getInt(ctx, ThirtyDayUtils.buildDayKey(1, 0), -1));
        assertEquals(ExerciseResultActivity.class.getName(),
                shadowOf(player).getNextStartedActivity().getComponent().getClassName());
        // Running the lifecycle to destroy stops the player before the test ends.
        controller.pause().stop().destroy();
    }

    /** Menu mute and sound; muted countdowns beep; a later timed step gets a 5-s lead-in; back, Yes quits. */
    @Test
    public void mutedCountdownsLeadInAndQuit() throws Exception {
        // Category 2, level 3, last finished index 4; the quit path has to leave this 4 unchanged.
        SettingsStore.putInt(ctx, ThirtyDayUtils.buildDayKey(2, 3), 4);
        ActivityController<DoActionsActivity> controller = start(2, 3, new Intent().putExtra(DoActionsActivity.listKey,
                new ArrayList<>(Arrays.asList(action(18, 3), action(21, 3)))));
        // action_person_sound mutes the voice through TtsManager, and the muted countdown then
        // plays one of the two beep sounds.
        shadowOf(player).clickMenuItem(R.id.action_person_sound);
        assertTrue(TtsManager.getInstance(ctx).isMuted(ctx));
        restSeconds();
        assertTrue(pool().wasResourcePlayed(R.raw.td_di) || pool().wasResourcePlayed(R.raw.td_di_2));

        // Finish then skipping the rest moves to action 21, Exercise 22, which as a later timed
        // step shows a 5-second lead-in.
        screen.findViewById(R.id.fab_finish).performClick();
        screen.findViewById(R.id.fab_rest).performClick();
        assertEquals("5\"", text(screen, R.id.tv_next_count_down));
        // action_other_sound turns sounds off in SettingsStore, so after the pool record is
        // cleared, no whistle plays when the lead-in ends.
        shadowOf(player).clickMenuItem(R.id.action_other_sound);
        assertFalse(SettingsStore.isSoundEnabled(ctx));
        pool().clearPlayed();
        restSeconds();
        assertEquals("Exercise 22", text(screen, R.id.tv_action));
        assertFalse(pool().wasResourcePlayed(R.raw.td_whistle));

        // Back asks for confirmation; Yes returns to the day grid with no record saved and the day
        // key still 4.
        player.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        assertEquals(DayActivity.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
        assertTrue(WorkoutDao.loadRecords(ctx, false).isEmpty());
        assertEquals(4, SettingsStore.getInt(ctx, ThirtyDayUtils.buildDayKey(2, 3), -1));
        controller.pause().stop().destroy();
    }

    /** Recreated on a rest screen, then on the last step's action: phase, timers and time are kept. */
    @Test
    public void recreatedPlayerKeepsPhaseAndTime() throws Exception {
        ActivityController<DoActionsActivity> controller = start(1, 0, new Intent().putExtra(DoActionsActivity.listKey,
                new ArrayList<>(Arrays.asList(action(18, 4), action(21, 3)))));
        // The rest runs to the action, and one real second passes so the measured time grows;
        // Finish then moves to rest before the first recreate.
        restSeconds();
        Thread.sleep(1000);
        screen.findViewById(R.id.fab_finish).performClick();
        recreate(controller);
        // Recreated on the rest screen, the player has no action timer but a running image timer,
        // read by reflection from private fields.
        assertNull(ReflectionHelpers.getField(player, "actionSecondTimer"));
        assertNotNull(ReflectionHelpers.getField(player, "nextImageTimer"));
        // The rest is skipped, the next rest is run to its action, and a second real second passes
        // before recreating on that last action.
        screen.findViewById(R.id.fab_rest).performClick();
        restSeconds();
        Thread.sleep(1000);
        recreate(controller);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ly_action).getVisibility());
        screen.findViewById(R.id.fab_finish).performClick();
        // The record's duration covers both real one-second sleeps across the recreations, so it
        // is at least 2000 ms.
        assertTrue(WorkoutDao.loadRecords(ctx, false).get(0).getDurationMillis() >= 2000);
        controller.pause().stop().destroy();
    }

    /**
     * Rebuilds the activity through its controller and points both fields at the new instance.
     */
    private void recreate(ActivityController<DoActionsActivity> controller) {
        player = controller.recreate().get();
        screen = player.getWindow().getDecorView();
    }

    /**
     * Writes category, level and day position 5, retargets the given Intent at DoActionsActivity,
     * builds it, and clears the pool's record so checks see only sounds played after set-up.
     */
    private ActivityController<DoActionsActivity> start(int category, int level, Intent intent) throws Exception {
        SettingsStore.putInt(ctx, "tag_category_pos", category);
        SettingsStore.putInt(ctx, "tag_level_pos", level);
        SettingsStore.putInt(ctx, "tag_day_pos", 5);
        ActivityController<DoActionsActivity> controller = Robolectric.buildActivity(DoActionsActivity.class,
                intent.setClass(ctx, DoActionsActivity.class)).setup();
        player = controller.get();
        screen = player.getWindow().getDecorView();
        pool().clearPlayed();
        return controller;
    }

    /**
     * Stops the real rest timers, then runs one countdown and one tick per pass until the action
     * layout shows; the cap of 12 passes keeps a countdown that never ends from looping forever.
     */
    private void restSeconds() {
        player.stopRestTimers();
        for (int i = 0; i < 12 && screen.findViewById(R.id.ly_action).getVisibility() != View.VISIBLE; i++) {
            player.new CountdownTask(0).run();
            player.new TickTask(0).run();
            ShadowLooper.idleMainLooper();
        }
    }

    private List<String> spoken() {
        return shadowOf(tts).getSpokenTextList();
    }

    /**
     * One second of an exercise step: the same two task classes with argument 1, then an idle so
     * posted view updates land.
     */
    private void secondOfAction() {
        player.new CountdownTask(1).run();
        player.new TickTask(1).run();
        ShadowLooper.idleMainLooper();
    }

    /** The player's sound pool; its shadow records what it played. */
    private ShadowSoundPool pool() throws Exception {
        // soundPool is a private field of the SoundPlayer singleton, so it is read by reflection.
        Field pool = SoundPlayer.class.getDeclaredField("soundPool");
        pool.setAccessible(true);
        return shadowOf((SoundPool) pool.get(SoundPlayer.getInstance(ctx)));
    }

    /**
     * Builds a step directly; id is the 0-based action index, and count is seconds or repetitions
     * depending on the action.
     */
    private static ExerciseAction action(int id, int count) {
        ExerciseAction action = new ExerciseAction();
        action.actionId = id;
        action.count = count;
        return action;
    }

    /** An engine is chosen and reports success; its set-up ends with the sound service. */
    private void startSpeech() throws InterruptedException {
        // English is made available, the ttslib preferences name an engine, the old engine is shut
        // down, and a new one is made whose init listener is told of success by hand.
        ShadowTextToSpeech.addLanguageAvailability(Locale.ENGLISH);
        ctx.getSharedPreferences("ttslib", Context.MODE_PRIVATE).edit()
                .putString("tts_engine_name", "com.example.tts").putString("tts_engine_lable", "Engine").commit();
        TtsManager.getInstance(ctx).shutdownTts();
        tts = TtsManager.getInstance(ctx).initTts(false);
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // Polls up to 300 times at 10 ms, about 3 s, for the started service that ends set-up,
        // then requires the manager to report ready.
        for (int i = 0; i < 300 && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() == null; i++) {
            Thread.sleep(10);
        }
        assertTrue(TtsManager.getInstance(ctx).isReady());
    }
}
