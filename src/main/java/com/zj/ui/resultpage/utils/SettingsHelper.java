package com.zj.ui.resultpage.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Result page settings, kept in the app's "thirtyDayFit" preferences file.
 */
public class SettingsHelper {
    private static final String KEY_BMI_VISIBLE = "rp_bmi_visible";

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("thirtyDayFit", Context.MODE_PRIVATE);
    }

    // BMI section shown by default
    public static boolean isBmiVisible(Context context) {
        return getPrefs(context).getBoolean(KEY_BMI_VISIBLE, true);
    }

    public static void setBmiVisible(Context context, boolean visible) {
        getPrefs(context).edit().putBoolean(KEY_BMI_VISIBLE, visible).commit();
    }
}
