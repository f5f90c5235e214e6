/*
 * Keeps two ints per plugin in private SharedPreferences, under the plugin name plus _installed or
 * _update. getInstance builds a new object on each call, so all state lives in the preferences
 * file.
 */
package com.nearme.plugin.framework;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存插件的已安装版本和更新包版本，没有时为 Integer.MIN_VALUE
 */
public final class PluginVersionStore {
    private final SharedPreferences prefs;

    private PluginVersionStore(Context context) {
        prefs = context.getSharedPreferences("nearme_plugin_version", Context.MODE_PRIVATE);
    }

    public static PluginVersionStore getInstance(Context context) {
        return new PluginVersionStore(context);
    }

    public int getInstalledVersion(String pluginName) {
        // The MIN_VALUE default is below any real version, so a plugin never recorded compares as
        // older than any version.
        return prefs.getInt(pluginName + "_installed", Integer.MIN_VALUE);
    }

    public int getUpdateVersion(String pluginName) {
        return prefs.getInt(pluginName + "_update", Integer.MIN_VALUE);
    }

    public void setInstalledVersion(String pluginName, int version) {
        // commit writes synchronously before returning.
        prefs.edit().putInt(pluginName + "_installed", version).commit();
    }

    public void setUpdateVersion(String pluginName, int version) {
        prefs.edit().putInt(pluginName + "_update", version).commit();
    }
}
