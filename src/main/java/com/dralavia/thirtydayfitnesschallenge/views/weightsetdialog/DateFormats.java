/*
 * Holds shared SimpleDateFormat patterns fixed to English formatting, and gives today's date as a
 * "yyyy-MM-dd" string in the device's default time zone.
 */
package com.dralavia.thirtydayfitnesschallenge.views.weightsetdialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormats {
    static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm",
            Locale.ENGLISH);
    static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd",
            Locale.ENGLISH);
    static SimpleDateFormat monthFormat = new SimpleDateFormat("yyyy-MM",
            Locale.ENGLISH);
    static SimpleDateFormat dateTimeFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm", Locale.ENGLISH);
    static Date now;

    public static String getTodayString() {
        // Each call overwrites the shared static now field before formatting it.
        now = new Date();
        return dateFormat.format(now);
    }
}
