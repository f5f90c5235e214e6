package com.dralavia.jrdq.core;

import android.content.Context;

import com.ad.promote.DownloadStarter;
import com.dralavia.thirtydayfitnesschallenge.R;
import com.dralavia.thirtydayfitnesschallenge.utils.AppPreferences;

/**
 * Starts the launch-time background work: the ad-config update, from the URL in the app's
 * "ad_config_url" setting ("" fetches nothing).
 */
public class ServiceLauncher {

    public static void start(Context context) {
        DownloadStarter.scheduleDownload(context, context.getString(R.string.app_name),
                AppPreferences.getStringPref(context, "ad_config_url", ""));
    }
}
