/*
 * Drives the settings screen under Robolectric the way a user would: each test taps a row found by
 * its title, follows the intent it starts into the next screen, answers the dialog that appears,
 * and then checks stored preferences, scheduled alarms, posted notifications and started services.
 * Row lookup goes through list(), titles() and row(title), which read the populated list's
 * children. Dialogs are reached through choices() and press(). Alarm times are compared in whole
 * seconds through next(hour, minute) and reminderAlarms(). Most helpers read the shared `settings`
 * field, so open() or an explicit build must come first in each test.
 */
package com.dralavia.thirtydayfitnesschallenge.activity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.Checkable;
import android.widget.ListView;
import android.widget.TextView;

import com.cylalor.thirtydaylib.ThirtyDayManager;
import com.cylalor.thirtydaylib.db.WorkoutDao;
import com.cylalor.thirtydaylib.model.PlanInfo;
import com.cylalor.thirtydaylib.support.SettingsStore;
import com.dralavia.thirtydayfitnesschallenge.MainTabActivity;
import com.dralavia.thirtydayfitnesschallenge.R;
import com.dralavia.thirtydayfitnesschallenge.common.AppConstant;
import com.dralavia.thirtydayfitnesschallenge.common.TtsConfig;
import com.dralavia.thirtydayfitnesschallenge.service.GoogleFitService;
import com.dralavia.thirtydayfitnesschallenge.utils.AppPreferences;
import com.dralavia.thirtydayfitnesschallenge.utils.reminder.Reminder;
import com.dralavia.thirtydayfitnesschallenge.utils.reminder.ReminderManager;
import com.google.android.gms.fitness.SessionsApi;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.request.SessionInsertRequest;
import com.zj.lib.tts.TtsManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The jobs of the settings screen, each started from its row as a person would. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /**
     * Action carried by reminder alarm intents; reminderAlarms() and fire() filter scheduled
     * alarms by it so that unrelated alarms are ignored.
     */
    private static final String REMIND = "com.dralavia.thirtydayfitnesschallenge.reminder";
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * The shadow of this service holds every alarm the app schedules, which is how the tests see
     * reminders being armed and cancelled.
     */
    private final AlarmManager alarms = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
    private final NotificationManager notifications =
            (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
    /**
     * Activity under test; next(), list() and click() all read it, so it must be set before they
     * are called.
     */
    private SettingActivity settings;

    /**
     * Runs after every test. Threads are found by the text of their current stack because the test
     * holds no reference to them; any left running would outlive the test into the next one.
     */
    @After
    public void stopTtsProgress() {
        // The engine's set-up dialog counts on threads of its own for minutes
        Thread.getAllStackTraces().keySet().stream().filter(t -> Arrays.toString(t.getStackTrace())
                .contains("ProgressRunnable")).forEach(Thread::interrupt);
    }

    /**
     * Reaches settings through the main screen's menu rather than building it directly, so the
     * intent the menu sends is the one used.
     */
    @Test
    public void listShowsSectionsAndValuesAndSwitchesStoreThePlayersFlags() {
        // Seeded before any screen exists so the summaries and switches must show these stored
        // values rather than defaults.
        SettingsStore.setSoundEnabled(ctx, false);
        SettingsStore.putBoolean(ctx, "google_fit_option", true);
        ctx.getSharedPreferences("ttslib", 0).edit().putString("tts_engine_lable", "Engine A")
                .putString("voice_language", "en-GB").commit();
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        // Lets work posted by the main screen during setup finish before the menu click.
        ShadowLooper.idleMainLooper();
        shadowOf(main).clickMenuItem(R.id.action_settings);
        assertTrue(main.isFinishing());
        // The settings screen is built from the exact intent the main screen started, which also
        // consumes it from the shadow's queue.
        settings = Robolectric.buildActivity(SettingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();

        // titles() skips the footer, so this counts titled rows only, section headers included.
        assertEquals(20, titles().size());
        // Section headers carry no summary view, so the lookup returns null for each of them.
        for (String header : new String[]{"Workout", "Voice options (TTS)", "General settings", "Support us"}) {
            assertNull(row(header).findViewById(R.id.tv_summary));
        }
        assertEquals("Engine A", summary("Select TTS engine"));
        // The stored tag "en-GB" is shown as language and country names joined by " - ".
        assertEquals("English - United Kingdom", summary("Voice language"));
        assertEquals("English", summary("Language options"));
        // Reflects the sound flag stored as false above.
        assertFalse(switched("Sound effects"));
        assertTrue(switched("Voice guide"));
        assertTrue(switched("Sync with Google Fit"));

        // One tap both flips the switch and writes the flag through SettingsStore, which the next
        // assertion reads back.
        click("Sound effects");
        assertTrue(switched("Sound effects"));
        assertTrue(SettingsStore.isSoundEnabled(ctx));
        click("Voice guide");
        assertFalse(switched("Voice guide"));
        // The flags the workout player reads
        assertTrue(TtsManager.getInstance(ctx).isMuted(ctx));
    }

    @Test
    public void ttsRowsTestTheVoiceChooseEngineAndVoiceAndOpenTheSystemScreens() throws Exception {
        // The speech library keeps its engine and state for the whole process
        ReflectionHelpers.setStaticField(TtsManager.class, "sInstance", null);
        // Each reset goes by class, field or method name through reflection, so a rename inside
        // the speech library fails here at run time rather than at compile time.
        ReflectionHelpers.setStaticField(Class.forName("com.zj.lib.tts.VoiceConfigHolder"), "instance", null);
        ReflectionHelpers.callInstanceMethod(ReflectionHelpers.callStaticMethod(
                Class.forName("com.zj.lib.tts.VoiceManager"), "getInstance"), "setReady",
                ReflectionHelpers.ClassParameter.from(boolean.class, false));
        // Both engines resolve the system text-to-speech service intent, so both appear in the
        // engine list; the checks below expect "B TTS" at position 1.
        addEngine("com.a.tts", "A TTS");
        addEngine("com.b.tts", "B TTS");
        // Makes engine A the current one, which is what Test voice starts first.
        ctx.getSharedPreferences("ttslib", 0).edit().putString("tts_engine_name", "com.a.tts")
                .putString("tts_engine_lable", "A TTS").commit();
        // Without this the shadow engine would report the device locale as unavailable.
        ShadowTextToSpeech.addLanguageAvailability(ctx.getResources().getConfiguration().locale);
        // The test phrase waits 3 s before and after speaking: the waits are cut short here
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            Thread worker = new Thread(task);
            worker.start();
            while (worker.isAlive()) {
                worker.interrupt();
                Thread.yield();
            }
        });
        open();

        // Test voice starts the chosen engine and speaks once it is up
        click("Test voice");
        // The engine created by the Test voice click; its init callback is invoked directly
        // through the shadow so that speaking can begin.
        TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(engine).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // Speaking happens from posted work, so the result is polled instead of checked once.
        await(() -> TtsConfig.testText.equals(shadowOf(engine).getLastSpokenText()));

        // Choose engine: the list, the chosen one's voice data check, then that engine starts
        click("Select TTS engine");
        assertEquals("B TTS", choices().getItemAtPosition(1));
        // Picking B starts that engine's voice data check for a result, addressed to B's package.
        choices().performItemClick(null, 1, 1);
        Intent check = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals("com.b.tts", check.getPackage());
        // A passing result with two voices; they become the Voice language choices in this order,
        // so position 1 below is "de-DE".
        shadowOf(settings).receiveResult(check, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, new Intent()
                .putStringArrayListExtra("availableVoices", new ArrayList<>(Arrays.asList("en-US", "de-DE"))));

        click("Voice language");
        choices().performItemClick(null, 1, 1);
        // The chosen tag is stored for the speech library, and the summary shows it by name, as
        // with "en-GB" above.
        assertEquals("de-DE", TtsManager.getVoiceLanguage(ctx));
        assertEquals("German - Germany", summary("Voice language"));
        assertEquals("B TTS", summary("Select TTS engine"));

        // Drops activities started earlier so that each following getNextStartedActivity returns
        // the one the click just before it started.
        shadowOf(settings).clearNextStartedActivities();
        click("Download more TTS engines");
        assertTrue(shadowOf(settings).getNextStartedActivity().getDataString().contains("play.google.com/store/search"));
        click("Download TTS voice data");
        Intent install = shadowOf(settings).getNextStartedActivity();
        assertEquals(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA, install.getAction());
        // The install request goes to the engine chosen above, not the one seeded at the start.
        assertEquals("com.b.tts", install.getPackage());
        click("Device TTS settings");
        assertEquals("com.android.settings.TTS_SETTINGS", shadowOf(settings).getNextStartedActivity().getAction());
    }

    @Test
    public void languageIsStoredAppliedAndTheMainScreenReloadsTheCatalogue() {
        open();
        // Reference kept so the check below can show that the catalogue was rebuilt as a new list
        // object.
        List<?> catalogue = ThirtyDayManager.getInstance(ctx).categories;
        click("Language options");
        // -1 means no item is checked; no index has been stored yet in this test.
        assertEquals(-1, choices().getCheckedItemPosition());
        assertEquals("Deutsch", choices().getItemAtPosition(4));
        choices().performItemClick(null, 4, 4);

        // The stored key is spelled as the app stores it; position 4 is kept as the index itself.
        assertEquals(4, SettingsStore.getIntCompat(ctx, "langage_index", -1));
        assertEquals(Locale.GERMAN, ctx.getResources().getConfiguration().locale);
        assertNotSame(catalogue, ThirtyDayManager.getInstance(ctx).categories);
        assertEquals(4, ThirtyDayManager.getInstance(ctx).categories.size());
        // Choosing a language clears the loaded flag, finishes settings and restarts the main
        // screen. The extra is read with a default of true, so false shows that it was put
        // explicitly.
        assertFalse(AppConstant.dataLoaded);
        assertTrue(settings.isFinishing());
        assertFalse(next(MainTabActivity.class).getBooleanExtra(MainTabActivity.EXTRA_FRESH_START, true));
    }

    @Test
    public void unitsAreStoredShownAndUsedByTheWeightAndResultScreens() {
        open();
        click("Metric and imperial units");
        // start() fails unless the unit row opened exactly this screen.
        UnitActivity units = start(UnitActivity.class);
        assertEquals("lbs", text(units, R.id.tv_weight_unit));
        assertEquals("in", text(units, R.id.tv_height_unit));

        units.findViewById(R.id.ly_weight_unit).performClick();
        // Weight codes as traced here: position 0 shows "lbs" and is checked by default; picking 1
        // stores 1 and shows "kg".
        assertEquals(0, choices().getCheckedItemPosition());
        choices().performItemClick(null, 1, 1);
        assertEquals(1, AppPreferences.getWeightUnit(ctx));
        assertEquals("kg", text(units, R.id.tv_weight_unit));
        units.findViewById(R.id.ly_height_unit).performClick();
        // Height codes run the other way in the default: position 1 ("in") is checked; picking 0
        // stores 0 and shows "cm".
        assertEquals(1, choices().getCheckedItemPosition());
        choices().performItemClick(null, 0, 0);
        assertEquals(0, AppPreferences.getHeightUnit(ctx));
        assertEquals("cm", text(units, R.id.tv_height_unit));

        // Screens built later read the stored units. The result screen formats the weight with two
        // decimals and the unit label.
        assertEquals("kg", text(Robolectric.buildActivity(WeightActivity.class).setup().get(), R.id.weight_unit_text));
        assertEquals("65.00 kg", text(Robolectric.buildActivity(ExerciseResultActivity.class).setup().get(), R.id.weight));
    }

    @Test
    public void healthDataStoresGenderAndBirthDateAndThePickerOpensOnIt() {
        open();
        click("Health data");
        FitActivity fit = start(FitActivity.class);
        ListView rows = fit.findViewById(R.id.setting_list);
        // Row 0 is gender and row 1 is birth date; row() populates the list so these children
        // exist.
        assertEquals("Male", text(row(rows, 0), R.id.tv_summary));

        // Stored with the result page's codes: 1 male, 2 female
        shadowOf(rows).performItemClick(0);
        // Dialog positions differ from the stored codes: "Male" is position 1 but code 1, and
        // picking position 0 ("Female") stores 2.
        assertEquals(1, choices().getCheckedItemPosition());
        choices().performItemClick(null, 0, 0);
        assertEquals(2, SettingsStore.getIntCompat(ctx, "user_gender", 1));
        assertEquals("Female", text(row(rows, 0), R.id.tv_summary));

        // No date yet: the picker opens on 1990-01-01; the chosen day is kept as its local midnight
        DatePickerDialog picker = openDatePicker(fit, rows);
        // DatePicker months are zero-based: 0 is January.
        assertEquals(Arrays.asList(1990, 0, 1), date(picker));
        // 1985, month 5, day 15 is 15 June; the summary shows the month one-based as "06".
        picker.updateDate(1985, 5, 15);
        press();
        assertEquals(new GregorianCalendar(1985, 5, 15).getTimeInMillis(),
                (long) SettingsStore.getLong(ctx, "user_birth_date", 0L));
        assertEquals("1985-06-15", text(row(rows, 1), R.id.tv_summary));
        // Reopening the picker starts on the stored date instead of the 1990 default.
        assertEquals(Arrays.asList(1985, 5, 15), date(openDatePicker(fit, rows)));
    }

    @Test
    public void reminderIsAddedRetimedSwitchedRepeatedAndDeletedWithItsAlarms() throws Exception {
        open();
        click("Workout reminders");
        SettingReminder screen = start(SettingReminder.class);
        ListView list = screen.findViewById(R.id.reminder_list);

        // Add: the time, then the repeat days, all ticked
        screen.findViewById(R.id.btn_add).performClick();
        // Adding opens a time dialog, and pressing it opens the repeat-days dialog, where every
        // day starts ticked.
        setTime(6, 0);
        assertEquals(7, choices().getCheckedItemCount());
        press();
        assertEquals("06:00", text(row(list, 0), R.id.select_time));
        // Exactly one reminder alarm, at the next 06:00, compared in seconds.
        assertEquals(Arrays.asList(next(6, 0)), reminderAlarms());

        row(list, 0).findViewById(R.id.select_time).performClick();
        setTime(7, 5);
        assertEquals("07:05", text(row(list, 0), R.id.select_time));
        // Retiming replaces the alarm rather than adding a second one.
        assertEquals(Arrays.asList(next(7, 5)), reminderAlarms());

        // The switch cancels the alarm and, when turned back on, arms it again at the same time.
        row(list, 0).findViewById(R.id.isSelected).performClick();
        assertTrue(reminderAlarms().isEmpty());
        row(list, 0).findViewById(R.id.isSelected).performClick();
        assertEquals(Arrays.asList(next(7, 5)), reminderAlarms());

        // The day it would fire next is ticked off: no alarm
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(next(7, 5) * 1000);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so index 0 is Sunday; for example, if the next
        // 07:05 falls on a Tuesday (3), the index is 2. The short-name array is indexed the same
        // way below.
        int index = day.get(Calendar.DAY_OF_WEEK) - 1;
        row(list, 0).findViewById(R.id.repeat_layout).performClick();
        // The repeat dialog is shown from posted work, so the looper is idled before choices()
        // reads it.
        ShadowLooper.idleMainLooper();
        choices().performItemClick(null, index, index);
        press();
        assertFalse(text(row(list, 0), R.id.select_day).contains(ctx.getResources().getStringArray(R.array.week_simple)[index]));
        assertTrue(reminderAlarms().isEmpty());

        row(list, 0).findViewById(R.id.btn_delete).performClick();
        press();
        // Deleting only takes effect after the confirm dialog's positive button; an empty JSON
        // array remains.
        assertEquals("[]", SettingsStore.getString(ctx, "reminders", ""));
    }

    @Test
    public void repeatDaysCancelKeepsTheReminderAndItsDays() throws Exception {
        // The reminder is added directly, with every day ticked by default, so the screen starts
        // with one armed row.
        ReminderManager.getInstance().addReminder(ctx, "07:05");
        String stored = SettingsStore.getString(ctx, "reminders", "");
        ListView list = Robolectric.buildActivity(SettingReminder.class).setup().get().findViewById(R.id.reminder_list);
        row(list, 0).findViewById(R.id.repeat_layout).performClick();
        ShadowLooper.idleMainLooper();
        choices().performItemClick(null, 0, 0);
        // button2 is the negative button; cancelling must undo the untick made just before.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button2).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(stored, SettingsStore.getString(ctx, "reminders", ""));
        // The row's in-memory days are unchanged as well, not only the stored string.
        assertTrue(((Reminder) list.getItemAtPosition(0)).repeat[0]);
        assertEquals(Arrays.asList(next(7, 5)), reminderAlarms());
    }

    @Test
    public void reminderTextWithAnEmptyPartIsAddedWithoutATime() throws Exception {
        // A time with an empty hour or minute part is still stored, with -1 for both fields.
        assertEquals("-1:-1", addedTime("07:"));
        assertEquals("-1:-1", addedTime(":30"));
    }

    @Test
    public void bootArmsTheReminderWhoseNotificationSnoozesAndOpensTheReminders() throws Exception {
        ReminderManager.getInstance().addReminder(ctx, "07:05");
        // The last workout was four days ago, so the notification text is formatted with 4.
        SettingsStore.putLong(ctx, "last_exercise_time", System.currentTimeMillis() - 4 * AlarmManager.INTERVAL_DAY);
        for (String action : new String[]{Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_TIME_CHANGED}) {
            // All alarms are cleared before each broadcast, so the one found afterwards must have
            // been armed by the receiver.
            shadowOf(alarms).getScheduledAlarms().forEach(a -> alarms.cancel(a.operation));
            ctx.sendBroadcast(new Intent(action));
            ShadowLooper.idleMainLooper();
            assertEquals(Arrays.asList(next(7, 5)), reminderAlarms());
        }

        // It fires: the notification tells the days since the last workout; snooze sets an alarm ten minutes on
        Notification shown = fire();
        assertEquals(ctx.getString(R.string.notification_text_by_day, 4),
                shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The first action snoozes: the notification is removed and a second reminder alarm
        // appears.
        shown.actions[0].actionIntent.send();
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(notifications).getNotification(0));
        List<Long> set = reminderAlarms();
        // remove(Object) takes out the daily time; what is left is the snooze alarm, expected 600
        // seconds from now within 2.
        assertTrue(set.remove(next(7, 5)));
        assertEquals(600, set.get(0) - System.currentTimeMillis() / 1000, 2);

        // Its settings action opens the reminders, which clear it
        Intent open = shadowOf(fire().actions[1].actionIntent).getSavedIntent();
        Robolectric.buildActivity(SettingReminder.class, open).setup();
        assertNull(shadowOf(notifications).getNotification(0));
    }

    @Test
    public void privacyPolicyOpensInTheWebView() {
        open();
        click("Privacy policy");
        // Opening the policy also finishes the settings screen.
        assertTrue(settings.isFinishing());
        WebView web = start(PrivacyPolicyActivity.class).findViewById(R.id.webView);
        // The page is loaded straight into the WebView rather than handed to a browser.
        assertEquals("http://www.fitness-app.example/privacypolicy.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void googleFitSwitchConnectsSyncsTheWorkoutsAndDisconnects() throws Exception {
        // The record of inserted sessions is static and outlives each test, so it is emptied
        // first.
        SessionsApi.clearInsertedSessions();
        long end = System.currentTimeMillis() - 3600000L;
        PlanInfo plan = new PlanInfo(end, end, 600000L, 1, 0, 0);
        // One workout saved an hour ago, so it is newer than any sync time stored so far.
        WorkoutDao.saveRecord(ctx, plan);
        open();

        click("Sync with Google Fit");
        // The switch turns on only after posted work completes, so it is polled.
        await(() -> switched("Sync with Google Fit"));
        Intent sync = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(GoogleFitService.class.getName(), sync.getComponent().getClassName());
        sync(sync);
        List<SessionInsertRequest> sent = SessionsApi.getInsertedSessions();
        assertEquals(1, sent.size());
        assertEquals(end, sent.get(0).getSession().getEndTime(TimeUnit.MILLISECONDS));
        assertEquals(plan.getCalories(ctx), sent.get(0).getDataSets().get(0).getDataPoints().get(0)
                .getValue(Field.FIELD_CALORIES).asFloat(), 0.01);
        // The sync time becomes the end of the newest record uploaded.
        assertEquals(end, (long) SettingsStore.getLong(ctx, "google_fit_last_update_time", 0L));
        // With the stored time equal to the record's end, a second run uploads nothing.
        sync(sync);
        assertEquals(1, SessionsApi.getInsertedSessions().size());

        // Fit refuses a session it holds: the failure is posted and a tap on it syncs again
        SettingsStore.putLong(ctx, "google_fit_last_update_time", 0L);
        // With the time reset, the same session is sent again; the failure notification is posted
        // with id 2.
        sync(sync);
        Notification failed = shadowOf(notifications).getNotification(2);
        assertEquals(ctx.getString(R.string.sync_failed), failed.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        failed.contentIntent.send();
        ShadowLooper.idleMainLooper();
        // Tapping the failure restarts the same sync service.
        assertEquals(sync.getComponent(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent());

        click("Sync with Google Fit");
        await(() -> !switched("Sync with Google Fit"));
        // Both flags are read with a default of true, so false shows that they were written on
        // disconnect.
        assertFalse(SettingsStore.getBoolean(ctx, "google_fit_option", true));
        assertFalse(SettingsStore.getBoolean(ctx, "google_fit_authed", true));
    }

    @Test
    public void rateFeedbackAndNineQuickTapsOnTheFooter() throws Exception {
        open();
        click("Rate us");
        // The rating link names this app's package as its id.
        assertTrue(shadowOf(settings).getNextStartedActivity().getDataString().endsWith("id=" + ctx.getPackageName()));
        click("Feedback");
        assertEquals(Intent.ACTION_SENDTO, shadowOf(settings).getNextStartedActivity().getAction());

        // A tap counts within half a second of the one before: the ninth such tap turns debug mode on
        AppConstant.debugMode = false;
        // The footer is the list's last child, the one titles() leaves out.
        View footer = list().getChildAt(list().getChildCount() - 1);
        for (int i = 0; i < 9; i++) {
            footer.performClick();
        }
        // The pause is longer than half a second, so the next tap does not count.
        Thread.sleep(600);
        footer.performClick();
        assertFalse(AppConstant.debugMode);
        // By the rule above, taps two to nine counted as eight, the tap after the pause did not
        // count, and this one is the ninth.
        footer.performClick();
        assertTrue(AppConstant.debugMode);
        for (int i = 0; i < 10; i++) {
            footer.performClick();
        }
        assertFalse(AppConstant.debugMode);
    }

    /**
     * Preferences start empty in each test, so the added reminder is the first object in the
     * stored array.
     */
    private String addedTime(String text) throws Exception {
        ReminderManager.getInstance().addReminder(ctx, text);
        JSONObject added = new JSONArray(SettingsStore.getString(ctx, "reminders", "")).getJSONObject(0);
        return added.getInt("hour") + ":" + added.getInt("minute");
    }

    /**
     * Built without an intent, unlike the first test, which goes through the main screen.
     */
    private void open() {
        settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    /**
     * Fails unless the next started activity is the given class, and removes it from the queue.
     */
    private Intent next(Class<?> screen) {
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /**
     * Building from the started intent keeps its extras for the new screen.
     */
    private <T extends Activity> T start(Class<T> screen) {
        return Robolectric.buildActivity(screen, next(screen)).setup().get();
    }

    /**
     * Throws if the latest dialog is not an AlertDialog, for example when a picker was opened
     * last.
     */
    private static ListView choices() {
        return ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
    }

    /**
     * button1 is the positive button; idling runs any work its click handler posts, such as the
     * next dialog.
     */
    private static void press() {
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Accepts either an activity or a row view, so one helper serves screens and list children.
     */
    private static String text(Object screen, int id) {
        View view = screen instanceof Activity ? ((Activity) screen).findViewById(id) : ((View) screen).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    /**
     * Populating makes the adapter's items real children before the child at that index is read.
     */
    private static View row(ListView list, int position) {
        shadowOf(list).populateItems();
        return list.getChildAt(position);
    }

    private ListView list() {
        ListView list = settings.findViewById(R.id.setting_list);
        shadowOf(list).populateItems();
        return list;
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list().getChildCount() - 1; i++) {
            titles.add(text(list().getChildAt(i), R.id.tv_title));
        }
        return titles;
    }

    /**
     * The title is the failure message, so a missing row names itself.
     */
    private View row(String title) {
        assertTrue(title, titles().contains(title));
        return list().getChildAt(titles().indexOf(title));
    }

    private String summary(String title) {
        return text(row(title), R.id.tv_summary);
    }

    private boolean switched(String title) {
        // Checks visibility first so that a hidden switch is not read as a setting.
        assertEquals(View.VISIBLE, row(title).findViewById(R.id.sw_checked).getVisibility());
        return ((Checkable) row(title).findViewById(R.id.sw_checked)).isChecked();
    }

    private void click(String title) {
        // Rows are clicked by adapter position, which titles() gives by index.
        shadowOf(list()).performItemClick(titles().indexOf(title));
        ShadowLooper.idleMainLooper();
    }

    private static DatePickerDialog openDatePicker(FitActivity fit, ListView rows) {
        shadowOf(rows).performItemClick(1);
        ShadowLooper.idleMainLooper();
        // The date picker lives in a dialog fragment under this tag, not in ShadowDialog.
        return (DatePickerDialog) ((DialogFragment) fit.getSupportFragmentManager().findFragmentByTag("DialogFragment"))
                .getDialog();
    }

    private static List<Integer> date(DatePickerDialog picker) {
        return Arrays.asList(picker.getDatePicker().getYear(), picker.getDatePicker().getMonth(),
                picker.getDatePicker().getDayOfMonth());
    }

    private static void setTime(int hour, int minute) {
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(hour, minute);
        press();
    }

    /** The next time the clock shows hour:minute, in seconds. */
    private static long next(int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        long at = c.getTimeInMillis();
        return (at < System.currentTimeMillis() ? at + AlarmManager.INTERVAL_DAY : at) / 1000;
    }

    /**
     * The action comes from the intent saved inside the alarm's PendingIntent.
     */
    private static String action(org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm) {
        return shadowOf(alarm.operation).getSavedIntent().getAction();
    }

    /** The reminder alarms' times, in seconds. */
    private List<Long> reminderAlarms() {
        return shadowOf(alarms).getScheduledAlarms().stream().filter(a -> REMIND.equals(action(a)))
                .map(a -> a.triggerAtTime / 1000).sorted().collect(Collectors.toList());
    }

    private Notification fire() throws Exception {
        // Sends the first reminder alarm as the system would; get() throws if none is scheduled.
        shadowOf(alarms).getScheduledAlarms().stream().filter(a -> REMIND.equals(action(a))).findFirst().get()
                .operation.send();
        ShadowLooper.idleMainLooper();
        return shadowOf(notifications).getNotification(0);
    }

    /** Runs the sync service until it stops itself; its upload works on a thread of its own. */
    private static void sync(Intent intent) throws Exception {
        GoogleFitService service = Robolectric.buildService(GoogleFitService.class, intent).create().get();
        await(() -> shadowOf(service).isStoppedBySelf());
    }

    private static void await(Callable<Boolean> done) throws Exception {
        // Checks the condition, then sleeps 5 ms between tries, up to a 5 second deadline; each
        // round idles the main looper so callbacks posted from other threads can run.
        for (long end = System.nanoTime() + 5000000000L; !done.call(); Thread.sleep(5)) {
            assertTrue("timed out", System.nanoTime() < end);
            ShadowLooper.idleMainLooper();
        }
    }

    private void addEngine(String name, String label) {
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        // Package and service name are set to the same string; nonLocalizedLabel is the text the
        // engine list shows.
        info.serviceInfo.packageName = info.serviceInfo.name = name;
        info.serviceInfo.nonLocalizedLabel = label;
        shadowOf(ctx.getPackageManager()).addResolveInfoForIntent(new Intent(TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE), info);
    }
}
