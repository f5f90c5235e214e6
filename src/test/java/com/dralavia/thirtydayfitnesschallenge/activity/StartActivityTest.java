/*
 * Walks the app's cold start from end to end. It first checks the process-wide state that the
 * application sets up before any screen exists. It then follows the intents the launcher screen
 * records, through to the main screen. Last, it re-runs the application's startup so that a stored
 * language takes effect. Robolectric's shadows capture each intent so it can be replayed as the
 * next screen, and the static running flag on MainTabActivity is shared state that the lifecycle
 * calls must set and then clear.
 */
package com.dralavia.thirtydayfitnesschallenge.activity;

import android.app.Application;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import com.cc.promote.service.DownloadService;
import com.cylalor.thirtydaylib.ThirtyDayManager;
import com.cylalor.thirtydaylib.support.LanguageUtils;
import com.dralavia.thirtydayfitnesschallenge.MainTabActivity;
import com.dralavia.thirtydayfitnesschallenge.R;
import com.dralavia.thirtydayfitnesschallenge.utils.AnrCrashHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    /** The launcher screen opens the main screen with its three tabs, after App has set everything up. */
    @Test
    public void launchOpensTheMainScreenWithItsTabs() {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric has already run the application's onCreate, so these checks see the crash
        // handler, the Fabric context and the category setup that it installed.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof AnrCrashHandler);
        assertEquals(app, io.fabric.sdk.android.Fabric.getContext());
        assertEquals(4, ThirtyDayManager.getInstance(app).categories.size());
        assertEquals(ExerciseResultActivity.class, ThirtyDayManager.getInstance(app).actionClass);

        // setup() drives create, start and resume, and StartActivity is expected to finish within
        // that pass after it queues its service and its next screen.
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertTrue(start.isFinishing());
        Intent launchWork = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), launchWork.getComponent().getClassName());
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());

        // The captured intent is passed on, so the main screen receives whatever extras the
        // launcher put on it.
        ActivityController<MainTabActivity> controller = Robolectric.buildActivity(MainTabActivity.class, next).setup();
        // Runs any work posted to the main looper during setup, before the tabs and the pager are
        // read.
        ShadowLooper.idleMainLooper();
        MainTabActivity main = controller.get();
        assertTrue(MainTabActivity.isRunning);
        TabLayout tabs = main.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Home", tabs.getTabAt(0).getText().toString());
        assertEquals("Exercises", tabs.getTabAt(1).getText().toString());
        assertEquals("Instructions", tabs.getTabAt(2).getText().toString());
        assertEquals(0, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
        assertNotNull(main.findViewById(R.id.listview));
        // The full teardown is needed for the running flag to drop back to false.
        controller.pause().stop().destroy();
        assertFalse(MainTabActivity.isRunning);

        // The language chosen in the settings is applied by App at the next launch.
        LanguageUtils.setLanguageIndex(app, 3);
        // Calling onCreate again re-runs the startup that reads the stored language index, and
        // index 3 must switch the configuration's locale to French.
        app.onCreate();
        assertEquals("fr", app.getResources().getConfiguration().locale.getLanguage());
    }
}
