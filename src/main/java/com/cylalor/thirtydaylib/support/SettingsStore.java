/*
 * Wraps the "thirtyDayFit" private preferences in static typed getters and putters, and each put
 * commits synchronously. The typed accessors are static synchronized on the class, so reads and
 * writes through them are serialized. The helpers at the end build on them for a new-user flag, a
 * sound toggle, a stored weight and a TTS availability check.
 */
package com.cylalor.thirtydaylib.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zj.lib.tts.TtsManager;

public class SettingsStore {

	private static synchronized SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences("thirtyDayFit",
				android.content.Context.MODE_PRIVATE);
	}

	public static synchronized int getInt(Context ctx, String key,
			int defaultVal) {
		return getPrefs(ctx).getInt(key, defaultVal);
	}

	public static synchronized void putInt(Context ctx, String key, int val) {
		getPrefs(ctx).edit().putInt(key, val).commit();
	}

	public static synchronized String getString(Context ctx, String key,
			String defaultVal) {
		return getPrefs(ctx).getString(key, defaultVal);
	}

	public static synchronized void putString(Context ctx, String key,
			String val) {
		getPrefs(ctx).edit().putString(key, val).commit();
	}

	public static synchronized boolean getBoolean(Context ctx, String key,
			boolean defaultVal) {
		return getPrefs(ctx).getBoolean(key, defaultVal);
	}

	public static synchronized void putBoolean(Context ctx, String key,
			boolean val) {
		getPrefs(ctx).edit().putBoolean(key, val).commit();
	}

	/**
	 * Same key space as getInt; both read the same stored int.
	 */
	public static synchronized int getIntCompat(Context ctx, String key,
			int defaultVal) {
		return getPrefs(ctx).getInt(key, defaultVal);
	}

	public static synchronized void putIntCompat(Context ctx, String key,
			int val) {
		getPrefs(ctx).edit().putInt(key, val).commit();
	}

	public static synchronized Long getLong(Context ctx, String key,
			Long defaultVal) {
		// defaultVal is unboxed to long, so passing null throws NullPointerException.
		return getPrefs(ctx).getLong(key, defaultVal);
	}

	public static synchronized void putLong(Context ctx, String key, Long val) {
		getPrefs(ctx).edit().putLong(key, val).commit();
	}

	public static float getLastInputWeight(Context context){
		// Falls back to 143.3 when no weight has been stored.
		return getPrefs(context).getFloat("last_input_weight",143.3f);
	}

	/**
	 * Returns true while the key is absent or "yes", and writes "no" so later calls return false;
	 * the read and the write are separate locked calls, not one atomic step.
	 */
	public static boolean consumeNewUserFlag(Context ctx) {
		boolean b = TextUtils.equals(getString(ctx, "is_new_user", "yes"), "yes");
		if (b) {
			putString(ctx, "is_new_user", "no");
		}
		return b;
	}
	public static boolean isTtsMissing(Context context){

		// Reports the inverse of TtsManager availability for this context.
		return !TtsManager.getInstance(context).isAvailable();
	}
	public static boolean isSoundEnabled(Context context){
		return getBoolean(context,"has_other_audio",true);
	}
	public static void setSoundEnabled(Context context,boolean newState){
		putBoolean(context,"has_other_audio",newState);
	}

}
