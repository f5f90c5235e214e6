/*
 * Persists a single rate_count integer in the "instaget" private preferences, using one editor
 * created in the constructor and reused by each setCount, which commits synchronously.
 */
package com.cylalor.thirtydaylib.support;

import android.content.Context;
import android.content.SharedPreferences;

public class RatePrefs {
	private SharedPreferences.Editor editor;
	private SharedPreferences prefs;

	public RatePrefs(Context context) {
		prefs = context.getSharedPreferences("instaget", Context.MODE_PRIVATE);
		editor = prefs.edit();
	}
	public void setCount(int count) {
		editor.putInt("rate_count", count);
		editor.commit();
	}
	public int getCount() {
		// Returns 0 until setCount has been called.
		return prefs.getInt("rate_count", 0);
	}
}
