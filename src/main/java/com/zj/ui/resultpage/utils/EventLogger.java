package com.zj.ui.resultpage.utils;

import android.content.Context;

/**
 * Event logging for the result page. The library sends nothing itself: the app installs its own
 * logger through setLogger, and events are dropped until it does.
 */
public class EventLogger {

    public interface Logger {
        void logEvent(Context context, String category, String action, String label);
    }

    private static Logger logger;

    public static void setLogger(Logger newLogger) {
        logger = newLogger;
    }

    public static void logEvent(Context context, String category, String action, String label) {
        if (logger != null) {
            logger.logEvent(context, category, action, label);
        }
    }
}
