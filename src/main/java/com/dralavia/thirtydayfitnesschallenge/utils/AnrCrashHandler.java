/*
 * A process-wide crash hook that counts crashes and sends a report tagged with a per-install
 * random ID. It turns ads off when the crash looks ad- or WebView-related, then hands the crash to
 * whichever handler was the default when this object was constructed. The ID and the counter live
 * in the "Global" shared preferences.
 */
package com.dralavia.thirtydayfitnesschallenge.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.cylalor.thirtydaylib.support.ErrorReporter;
import com.cylalor.thirtydaylib.support.ads.AdmobConfig;

import java.lang.Thread.UncaughtExceptionHandler;
import java.util.Random;

public class AnrCrashHandler implements UncaughtExceptionHandler {
    private Context context;
    /**
     * Captured in the constructor, so this object must be created before it replaces the default
     * handler for the chain to reach the earlier one.
     */
    private UncaughtExceptionHandler defaultHandler;

    public AnrCrashHandler(Context context) {
        this.context = context;
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

        // The ID is generated once per install from a random long and kept from then on.
        if (getAnrUuid(context).equals("")) {
            saveAnrUuid(context, "" + new Random().nextLong());
        }
    }

    public static SharedPreferences getPrefs(Context c) {
        return c.getSharedPreferences("Global", Activity.MODE_PRIVATE);
    }

    public static String getAnrUuid(Context c) {
        return getPrefs(c).getString("anr_uuid", "");
    }

    public static void saveAnrUuid(Context c, String uuid) {
        // commit writes synchronously, which matters here because these writes happen while a
        // crash is being handled.
        getPrefs(c).edit().putString("anr_uuid", uuid).commit();
    }

    public int getAnrTracker(Context c) {
        return getPrefs(c).getInt("anr_tracker", 0);
    }

    public void saveAnrTracker(Context c, int m) {
        getPrefs(c).edit().putInt("anr_tracker", m).commit();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // The counter jumps to 1000 on the first crash and then counts up by one. The note uses
        // the value read before saving: the first crash reads 0, reports "ErrorCount: 1" and
        // stores 1000; the next reads 1000, reports 1001 and stores 1001.
        int anrTracker = getAnrTracker(context);
        if (anrTracker >= 1000) {
            saveAnrTracker(context, anrTracker + 1);
        } else {
            saveAnrTracker(context, 1000);
        }

        ErrorReporter.reportExceptionWithNote(context, throwable, true, "ErrorCount: " + (anrTracker + 1) + "\n" + "\n" + getAnrUuid(context));

        StackTraceElement[] arr = throwable.getStackTrace();

        String identifier = "";
        // The exception's class name decides which of the checks below applies.
        if (throwable.getClass() != null) {
            identifier += throwable.getClass().getName();
        }

        // crashes coming from ad or WebView code turn the ads off
        if (identifier.equals("java.lang.NullPointerException")) {
            for (StackTraceElement stackTraceElement : arr) {
                String className = "" + stackTraceElement.getClassName();


                if (className.contains("zo")) {
                    String methodName = stackTraceElement.getMethodName();
                    if (methodName.equals("a")) {
                        int lineNumber = stackTraceElement.getLineNumber();
                        if (lineNumber == 172) {
                            AdmobConfig.disableAds(context);
                        }
                    }
                }
                if (className.contains("android.webkit.WebViewClassic")) {
                    AdmobConfig.disableAds(context);
                }
                if (className.contains("com.google.android.gms.ads")) {
                    AdmobConfig.disableAds(context);
                }
                if (className.contains("android.webkit.WebViewFactory")) {
                    AdmobConfig.disableAds(context);
                }
            }
        } else if (identifier.equals("java.lang.SecurityException")) {
            String msg = "" + throwable.getMessage();
            if (msg.contains("READ_GSERVICES")) {
                AdmobConfig.disableAds(context);
            }
        }
        // A crash on a thread whose name contains "AdWorker" disables ads whatever the exception
        // type.
        if (thread.getName() != null && thread.getName().contains("AdWorker")) {
            AdmobConfig.disableAds(context);
        }

        // Passes the crash on after all preference writes have committed, so the earlier handler's
        // behavior still runs.
        defaultHandler.uncaughtException(thread, throwable);
    }
}
