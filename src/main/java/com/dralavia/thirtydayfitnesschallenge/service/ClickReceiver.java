/*
 * Handles the broadcast from the sync-failure notification by toggling the "google_fit_retry_tag"
 * preference. It starts GoogleFitService only when the flag was set, so with the default of true
 * the first tap retries, the next tap only re-arms the flag, and taps alternate from there.
 */
package com.dralavia.thirtydayfitnesschallenge.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cylalor.thirtydaylib.support.SettingsStore;

public class ClickReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("com.dralavia.thirtydayfitnesschallenge.googlefit")) {
            if (SettingsStore.getBoolean(context, "google_fit_retry_tag", true)) {
                SettingsStore.putBoolean(context, "google_fit_retry_tag", false);
                Intent serviceIntent = new Intent(context, GoogleFitService.class);
                context.startService(serviceIntent);
            } else {
                SettingsStore.putBoolean(context, "google_fit_retry_tag", true);
            }
        }
    }
}
