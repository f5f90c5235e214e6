/*
 * UI tests for the main tab screen. The first finds the "Settings" text anywhere in the decor
 * view, clicks it and checks that SettingActivity starts and the main screen finishes. The second
 * walks a first launch with two registered engines. It resets the TtsManager singleton by
 * reflection, stores one self-ad and follows StartActivity's intent into MainTabActivity. It then
 * picks the second engine, answers the voice-data check, fires onInit, and polls until ad_layout
 * gains its banner.
 */
package com.dralavia.thirtydayfitnesschallenge;

import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.speech.tts.TextToSpeech;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cc.promote.config.AdConfigStore;
import com.dralavia.thirtydayfitnesschallenge.activity.SettingActivity;
import com.dralavia.thirtydayfitnesschallenge.activity.StartActivity;
import com.zj.lib.tts.TtsManager;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainTabActivityTest {

    /** "Settings" in the main screen's action bar opens the settings screen; the main screen closes. */
    @Test
    public void settingsOpenFromTheActionBar() {
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().visible().get();
        // Runs the tasks posted to the main looper during setup, so their views exist before the
        // search.
        ShadowLooper.idleMainLooper();
        // The search covers the whole decor view, action bar included, and matches a TextView
        // reading exactly "Settings".
        View settings = findText(main.getWindow().getDecorView(), "Settings");
        assertNotNull(settings);
        settings.performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    /** First launch with two engines: the one picked is checked, built and readied, and then the banner loads. */
    @Test
    public void firstLaunchChecksThePickedEngineThenTheAdsLoad() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Clearing the private static instance makes the next getInstance build a fresh
        // TtsManager, so engine choice starts over.
        ReflectionHelpers.setStaticField(TtsManager.class, "sInstance", null);
        // Two engines are registered, so the app has a choice to offer instead of taking the only
        // one.
        addEngine(app, "com.a.tts", "A TTS");
        addEngine(app, "com.b.tts", "B TTS");
        ShadowTextToSpeech.addLanguageAvailability(app.getResources().getConfiguration().locale);
        // Stores one self-ad entry with package, market URL and app name, so there is something
        // for the banner in ad_layout to show.
        AdConfigStore.setSelfAds(app, new JSONArray().put(new JSONObject().put("package", "com.example.banner")
                .put("market_url", "market://details?id=com.example.banner").put("app_name", "Banner")).toString());

        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // MainTabActivity is built with the very intent StartActivity started.
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, shadowOf(start).getNextStartedActivity()).setup().get();
        // After idling, the latest dialog is the engine list. The unnumbered click picks position
        // 1, the second engine registered (com.b.tts), as the mRequestedEngine check below
        // confirms.
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        // Picking the engine starts the TTS data check for a result.
        ShadowActivity.IntentForResult check = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, check.intent.getAction());
        // The check is answered as passed, with en-US listed as an available voice.
        shadowOf(main).receiveResult(check.intent, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, new Intent()
                .putStringArrayListExtra("availableVoices", new ArrayList<>(Collections.singletonList("en-US"))));

        // The outcome is saved in the "ttslib" preferences under voice_config, and it contains
        // "success".
        assertTrue(app.getSharedPreferences("ttslib", 0).getString("voice_config", "").contains("success"));
        // No progress dialog may still be showing after the check passes.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof ProgressDialog && dialog.isShowing());
        }
        TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The new TextToSpeech was asked for com.b.tts, the engine picked at index 1.
        assertEquals("com.b.tts", ReflectionHelpers.getField(engine, "mRequestedEngine"));
        LinearLayout ads = main.findViewById(R.id.ad_layout);
        // The banner does not load before the engine is ready, so ad_layout is still empty here.
        assertEquals(0, ads.getChildCount());
        shadowOf(engine).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // Polls up to 100 times at 10 ms each, idling the looper every time so that work posted
        // after onInit can add the banner.
        for (int i = 0; i < 100 && ads.getChildCount() == 0; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(TtsManager.getInstance(main).isReady());
        assertEquals(1, ads.getChildCount());
        // Shuts the engine down, so it does not carry over into other tests.
        TtsManager.getInstance(main).shutdownTts();
    }

    /**
     * Registers one engine service answering the TTS service intent. Its service name is the
     * package plus ".Service", and its label comes from nonLocalizedLabel.
     */
    private static void addEngine(Application app, String name, String label) {
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = name;
        info.serviceInfo.name = name + ".Service";
        info.serviceInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE), info);
    }

    /**
     * Depth-first search that returns the first TextView whose text equals text, or null.
     * contentEquals compares CharSequence content, so styled text matches too.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
