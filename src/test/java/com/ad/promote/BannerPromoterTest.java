/*
 * Drives the main screen through Robolectric with two stored self ads, one of them for a package
 * already installed. It checks that only the other ad becomes the banner, that a click starts a
 * market intent and records the click, and that after a pause and resume no ad is left to show.
 * The second test turns on activity checking so that no app can take the link, and shows that the
 * click leaves the activity running. Each test first readies the speech engine through readyTts
 * and shuts it down at its end.
 */
package com.ad.promote;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cc.promote.config.AdConfigStore;
import com.dralavia.thirtydayfitnesschallenge.MainTabActivity;
import com.dralavia.thirtydayfitnesschallenge.R;
import com.zj.lib.tts.TtsManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Locale;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The house banner on the main screen, from the self ads the ad-config update stored. */
@RunWith(RobolectricTestRunner.class)
public class BannerPromoterTest {

    @Test
    public void mainScreenShowsSelfAdAndClickOpensMarketOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The 8x8 PNG goes where downloaded icons are cached, so the banner loads its icon from a
        // local path.
        File icon = new File(AdConfigStore.getImageDir(app), "one");
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", icon);
        // Registering a package under the installed ad's name rules that ad out, so only "one" can
        // appear, as the single child below confirms.
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.banner.installed";
        shadowOf(app.getPackageManager()).installPackage(installed);
        AdConfigStore.setSelfAds(app, new JSONArray().put(selfAd("installed", icon)).put(selfAd("one", icon)).toString());
        readyTts(app); // ads wait for the speech engine

        ActivityController<MainTabActivity> controller = Robolectric.buildActivity(MainTabActivity.class).setup();
        MainTabActivity activity = controller.get();
        LinearLayout holder = (LinearLayout) activity.findViewById(R.id.ad_layout);
        // One sleep and looper pass lets the posted work run, so the banner is added to ad_layout.
        idle();
        assertEquals(1, holder.getChildCount());
        View banner = holder.getChildAt(0);
        // The banner is 50 dp tall, converted to pixels with rounding: at density 1.0 that is
        // (int)(50 + 0.5) = 50, and at 1.5 it is (int)(75 + 0.5) = 75.
        assertEquals((int) (50 * activity.getResources().getDisplayMetrics().density + 0.5f), banner.getLayoutParams().height);
        assertEquals("one", ((TextView) banner.findViewById(R.id.title)).getText().toString());
        assertEquals("one app", ((TextView) banner.findViewById(R.id.url)).getText().toString());
        assertEquals("Install", ((TextView) banner.findViewById(R.id.btn_click)).getText().toString());
        ImageView iconView = (ImageView) banner.findViewById(R.id.icon);
        // Polls up to 100 times at about 10 ms each, so the worker gets roughly a second before
        // the width check fails on a null drawable.
        for (int i = 0; i < 100 && iconView.getDrawable() == null; i++) {
            idle(); // the icon is decoded on a worker thread
        }
        assertEquals(8, iconView.getDrawable().getIntrinsicWidth());

        // The click must start an intent with the ad's market URL as data, addressed to the
        // com.android.vending package, and must record a click for the ad's package.
        banner.performClick();
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.example.banner.one", market.getDataString());
        assertEquals("com.android.vending", market.getPackage());
        assertTrue(AdConfigStore.isClicked(app, "com.example.banner.one", 1));

        // back from the market: the clicked ad is not picked again, the installed one never
        controller.pause().resume();
        idle();
        // With "installed" excluded and "one" already clicked, the resumed screen finds no
        // eligible ad and leaves ad_layout empty.
        assertEquals(0, holder.getChildCount());
        // The engine readied by readyTts is shut down so that later tests do not start with it
        // running.
        TtsManager.getInstance(app).shutdownTts();
    }

    @Test
    public void clickWithNoAppToOpenTheLinkIsIgnored() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File icon = new File(AdConfigStore.getImageDir(app), "one");
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", icon);
        AdConfigStore.setSelfAds(app, new JSONArray().put(selfAd("one", icon)).toString());
        readyTts(app);
        MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        idle();
        // Neither the market nor a browser is there to take the link
        shadowOf(app).checkActivities(true);
        ((LinearLayout) activity.findViewById(R.id.ad_layout)).getChildAt(0).performClick();
        // Passing means the tap neither threw nor closed the screen when no activity could take
        // the intent.
        assertFalse(activity.isFinishing());
        TtsManager.getInstance(app).shutdownTts();
    }

    /** Robolectric's engine reports a successful start, as after the user chose it in the settings. */
    private static void readyTts(Context context) throws Exception {
        // Makes US English report as available, so the engine's language setup can succeed.
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        // The engine name and label are written before initTts runs, so the choice is already
        // stored when it does.
        context.getSharedPreferences("ttslib", Context.MODE_PRIVATE).edit()
                .putString("tts_engine_name", "com.example.tts").putString("tts_engine_lable", "Example").commit();
        TtsManager tts = TtsManager.getInstance(context);
        tts.initTts(false);
        // The shadow engine never calls back on its own, so onInit is fired by hand with SUCCESS
        // to complete the start.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // Readiness may be set off the test thread, so this waits up to about a second (100 x 10
        // ms) before asserting it.
        for (int i = 0; i < 100 && !tts.isReady(); i++) {
            Thread.sleep(10);
        }
        assertTrue(tts.isReady());
    }

    private static void idle() throws InterruptedException {
        // The short sleep gives worker threads time to post their results before the main looper
        // runs everything queued.
        Thread.sleep(10);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Package, market link, name and description all derive from id: for "one" they give
     * com.example.banner.one and "one app", which the banner assertions expect.
     */
    private static JSONObject selfAd(String id, File icon) throws Exception {
        return new JSONObject().put("package", "com.example.banner." + id).put("market_url", "market://details?id=com.example.banner." + id)
                .put("app_name", id).put("app_des", id + " app").put("app_icon", icon.getPath()).put("action", "Install");
    }
}
