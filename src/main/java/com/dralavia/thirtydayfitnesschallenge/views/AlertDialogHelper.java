/*
 * Wraps the support AlertDialog.Builder in a subclass that adds nothing of its own, giving the
 * app's dialogs, such as RateDialog, one common base.
 */
package com.dralavia.thirtydayfitnesschallenge.views;

import android.content.Context;
import android.support.v7.app.AlertDialog;

/**
 * Dialog builder used by the app's screens.
 */
public class AlertDialogHelper {

    public static class AlertDialogBuilder extends AlertDialog.Builder {
        public AlertDialogBuilder(Context context) {
            super(context);
        }
    }
}
