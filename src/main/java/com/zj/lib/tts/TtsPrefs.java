/*
 * Thin static access to the private ttslib SharedPreferences file; reads use the default value the
 * caller gives.
 */
package com.zj.lib.tts;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The library's own preferences: engine, voice language, voice config, tip and mute state.
 */
class TtsPrefs {

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("ttslib", Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return getPrefs(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        // commit blocks until the value is saved. VoiceConfigHolder.reload reads voice_language
        // through getString, so a new voice language written here only takes effect once reload
        // runs.
        getPrefs(context).edit().putString(key, value).commit();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getPrefs(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        getPrefs(context).edit().putBoolean(key, value).commit();
    }
}
