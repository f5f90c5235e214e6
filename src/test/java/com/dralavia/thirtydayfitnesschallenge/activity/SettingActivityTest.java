package com.dralavia.thirtydayfitnesschallenge.activity;

import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cylalor.thirtydaylib.ThirtyDayManager;
import com.cylalor.thirtydaylib.activity.ActionIntroActivity;
import com.cylalor.thirtydaylib.activity.DoActionsActivity;
import com.cylalor.thirtydaylib.db.WorkoutDao;
import com.cylalor.thirtydaylib.model.ExerciseAction;
import com.cylalor.thirtydaylib.model.PlanInfo;
import com.cylalor.thirtydaylib.support.SettingsStore;
import com.dralavia.thirtydayfitnesschallenge.MainTabActivity;
import com.dralavia.thirtydayfitnesschallenge.R;
import com.dralavia.thirtydayfitnesschallenge.common.AppConstant;
import com.dralavia.thirtydayfitnesschallenge.common.TtsConfig;
import com.dralavia.thirtydayfitnesschallenge.service.GoogleFitService;
import com.dralavia.thirtydayfitnesschallenge.utils.AppPreferences;
import com.google.android.gms.fitness.SessionsApi;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.request.SessionInsertRequest;
import com.zj.lib.tts.TtsManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    private SettingActivity settings;

    @After
    public void stopTtsProgress() {
        // The engine's set-up dialog counts on a thread of its own for minutes
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (Arrays.toString(t.getStackTrace()).contains("ProgressRunnable")) {
                t.interrupt();
            }
        }
    }

    @Test
    public void listShowsSectionsAndValuesAndSwitchesReachThePlayer() {
        SettingsStore.setSoundEnabled(ctx, false);
        SettingsStore.putBoolean2(ctx, "google_fit_option", true);
        ttsPrefs().putString("tts_engine_lable", "Engine A").putString("voice_language", "en-GB").commit();

        // From the main screen's menu
        ActivityController<MainTabActivity> main = Robolectric.buildActivity(MainTabActivity.class).setup();
        ShadowLooper.idleMainLooper();
        shadowOf(main.get()).clickMenuItem(R.id.action_settings);
        assertTrue(main.get().isFinishing());
        Intent open = shadowOf(main.get()).getNextStartedActivity();
        main.pause().stop().destroy();
        settings = Robolectric.buildActivity(SettingActivity.class, open).setup().get();

        assertEquals(20, titles().size());
        for (String header : new String[]{"Workout", "Voice options (TTS)", "General settings", "Support us"}) {
            assertEquals(null, row(header).findViewById(R.id.tv_summary));
        }
        assertEquals("Engine A", summary("Select TTS engine"));
        assertEquals("English - United Kingdom", summary("Voice language"));
        assertEquals("English", summary("Language options"));
        assertEquals("Version 1.0", ((TextView) footer()).getText().toString());
        assertFalse(switchOf("Sound effects").isChecked());
        assertTrue(switchOf("Voice guide").isChecked());
        assertTrue(switchOf("Sync with Google Fit").isChecked());
        assertEquals(View.GONE, row("Rate us").findViewById(R.id.sw_checked).getVisibility());

        click("Sound effects");
        assertTrue(switchOf("Sound effects").isChecked());
        assertTrue(SettingsStore.isSoundEnabled(ctx));
        click("Voice guide");
        assertFalse(switchOf("Voice guide").isChecked());
        assertTrue(TtsManager.getInstance(ctx).isMuted(ctx));

        // The workout player shows voice off and sound on
        ExerciseAction step = new ExerciseAction();
        step.actionId = 18;
        step.count = 4;
        ActionIntroActivity intro = Robolectric.buildActivity(ActionIntroActivity.class,
                new Intent(ctx, ActionIntroActivity.class).putExtra(ActionIntroActivity.EXTRA_NAME, "1")
                        .putExtra(ActionIntroActivity.EXTRA_LIST, new ArrayList<>(Arrays.asList(step)))).setup().get();
        intro.findViewById(R.id.btn_start).performClick();
        DoActionsActivity player = Robolectric.buildActivity(DoActionsActivity.class,
                shadowOf(intro).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        Toolbar bar = player.findViewById(R.id.toolbar);
        assertEquals(R.drawable.td_ic_voice_off,
                shadowOf(bar.getMenu().findItem(R.id.action_person_sound).getIcon()).getCreatedFromResId());
        assertEquals(R.drawable.td_ic_volume_on,
                shadowOf(bar.getMenu().findItem(R.id.action_other_sound).getIcon()).getCreatedFromResId());
    }

    @Test
    public void ttsRowsTestTheVoiceChooseEngineAndVoiceAndOpenTheSystemScreens() throws Exception {
        // The speech library keeps its engine and state for the whole process
        ReflectionHelpers.setStaticField(TtsManager.class, "sInstance", null);
        ReflectionHelpers.setStaticField(Class.forName("com.zj.lib.tts.VoiceConfigHolder"), "instance", null);
        ReflectionHelpers.callInstanceMethod(ReflectionHelpers.callStaticMethod(
                Class.forName("com.zj.lib.tts.VoiceManager"), "getInstance"), "setReady",
                ReflectionHelpers.ClassParameter.from(boolean.class, false));
        addEngine("com.a.tts", "A TTS");
        addEngine("com.b.tts", "B TTS");
        ttsPrefs().putString("tts_engine_name", "com.a.tts").putString("tts_engine_lable", "A TTS").commit();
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
        settings = Robolectric.buildActivity(SettingActivity.class).setup().get();

        // Test voice starts the chosen engine and speaks once it is up
        click("Test voice");
        TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertEquals("com.a.tts", ReflectionHelpers.getField(engine, "mRequestedEngine"));
        shadowOf(engine).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        await(() -> TtsConfig.testText.equals(shadowOf(engine).getLastSpokenText()));

        // Choose engine: the list, the voice data check of the chosen one, then the engine is started
        click("Select TTS engine");
        ListView engines = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("B TTS", engines.getItemAtPosition(1));
        engines.performItemClick(null, 1, 1);
        Intent check = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals("com.b.tts", check.getPackage());
        shadowOf(settings).receiveResult(check, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, new Intent()
                .putStringArrayListExtra("availableVoices", new ArrayList<>(Arrays.asList("en-US", "de-DE"))));
        assertEquals("com.b.tts", ReflectionHelpers.getField(ShadowTextToSpeech.getLastTextToSpeechInstance(), "mRequestedEngine"));

        // Voice language lists the engine's voices
        click("Voice language");
        ListView voices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(2, voices.getCount());
        voices.performItemClick(null, 1, 1);
        assertEquals("de-DE", TtsManager.getVoiceLanguage(ctx));
        assertEquals("German - Germany", summary("Voice language"));
        assertEquals("B TTS", summary("Select TTS engine"));

        shadowOf(settings).clearNextStartedActivities();
        click("Download more TTS engines");
        Intent store = shadowOf(settings).getNextStartedActivity();
        assertEquals("com.android.vending", store.getPackage());
        assertTrue(store.getDataString().contains("play.google.com/store/search"));
        click("Download TTS voice data");
        Intent install = shadowOf(settings).getNextStartedActivity();
        assertEquals(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA, install.getAction());
        assertEquals("com.b.tts", install.getPackage());
        click("Device TTS settings");
        assertEquals("com.android.settings.TTS_SETTINGS", shadowOf(settings).getNextStartedActivity().getAction());
    }

    @Test
    public void languageIsStoredAppliedAndTheMainScreenReloadsTheCatalogue() {
        settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        List<?> catalogue = ThirtyDayManager.getInstance(ctx).categories;
        click("Language options");
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(-1, list.getCheckedItemPosition());
        assertEquals("Deutsch", list.getItemAtPosition(4));
        list.performItemClick(null, 4, 4);

        assertEquals(4, SettingsStore.getIntCompat(ctx, "langage_index", -1));
        assertEquals(Locale.GERMAN, ctx.getResources().getConfiguration().locale);
        assertNotSame(catalogue, ThirtyDayManager.getInstance(ctx).categories);
        assertEquals(4, ThirtyDayManager.getInstance(ctx).categories.size());
        assertFalse(AppConstant.dataLoaded);
        assertTrue(settings.isFinishing());
        assertFalse(next(MainTabActivity.class).getBooleanExtra(MainTabActivity.EXTRA_FRESH_START, true));
    }

    @Test
    public void unitsAreStoredShownAndUsedByTheWeightAndResultScreens() {
        settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click("Metric and imperial units");
        UnitActivity units = Robolectric.buildActivity(UnitActivity.class, next(UnitActivity.class)).setup().get();
        TextView weight = units.findViewById(R.id.tv_weight_unit);
        TextView height = units.findViewById(R.id.tv_height_unit);
        assertEquals("lbs", weight.getText().toString());
        assertEquals("in", height.getText().toString());

        units.findViewById(R.id.ly_weight_unit).performClick();
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(0, list.getCheckedItemPosition());
        list.performItemClick(null, 1, 1);
        assertEquals(1, AppPreferences.getWeightUnit(ctx));
        assertEquals("kg", weight.getText().toString());
        units.findViewById(R.id.ly_height_unit).performClick();
        list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(1, list.getCheckedItemPosition());
        list.performItemClick(null, 0, 0);
        assertEquals(0, AppPreferences.getHeightUnit(ctx));
        assertEquals("cm", height.getText().toString());

        WeightActivity weights = Robolectric.buildActivity(WeightActivity.class).setup().get();
        assertEquals("kg", ((TextView) weights.findViewById(R.id.weight_unit_text)).getText().toString());
        ExerciseResultActivity result = Robolectric.buildActivity(ExerciseResultActivity.class).setup().get();
        assertEquals("65.00 kg", ((EditText) result.findViewById(R.id.weight)).getText().toString());
    }

    @Test
    public void healthDataStoresGenderAndBirthDateAndThePickerOpensOnIt() {
        settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click("Health data");
        FitActivity fit = Robolectric.buildActivity(FitActivity.class, next(FitActivity.class)).setup().get();
        ListView rows = fit.findViewById(R.id.setting_list);
        assertEquals("Male", summaryAt(rows, 0));

        // Stored with the result page's codes: 1 male, 2 female
        shadowOf(rows).performItemClick(0);
        ListView genders = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(1, genders.getCheckedItemPosition());
        genders.performItemClick(null, 0, 0);
        assertEquals(2, SettingsStore.getIntCompat(ctx, "user_gender", 1));
        assertEquals("Female", summaryAt(rows, 0));
        shadowOf(rows).performItemClick(0);
        assertEquals(0, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCheckedItemPosition());

        // No date yet: the picker opens on 1990-01-01; the chosen day is kept as its local midnight
        DatePickerDialog picker = openDatePicker(fit, rows);
        assertDate(1990, 0, 1, picker);
        picker.updateDate(1985, 5, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(new GregorianCalendar(1985, 5, 15).getTimeInMillis(),
                (long) SettingsStore.getLong2(ctx, "user_birth_date", 0L));
        assertEquals("1985-06-15", summaryAt(rows, 1));
        assertDate(1985, 5, 15, openDatePicker(fit, rows));
    }

    @Test
    public void privacyPolicyOpensInTheWebView() {
        settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click("Privacy policy");
        assertTrue(settings.isFinishing());
        PrivacyPolicyActivity page = Robolectric.buildActivity(PrivacyPolicyActivity.class,
                next(PrivacyPolicyActivity.class)).setup().get();
        WebView web = page.findViewById(R.id.webView);
        assertEquals("http://www.fitness-app.example/privacypolicy.html", shadowOf(web).getLastLoadedUrl());

        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(page.isFinishing());
        assertEquals(SettingActivity.class.getName(),
                shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void googleFitSwitchConnectsSyncsTheWorkoutsAndDisconnects() throws Exception {
        SessionsApi.clearInsertedSessions();
        long end = System.currentTimeMillis() - 3600000L;
        PlanInfo plan = new PlanInfo(end, end, 600000L, 1, 0, 0);
        WorkoutDao.saveRecord(ctx, plan);
        settings = Robolectric.buildActivity(SettingActivity.class).setup().get();

        click("Sync with Google Fit");
        awaitSwitch(true);
        assertTrue(SettingsStore.getBoolean2(ctx, "google_fit_option", false));
        assertTrue(SettingsStore.getBoolean2(ctx, "google_fit_authed", false));
        Intent sync = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(GoogleFitService.class.getName(), sync.getComponent().getClassName());
        runSync(sync);
        List<SessionInsertRequest> sent = SessionsApi.getInsertedSessions();
        assertEquals(1, sent.size());
        assertEquals(end - 600000L, sent.get(0).getSession().getStartTime(TimeUnit.MILLISECONDS));
        assertEquals(end, sent.get(0).getSession().getEndTime(TimeUnit.MILLISECONDS));
        assertEquals(plan.getCalories(ctx), sent.get(0).getDataSets().get(0).getDataPoints().get(0)
                .getValue(Field.FIELD_CALORIES).asFloat(), 0.01);
        assertEquals(end, (long) SettingsStore.getLong2(ctx, "google_fit_last_update_time", 0L));
        assertEquals(ctx.getString(R.string.sync_success), ShadowToast.getTextOfLatestToast());
        // Nothing new: nothing is sent
        runSync(sync);
        assertEquals(1, SessionsApi.getInsertedSessions().size());

        // Fit refuses a session it holds: the failure is posted and a tap on it syncs again
        SettingsStore.putLong2(ctx, "google_fit_last_update_time", 0L);
        runSync(sync);
        Notification failed = shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(2);
        assertEquals(ctx.getString(R.string.sync_failed), failed.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        failed.contentIntent.send();
        ShadowLooper.idleMainLooper();
        assertEquals(sync.getComponent(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent());

        click("Sync with Google Fit");
        awaitSwitch(false);
        assertFalse(SettingsStore.getBoolean2(ctx, "google_fit_option", true));
        assertFalse(SettingsStore.getBoolean2(ctx, "google_fit_authed", true));
    }

    @Test
    public void rateFeedbackAndNineQuickTapsOnTheFooter() throws Exception {
        settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click("Rate us");
        Intent rate = shadowOf(settings).getNextStartedActivity();
        assertEquals("com.android.vending", rate.getPackage());
        assertTrue(rate.getDataString().endsWith("details?id=" + ctx.getPackageName()));
        click("Feedback");
        Intent mail = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(mail.getDataString().startsWith("mailto:"));

        // A tap counts within half a second of the one before: the ninth such tap turns debug mode on
        AppConstant.debugMode = false;
        View footer = footer();
        for (int i = 0; i < 9; i++) {
            footer.performClick();
        }
        Thread.sleep(600);
        footer.performClick();
        assertFalse(AppConstant.debugMode);
        footer.performClick();
        assertTrue(AppConstant.debugMode);
        for (int i = 0; i < 10; i++) {
            footer.performClick();
        }
        assertFalse(AppConstant.debugMode);
        assertEquals("debugMode off", ShadowToast.getTextOfLatestToast());
    }

    private Intent next(Class<?> screen) {
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    private SharedPreferences.Editor ttsPrefs() {
        return ctx.getSharedPreferences("ttslib", Context.MODE_PRIVATE).edit();
    }

    private ListView list() {
        ListView list = settings.findViewById(R.id.setting_list);
        shadowOf(list).populateItems();
        return list;
    }

    private List<String> titles() {
        ListView list = list();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount() - 1; i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_title)).getText().toString());
        }
        return titles;
    }

    private View row(String title) {
        int position = titles().indexOf(title);
        assertTrue(title, position >= 0);
        return list().getChildAt(position);
    }

    private View footer() {
        return list().getChildAt(list().getChildCount() - 1);
    }

    private String summary(String title) {
        return ((TextView) row(title).findViewById(R.id.tv_summary)).getText().toString();
    }

    private SwitchCompat switchOf(String title) {
        SwitchCompat view = row(title).findViewById(R.id.sw_checked);
        assertEquals(View.VISIBLE, view.getVisibility());
        return view;
    }

    private void click(String title) {
        shadowOf(list()).performItemClick(titles().indexOf(title));
        ShadowLooper.idleMainLooper();
    }

    private static String summaryAt(ListView rows, int position) {
        shadowOf(rows).populateItems();
        return ((TextView) rows.getChildAt(position).findViewById(R.id.tv_summary)).getText().toString();
    }

    private static DatePickerDialog openDatePicker(FitActivity fit, ListView rows) {
        shadowOf(rows).performItemClick(1);
        ShadowLooper.idleMainLooper();
        return (DatePickerDialog) ((DialogFragment) fit.getSupportFragmentManager().findFragmentByTag("DialogFragment")).getDialog();
    }

    private static void assertDate(int year, int month, int day, DatePickerDialog picker) {
        assertEquals(Arrays.asList(year, month, day), Arrays.asList(picker.getDatePicker().getYear(),
                picker.getDatePicker().getMonth(), picker.getDatePicker().getDayOfMonth()));
    }

    private void awaitSwitch(boolean on) throws Exception {
        await(() -> switchOf("Sync with Google Fit").isChecked() == on);
    }

    /** Runs the sync service until it stops itself; its upload works on a thread of its own. */
    private static void runSync(Intent intent) throws Exception {
        GoogleFitService service = Robolectric.buildService(GoogleFitService.class, intent).create().get();
        await(() -> shadowOf(service).isStoppedBySelf());
    }

    private static void await(Callable<Boolean> done) throws Exception {
        for (long end = System.nanoTime() + 5000000000L; !done.call(); Thread.sleep(5)) {
            assertTrue("timed out", System.nanoTime() < end);
            ShadowLooper.idleMainLooper();
        }
    }

    private void addEngine(String name, String label) {
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = name;
        info.serviceInfo.name = name + ".Service";
        info.serviceInfo.nonLocalizedLabel = label;
        shadowOf(ctx.getPackageManager())
                .addResolveInfoForIntent(new Intent(TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE), info);
    }
}
