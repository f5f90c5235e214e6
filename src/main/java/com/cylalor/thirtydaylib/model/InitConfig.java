/*
 * Persists the init parameters in the private preferences file td_init_config and reads them back.
 * save writes every field, the Context constructor reads them, and the no-argument constructor
 * leaves all fields empty to be filled in. Classes are stored by name and restored with
 * Class.forName, and string arrays are stored as JSON array text. Absent values come back as null,
 * except isEnabled, which defaults to true.
 */
package com.cylalor.thirtydaylib.model;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;

/**
 * init的参数，保存下来以便进程重启后getInstance能重新初始化
 */
public class InitConfig {
    public String appId;
    public Class targetClass, actionClass;
    public boolean isEnabled;
    public String bannerAdUnitId, bigAdUnitId;
    public String[] fanBannerIds, fanNativeIds;

    public InitConfig() {
    }

    /**
     * 读取保存的配置，第一次运行时各字段为空
     */
    public InitConfig(Context context) {
        SharedPreferences sp = getPrefs(context);
        appId = sp.getString("app_id", null);
        targetClass = toClass(sp.getString("target_class", null));
        actionClass = toClass(sp.getString("action_class", null));
        isEnabled = sp.getBoolean("is_enabled", true);
        // bannerAdUnitId and bigAdUnitId are read from the keys data_prefix and data_suffix, the
        // same keys save writes them to.
        bannerAdUnitId = sp.getString("data_prefix", null);
        bigAdUnitId = sp.getString("data_suffix", null);
        // The two id arrays come from the keys day_names and extra_strings as JSON text.
        fanBannerIds = toArray(sp.getString("day_names", null));
        fanNativeIds = toArray(sp.getString("extra_strings", null));
    }

    public void save(Context context) {
        // Every field goes out in one edit; putting a null string removes that key, so a null
        // field reads back as null.
        getPrefs(context).edit()
                .putString("app_id", appId)
                .putString("target_class", targetClass == null ? null : targetClass.getName())
                .putString("action_class", actionClass == null ? null : actionClass.getName())
                .putBoolean("is_enabled", isEnabled)
                .putString("data_prefix", bannerAdUnitId)
                .putString("data_suffix", bigAdUnitId)
                .putString("day_names", toJson(fanBannerIds))
                .putString("extra_strings", toJson(fanNativeIds))
                .commit();
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("td_init_config", Context.MODE_PRIVATE);
    }

    private static Class toClass(String name) {
        if (name == null) {
            return null;
        }
        try {
            // A stored name that no longer resolves to a class gives null.
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A null array stays null, so absent arrays survive a save and reload.
     */
    private static String toJson(String[] arr) {
        if (arr == null) {
            return null;
        }
        JSONArray json = new JSONArray();
        for (String s : arr) {
            json.put(s);
        }
        return json.toString();
    }

    private static String[] toArray(String json) {
        if (json == null) {
            return null;
        }
        try {
            // Text such as ["a","b"] becomes {"a", "b"}; text that does not parse gives null.
            JSONArray arr = new JSONArray(json);
            String[] result = new String[arr.length()];
            for (int i = 0; i < arr.length(); i++) {
                result[i] = arr.getString(i);
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
