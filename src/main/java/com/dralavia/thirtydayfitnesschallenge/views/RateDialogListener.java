/*
 * Gives the rate dialog's two buttons their actions: rating opens this app's store listing through
 * IntentUtils, and feedback is handed to FeedbackUtils with the calling activity.
 */
package com.dralavia.thirtydayfitnesschallenge.views;

import android.app.Activity;

import com.cylalor.thirtydaylib.support.FeedbackUtils;
import com.cylalor.thirtydaylib.support.IntentUtils;

/**
 * Actions of the rate dialog's buttons.
 */
public class RateDialogListener {

    public void onRate(Activity activity) {
        // The listing address is fixed to this app's package id.
        IntentUtils.getInstance().openUrl(activity, "https://play.google.com/store/apps/details?id=com.dralavia.thirtydayfitnesschallenge");
    }

    public void onFeedback(Activity activity) {
        FeedbackUtils.sendFeedback(activity);
    }
}
