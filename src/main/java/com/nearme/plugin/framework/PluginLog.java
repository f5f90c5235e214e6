/*
 * Forwards debug messages to android.util.Log under the given tag.
 */
package com.nearme.plugin.framework;

import android.util.Log;

public final class PluginLog {

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }
}
