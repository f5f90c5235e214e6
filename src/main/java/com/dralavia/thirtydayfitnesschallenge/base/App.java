/*
 * Sets up the application process at startup. It applies the saved interface language and
 * initializes the shared ThirtyDayManager with tracking and ad identifiers and the result screen
 * class. It then installs an uncaught-exception handler and starts crash reporting. The public
 * static flags are process-wide state that other screens read and write.
 */
package com.dralavia.thirtydayfitnesschallenge.base;

import android.support.multidex.MultiDexApplication;

import com.dralavia.thirtydayfitnesschallenge.activity.ExerciseResultActivity;
import com.dralavia.thirtydayfitnesschallenge.utils.AnrCrashHandler;
import com.cylalor.thirtydaylib.ThirtyDayManager;
import com.cylalor.thirtydaylib.support.LanguageUtils;
import com.cylalor.thirtydaylib.support.SettingsStore;
import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

public class App extends MultiDexApplication {
    public static boolean resumed = false;
    public static boolean tutorialShown = false;
    public static boolean ready = false;
    private static App instance;


    @Override
    public void onCreate() {
        super.onCreate();

        // -1 is the default when no language index has been saved. The value is passed unchanged
        // to applyLanguage.
        int lang_index = com.cylalor.thirtydaylib.support.SettingsStore.getIntCompat(this, "langage_index", -1);

        LanguageUtils.applyLanguage(this, lang_index);
        ThirtyDayManager.getInstance(this).init(this, "UA-00000000-0",
                null, ExerciseResultActivity.class, true, "ca-app-pub-0000000000000000/0000000001", "ca-app-pub-0000000000000000/0000000002",
                new String[]{"FAN_PLACEMENT_ID_1"}, new String[]{"FAN_PLACEMENT_ID_2",
                        "FAN_PLACEMENT_ID_3",
                        "FAN_PLACEMENT_ID_4"});
        ThirtyDayManager.getInstance(this).countdownDirection = 0;

        Thread.setDefaultUncaughtExceptionHandler(new AnrCrashHandler(this));
        // Both Exception and Error are caught, so a failure to start crash reporting cannot abort
        // application startup.
        try {
            Fabric.with(this, new Crashlytics());
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
        // The instance is assigned last, after every setup step has run.
        instance = this;
    }
}
