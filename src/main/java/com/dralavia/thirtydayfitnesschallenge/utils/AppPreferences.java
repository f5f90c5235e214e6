/*
 * Typed get and set wrappers over the "thirtyDayFit" shared preferences, used for generic tagged
 * values and for the body-measurement inputs and their units. Each setter commits synchronously,
 * so the value is on disk when the call returns.
 */
package com.dralavia.thirtydayfitnesschallenge.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferences {
    /**
     * Static synchronized methods lock on the class; the unit and last-input methods are not
     * synchronized and hold the lock only while fetching the preferences object.
     */
    private static synchronized SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("thirtyDayFit", Activity.MODE_PRIVATE);
    }

    /**
     * The third argument is the default returned when the tag is unset; getIntValue reads the same
     * store in the same way.
     */
    public static synchronized int getIntPref(Context context, String tag, int value) {
        return getPrefs(context).getInt(tag, value);
    }

    public static synchronized void setIntPref(Context context, String tag, int value) {
        getPrefs(context).edit().putInt(tag, value).commit();
    }

    public static synchronized String getStringPref(Context context, String tag, String value) {
        return getPrefs(context).getString(tag, value);
    }

    public static synchronized void setStringPref(Context context, String tag, String value) {
        getPrefs(context).edit().putString(tag, value).commit();
    }

    public  static synchronized int getIntValue(Context context, String tag, int defaultValue) {
        return getPrefs(context).getInt(tag, defaultValue);
    }

    /**
     * The default is unboxed to a primitive long, so passing null throws NullPointerException.
     */
    public static synchronized Long getLongPref(Context context, String tag,
                                                Long value) {
        return getPrefs(context).getLong(tag, value);
    }

    public static synchronized void setLongPref(Context context, String tag, Long value) {
        getPrefs(context).edit().putLong(tag, value).commit();
    }

    public static int getWeightUnit(Context ctx) {
        return getPrefs(ctx).getInt("weight_unit", 0);
    }

    public static void setWeightUnit(Context ctx, int weightUnit) {
        getPrefs(ctx).edit().putInt("weight_unit", weightUnit).commit();
    }

    public static int getHeightUnit(Context ctx) {
        // The height unit defaults to 3 and the weight unit to 0 when never set; callers interpret
        // these codes.
        return getPrefs(ctx).getInt("height_unit", 3);
    }

    public static void setHeightUnit(Context ctx, int heightUnit) {
        getPrefs(ctx).edit().putInt("height_unit", heightUnit).commit();
    }

    public static void setLastInputHeight(Context ctx, float height) {
        getPrefs(ctx).edit().putFloat("last_input_height", height).commit();
    }

    public static float getLastInputHeight(Context ctx) {
        return getPrefs(ctx).getFloat("last_input_height", 0);
    }

    public static void setLastInputWeight(Context ctx, float weight) {
        getPrefs(ctx).edit().putFloat("last_input_weight", weight).commit();
    }

    public static float getLastInputWeight(Context ctx) {
        // A weight that was never entered reads as 143.3, while a height that was never entered
        // reads as 0.
        return getPrefs(ctx).getFloat("last_input_weight", 143.3f);
    }

}
