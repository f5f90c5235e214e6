/*
 * Builds a three-button dialog that asks for a rating: "rate now" and "feedback" pass the Activity
 * to the listener, while "later" has no handler and only dismisses.
 */
package com.dralavia.thirtydayfitnesschallenge.views;

import android.app.Activity;
import android.content.DialogInterface;

import com.dralavia.thirtydayfitnesschallenge.R;

/**
 * Asks the user to rate the app; "later" just closes it.
 */
public class RateDialog extends AlertDialogHelper.AlertDialogBuilder {

    /**
     * The listener is not null-checked, so a null one fails only when "rate" or "feedback" is
     * clicked, since "later" never calls it.
     */
    public RateDialog(final Activity activity, final RateDialogListener listener) {
        super(activity);
        setTitle(R.string.app_rate_title);
        setMessage(R.string.app_rate_message);
        setPositiveButton(R.string.app_rate_now, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onRate(activity);
            }
        });
        setNegativeButton(R.string.app_rate_feedback, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onFeedback(activity);
            }
        });
        setNeutralButton(R.string.app_rate_later, null);
    }
}
