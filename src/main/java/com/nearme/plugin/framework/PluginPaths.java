/*
 * Builds plugin file locations under a nearme folder in the app's files directory, with one
 * subfolder per role: update, installed, tmp, lib and opt. Each plugin file is named from its name
 * and version. Every path call creates its subfolder first.
 */
package com.nearme.plugin.framework;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 插件文件路径，插件文件名为 pluginName_version.so，例如 acme_game_service_3.so
 */
public final class PluginPaths {
    // 当前使用的版本号
    private static final Map<String, Integer> installedVersions = new HashMap<String, Integer>();

    private static File getDir(Context context, String name) {
        File dir = new File(context.getFilesDir(), "nearme" + File.separator + name);
        // The mkdirs result is ignored; mkdirs also returns false when the folder already exists.
        dir.mkdirs();
        return dir;
    }

    private static String getFileName(String pluginName, int version) {
        // For example, name p and version 12 give p_12.so.
        return pluginName + "_" + version + ".so";
    }

    // 下载的更新包
    public static String getUpdatePath(Context context, String pluginName, int version) {
        return new File(getDir(context, "update"), getFileName(pluginName, version)).getAbsolutePath();
    }

    // 激活后使用的插件
    public static String getInstalledPath(Context context, String pluginName, int version) throws IOException {
        // getCanonicalPath resolves . and .. and symbolic links, which is why only this method can
        // throw IOException; the others return the absolute path as is.
        return new File(getDir(context, "installed"), getFileName(pluginName, version)).getCanonicalPath();
    }

    // 从 assets 复制时的临时文件
    public static String getTempPath(Context context, String pluginName, int version) {
        return new File(getDir(context, "tmp"), getFileName(pluginName, version)).getAbsolutePath();
    }

    public static String getLibDir(Context context) {
        return getDir(context, "lib").getAbsolutePath();
    }

    public static String getOptDir(Context context) {
        return getDir(context, "opt").getAbsolutePath();
    }

    // group(1) 插件名，group(2) 版本号
    public static Pattern getPluginPattern(String pluginName) {
        // quote makes the plugin name match literally, so a '.' in it is not regex syntax. \d+
        // accepts any number of digits, e.g. p_12.so gives groups p and 12.
        return Pattern.compile("(" + Pattern.quote(pluginName) + ")_(\\d+)\\.so");
    }

    public static synchronized void setInstalledVersion(String pluginName, int version) {
        installedVersions.put(pluginName, version);
    }
}
