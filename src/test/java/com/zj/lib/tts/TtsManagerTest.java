/*
 * Drives TtsManager and its helpers through Robolectric's TextToSpeech shadow. Speaking starts
 * engine init; onInit is fired by hand and finishes on another thread that ends by starting the
 * synthesis service. Engine, voice and language choices are saved through TtsPrefs and read back.
 * Dialogs are found through ShadowDialog and answered by clicking their buttons or list items.
 * Singletons are reset before each test and the manager's progress thread is interrupted after it;
 * await polls a condition while idling the main looper, with a five-second limit.
 */
package com.zj.lib.tts;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.cylalor.thirtydaylib.ThirtyDayManager;
import com.dralavia.thirtydayfitnesschallenge.activity.SettingActivity;
import com.google.android.gms.analytics.Tracker;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The library's jobs, called as the app calls them (the workout player speaks with the application
 * context, the settings screen hosts the engine, voice and test dialogs) on Robolectric's engine.
 */
@RunWith(RobolectricTestRunner.class)
public class TtsManagerTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The library's singletons outlive a test; App.onCreate has registered the voice source again.
        ReflectionHelpers.setStaticField(TtsManager.class, "sInstance", null);
        ReflectionHelpers.setStaticField(VoiceConfigHolder.class, "instance", null);
        // VoiceManager is reused rather than recreated, so its ready flag and voice list are reset
        // in place.
        VoiceManager.getInstance().setReady(false);
        VoiceManager.getInstance().clearVoices();
    }

    @After
    public void tearDown() {
        // The manager's progressThread field, read by reflection; when it is set, the thread is
        // interrupted at the end of each test.
        Thread progress = ReflectionHelpers.getField(TtsManager.getInstance(app), "progressThread");
        if (progress != null) {
            progress.interrupt();
        }
    }

    @Test
    public void speakInitsTheOnlyEngineAndReachesIt() throws Exception {
        // The only engine the package manager lists for the TTS service intent.
        addEngine("com.example.tts", "Example TTS");
        ShadowTextToSpeech.addLanguageAvailability(appLocale());
        TtsManager speaker = TtsManager.getInstance(app);

        // The first call builds an engine for the only listed engine and stores its label.
        speaker.speak(app, "Ready to go", true);
        assertEquals("Example TTS", TtsManager.getEngineLabel(app));
        // Before onInit the engine has not reported ready, so this phrase is not spoken.
        speaker.speak(app, "Ready to go", true);
        ShadowTextToSpeech engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        assertNull(engine.getLastSpokenText());

        engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        awaitInit();
        assertTrue(speaker.isReady());
        // onInit set the app's locale on the engine, the language made available above.
        assertEquals(appLocale(), engine.getCurrentLanguage());
        speaker.speak(app, "Ready to go", true);
        speaker.speak(app, "The next", false);
        // Spoken text arrives in lower case.
        assertEquals(Arrays.asList("ready to go", "the next"), engine.getSpokenTextList());
        // The queue mode of the last call, whose third argument is false.
        assertEquals(TextToSpeech.QUEUE_ADD, engine.getQueueMode());
    }

    @Test
    @Config(shadows = EveryEngine.class)
    public void aSavedEngineShutsTheDefaultOneDown() {
        // The list is static and outlives a test, so it is emptied first.
        EveryEngine.made.clear();
        saveEngine("com.example.tts", "Example TTS");
        TtsManager.getInstance(app).initTts(false);
        // Two engines are made: the first, the default one, is shut down and the second stays
        // open.
        assertEquals(2, EveryEngine.made.size());
        assertTrue(EveryEngine.made.get(0).isShutdown());
        assertFalse(EveryEngine.made.get(1).isShutdown());
    }

    /** Keeps every engine made, so one that is replaced can still be looked at. */
    @Implements(TextToSpeech.class)
    public static class EveryEngine extends ShadowTextToSpeech {
        /**
         * Static, because a shadow is made per engine and the test reaches them through this list.
         */
        static final List<ShadowTextToSpeech> made = new ArrayList<>();

        @Override
        @Implementation
        protected void __constructor__(android.content.Context context, TextToSpeech.OnInitListener listener,
                                       String engine, String packageName, boolean useFallback) {
            super.__constructor__(context, listener, engine, packageName, useFallback);
            made.add(this);
        }
    }

    @Test
    public void initFallsBackToEnglishForAnUnavailableVoiceLanguage() throws Exception {
        // German is stored as the voice language but no language was made available, so init ends
        // not ready.
        TtsPrefs.putString(app, "voice_language", "deu-DEU");
        ShadowTextToSpeech engine = initEngine(app);
        assertFalse(TtsManager.getInstance(app).isReady());

        ShadowTextToSpeech.addLanguageAvailability(Locale.ENGLISH);
        // Clears the service start from the first init so awaitInit waits for the second one.
        shadowOf(app).clearStartedServices();
        // Shut down so the next initEngine builds a new engine.
        TtsManager.getInstance(app).shutdownTts();
        engine = initEngine(app);
        assertTrue(TtsManager.getInstance(app).isReady());
        assertEquals(Locale.ENGLISH, engine.getCurrentLanguage());
        // The phrases then come from the English list that goes with the fallback.
        assertTrue(VoiceManager.getInstance().getVoices().contains("box push-ups"));
    }

    @Test
    public void choosingTheSecondEngineStoresItAndReinitsOnIt() throws Exception {
        addEngine("com.a.tts", "A TTS");
        addEngine("com.b.tts", "B TTS");
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        TtsManager manager = TtsManager.getInstance(activity);

        manager.selectEngine(activity);
        // The list dialog selectEngine shows, one row per listed engine.
        ListView engines = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(2, engines.getCount());
        assertEquals("B TTS", engines.getItemAtPosition(1));
        // Clicking row 1 saves B's package and label and asks that engine to check its voice data.
        engines.performItemClick(null, 1, 1);
        assertEquals("com.b.tts", TtsPrefs.getString(activity, "tts_engine_name", ""));
        assertEquals("B TTS", TtsManager.getEngineLabel(activity));
        ShadowActivity.IntentForResult check = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, check.intent.getAction());
        assertEquals("com.b.tts", check.intent.getPackage());

        // A passing check with a voice list makes a new engine for the chosen package, seen
        // through its mRequestedEngine field.
        assertTrue(manager.handleCheckResult(activity, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, voices("eng-USA")));
        TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertEquals("com.b.tts", ReflectionHelpers.getField(engine, "mRequestedEngine"));
        assertNotNull(shadowOf(engine).getOnInitListener());
    }

    @Test
    public void voiceDataCheckStoresTheVoicesAndTipsOnceOnFailure() throws Exception {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        TtsManager manager = TtsManager.getInstance(activity);

        manager.checkTtsData(activity, "com.b.tts");
        ShadowActivity.IntentForResult check = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, check.intent.getAction());
        assertEquals(2, check.requestCode);
        // One voice a language and country: en-US-m00 goes, en-US-f00 (other part count) stays.
        assertTrue(manager.handleCheckResult(activity, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS,
                voices("eng-USA", "eng-USA-f00", "eng-USA-m00", "deu-DEU")));
        JSONObject config = new JSONObject(TtsPrefs.getString(activity, "voice_config", ""));
        assertEquals("success", config.getString("result"));
        // From eng-USA, eng-USA-f00, eng-USA-m00 and deu-DEU the stored list keeps three, in input
        // order.
        assertEquals("[\"eng-USA\",\"eng-USA-f00\",\"deu-DEU\"]", config.getString("data"));

        // Counted so the tip can be shown to appear once over two failures.
        int shown = ShadowDialog.getShownDialogs().size();
        // A failed check returns false, stores "failed" and shows the no-engine tip.
        assertFalse(manager.handleCheckResult(activity, TextToSpeech.Engine.CHECK_VOICE_DATA_FAIL, new Intent()));
        assertEquals("failed", new JSONObject(TtsPrefs.getString(activity, "voice_config", "")).getString("result"));
        AlertDialog tip = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.ttslib_no_tts_engine),
                ((TextView) tip.findViewById(android.R.id.message)).getText().toString());
        tip.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(tip.isShowing());
        // A second failure after the tip was dismissed shows no further dialog: one more than
        // before in all.
        manager.handleCheckResult(activity, TextToSpeech.Engine.CHECK_VOICE_DATA_FAIL, new Intent());
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void voiceLanguageIsChosenFromTheStoredVoices() throws Exception {
        // Stored voice data as a passing check would leave it, with eng-USA selected.
        JSONObject config = new JSONObject().put("result", "success").put("data", "[\"eng-USA\",\"deu-DEU\"]");
        TtsPrefs.putString(app, "voice_config", config.toString());
        TtsPrefs.putString(app, "voice_language", "eng-USA");
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        final int[] picked = {-1};
        // The sound folder follows the voice language: eng-USA gives en_US.
        assertTrue(VoiceConfigHolder.getInstance(activity).getSoundDir(activity).endsWith("/en_US"));

        TtsManager.getInstance(activity).selectVoiceLanguage(activity, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                picked[0] = which;
            }
        });
        ListView voices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(2, voices.getCount());
        // The current language is the checked row.
        assertEquals(0, voices.getCheckedItemPosition());
        voices.performItemClick(null, 1, 1);
        // The caller's listener receives the clicked position, and the language becomes deu-DEU
        // with the de_DE sound folder.
        assertEquals(1, picked[0]);
        assertEquals("deu-DEU", TtsManager.getVoiceLanguage(activity));
        assertTrue(VoiceConfigHolder.getInstance(activity).getSoundDir(activity).endsWith("/de_DE"));

        // Without stored voice data the engine's install screen opens instead.
        TtsPrefs.putString(app, "voice_config", "{\"result\":\"failed\"}");
        TtsManager.getInstance(activity).selectVoiceLanguage(activity, null);
        assertEquals(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void testPhraseThenNotHeardOffersStoreAndEngineChoice() throws Exception {
        addEngine("com.a.tts", "A TTS");
        addEngine("com.b.tts", "B TTS");
        saveEngine("com.a.tts", "A TTS");
        ShadowTextToSpeech.addLanguageAvailability(appLocale());
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The test task waits 3 s before and after speaking: its sleeps are cut short here.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable task) {
                Thread worker = new Thread(task);
                worker.start();
                try {
                    while (worker.isAlive()) {
                        worker.interrupt();
                        worker.join(5);
                    }
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        });

        // Starts the test task; the engine made for it is reported ready on the next lines.
        TtsManager.getInstance(activity).speakTestText("Test phrase");
        final ShadowTextToSpeech engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // Polls until the engine has spoken the phrase, while the task runs on its worker thread.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return "Test phrase".equals(engine.getLastSpokenText());
            }
        });
        // Lets the main looper show what the task posted.
        ShadowLooper.idleMainLooper();
        // Drops activities started earlier, so the next one read is the store's.
        shadowOf(activity).clearNextStartedActivities();
        // notHearDialog answers the result tip with its negative button and returns the dialog it
        // opens.
        notHearDialog(activity).getView().findViewById(R.id.ttslib_btn_store).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("com.android.vending", store.getPackage());
        // The store intent opens a search.
        assertTrue(store.getDataString().contains("store/search"));

        // A second test, this time leaving through the engine button of the same dialog.
        TtsManager.getInstance(activity).speakTestText("Test phrase");
        ShadowLooper.idleMainLooper();
        notHearDialog(activity).getView().findViewById(R.id.ttslib_btn_select_engine).performClick();
        ListView engines = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The engine list shows both listed engines in order, A before B.
        assertEquals(Arrays.asList("A TTS", "B TTS"),
                Arrays.asList(engines.getItemAtPosition(0), engines.getItemAtPosition(1)));
    }

    @Test
    public void mutedSpeakerSpeaksNothing() throws Exception {
        ShadowTextToSpeech.addLanguageAvailability(appLocale());
        ShadowTextToSpeech engine = initEngine(app);
        TtsManager speaker = TtsManager.getInstance(app);

        // The second argument is true both times; the first call mutes and the second unmutes, so
        // the call flips the state.
        speaker.toggleMute(app, true);
        assertTrue(speaker.isMuted(app));
        // The event goes out under the id the app handed over at init.
        Tracker tracker = ReflectionHelpers.getField(ReflectionHelpers.getStaticField(AnalyticsHelper.class, "instance"), "tracker");
        assertEquals(ThirtyDayManager.appId, tracker.getTrackingId());
        boolean sent = false;
        for (Map<String, String> hit : tracker.getHits()) {
            // Looks for a hit in category TTS with label "true", the mute event.
            sent |= "true".equals(hit.get("label")) && "TTS".equals(hit.get("category"));
        }
        assertTrue(sent);
        speaker.speak(app, "Take a rest", true);
        // Nothing reaches the engine while muted.
        assertTrue(engine.getSpokenTextList().isEmpty());
        speaker.toggleMute(app, true);
        assertFalse(speaker.isMuted(app));
        speaker.speak(app, "Take a rest", true);
        // After unmuting the phrase is spoken, lower-cased.
        assertEquals(Arrays.asList("take a rest"), engine.getSpokenTextList());
    }

    @Test
    public void synthesisWritesEveryPhraseThenSoundsAreComplete() throws Exception {
        TtsManager speaker = synthesizeAll();
        List<String> phrases = VoiceManager.getInstance().getVoices();
        assertTrue(phrases.contains("ready to go"));
        // One sound file for each phrase in the voice list.
        assertEquals(phrases.size(), VoiceConfigHolder.getInstance(app).getSoundFiles(app).length);
        assertTrue(new File(TtsFiles.getSttsPath(app, "ready to go")).isFile());
        // isAvailable holds once every phrase has its file.
        assertTrue(speaker.isAvailable());

        // One phrase short of the list is not complete.
        new File(TtsFiles.getSttsPath(app, "ready to go")).delete();
        assertFalse(speaker.isAvailable());
    }

    @Test
    public void clearCacheDropsTheSoundFilesAndVoiceList() throws Exception {
        TtsManager speaker = synthesizeAll();

        TtsCache.getInstance().clearCache(app);
        assertEquals(0, VoiceConfigHolder.getInstance(app).getSoundFiles(app).length);
        assertNull(VoiceManager.getInstance().getVoices());
        assertFalse(speaker.isAvailable());
    }

    /** Inits the engine the way the app's first spoken phrase does, then runs the synthesis it starts. */
    private TtsManager synthesizeAll() throws Exception {
        ShadowTextToSpeech.addLanguageAvailability(appLocale());
        initEngine(app);
        TtsManager speaker = TtsManager.getInstance(app);
        // Not yet available: the service has not run.
        assertFalse(speaker.isAvailable());
        // The service start left by onInit, still queued because awaitInit only peeks at it.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(SynthesizeAllTtsSoundsService.class.getName(), start.getComponent().getClassName());
        // The intent service is created and its handler called on the test thread, so all files
        // exist on return.
        SynthesizeAllTtsSoundsService service = Robolectric.buildIntentService(SynthesizeAllTtsSoundsService.class, start)
                .create().get();
        service.onHandleIntent(start);
        return speaker;
    }

    /** Builds the saved engine and reports it initialised. */
    private ShadowTextToSpeech initEngine(android.content.Context context) throws Exception {
        // Saves an engine name first, so initTts has one to build.
        saveEngine("com.example.tts", "Example TTS");
        TtsManager.getInstance(context).initTts(false);
        ShadowTextToSpeech engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        awaitInit();
        return engine;
    }

    /** onInit works on its own thread; its last step starts the synthesis service. */
    private void awaitInit() throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                // Peeks without taking the intent, so callers can still read it.
                return shadowOf(app).peekNextStartedService() != null;
            }
        });
    }

    private static void await(Callable<Boolean> done) throws Exception {
        // Five-second limit; each round sleeps 5 ms and idles the main looper so work posted there
        // runs.
        long end = System.currentTimeMillis() + 5000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(5);
            ShadowLooper.idleMainLooper();
        }
    }

    private DialogFragment notHearDialog(SettingActivity activity) {
        AlertDialog result = (AlertDialog) ShadowDialog.getLatestDialog();
        // The result tip is checked by its text; its negative button leads to the fragment tagged
        // TTSLibNotHearDialog.
        assertEquals(activity.getString(R.string.ttslib_test_result_tip),
                ((TextView) result.findViewById(android.R.id.message)).getText().toString());
        result.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs the fragment transaction so findFragmentByTag can see the dialog.
        ShadowLooper.idleMainLooper();
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("TTSLibNotHearDialog");
    }

    private Locale appLocale() {
        // The locale of the app's resources, the language the tests make available to the engine.
        return app.getResources().getConfiguration().locale;
    }

    private void saveEngine(String name, String label) {
        TtsPrefs.putString(app, "tts_engine_name", name);
        TtsPrefs.putString(app, "tts_engine_lable", label);
    }

    private void addEngine(String name, String label) {
        // Registers a TTS service the package manager lists for the engine intent; the package is
        // the engine name and nonLocalizedLabel is its shown label.
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = name;
        info.serviceInfo.name = name + ".Service";
        info.serviceInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager())
                .addResolveInfoForIntent(new Intent(TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE), info);
    }

    private static Intent voices(String... voices) {
        // The voice list under the availableVoices extra, where an engine's voice-data check
        // returns it.
        return new Intent().putStringArrayListExtra("availableVoices", new ArrayList<>(Arrays.asList(voices)));
    }
}
