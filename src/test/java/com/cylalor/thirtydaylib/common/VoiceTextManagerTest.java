/*
 * Checks under Robolectric that the phrase list becomes the text-to-speech voice source once an
 * engine comes up. A single fake engine service is registered with the package manager and the
 * app's locale is marked available. The shared TtsManager is then restarted and the shadow
 * engine's init listener is fired by hand. The test polls VoiceTextManager.translate until the
 * phrases arrive. tearDown shuts the manager's engine down, so a later test does not find it
 * running.
 */
package com.cylalor.thirtydaylib.common;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.speech.tts.TextToSpeech;

import com.cylalor.thirtydaylib.R;
import com.cylalor.thirtydaylib.ThirtyDayManager;
import com.zj.lib.tts.TtsManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VoiceTextManagerTest {

    @After
    public void tearDown() {
        // getInstance hands back the same manager the test used, so shutting it down here leaves
        // no engine running for the next test.
        TtsManager.getInstance(RuntimeEnvironment.getApplication()).shutdownTts();
    }

    /**
     * init registered the phrase list as the TTS voice source: when the engine comes up it loads
     * the list, and translate() then gives the phrase to speak for a text.
     */
    @Test
    public void speechTexts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The package manager gets exactly one service that answers the TTS service intent, so the
        // engine lookup has a single candidate.
        ResolveInfo engine = new ResolveInfo();
        engine.serviceInfo = new ServiceInfo();
        engine.serviceInfo.packageName = "com.example.tts";
        engine.serviceInfo.name = "com.example.tts.Engine";
        engine.serviceInfo.nonLocalizedLabel = "Example TTS";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE), engine);
        // Makes the shadow engine report the app's current locale as available, so the language
        // check on start-up passes.
        ShadowTextToSpeech.addLanguageAvailability(app.getResources().getConfiguration().locale);
        // The static table is emptied first, so a null from translate below can only mean the
        // phrases have not loaded yet, not that an earlier test left them behind.
        VoiceTextManager.translations.clear();

        TtsManager tts = TtsManager.getInstance(app);
        // Starts from a stopped engine, so the two initTts calls below go through engine choice
        // and start-up again.
        tts.shutdownTts();
        tts.initTts(false); // picks the only engine
        tts.initTts(false); // starts it
        // The shadow engine keeps the listener it was given; calling it with SUCCESS is what ends
        // start-up here, and loading the phrase list follows from it.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener()
                .onInit(TextToSpeech.SUCCESS);
        String ready = app.getString(R.string.td_ready_to_go);
        // Loading may finish after onInit returns, so the test polls up to 500 times at 10 ms
        // each, about 5 s, until the ready phrase translates.
        for (int i = 0; i < 500 && VoiceTextManager.translate(ready) == null; i++) {
            Thread.sleep(10);
        }

        assertEquals(ready, VoiceTextManager.translate(ready));
        // Numbered phrases and bare numbers translate to themselves, and a text outside the list
        // gives null.
        assertEquals("Exercise 12", VoiceTextManager.translate("Exercise 12"));
        assertEquals("20", VoiceTextManager.translate("20"));
        assertNull(VoiceTextManager.translate("not a phrase"));
        // getVoiceTexts returns lower-cased phrases, so each expected string is lower-cased before
        // the contains check.
        ArrayList<String> phrases = ThirtyDayManager.getInstance(app).getVoiceTexts(false);
        assertTrue(phrases.contains(ready.toLowerCase()));
        assertTrue(phrases.contains("exercise 70"));
        assertTrue(phrases.contains(app.getResources().getStringArray(R.array.td_rest_sound)[0].toLowerCase()));
    }
}
