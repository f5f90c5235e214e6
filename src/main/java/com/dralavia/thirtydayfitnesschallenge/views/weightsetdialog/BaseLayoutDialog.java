/*
 * Builds an AlertDialog whose body is a layout chosen by a subclass, and calls the subclass hooks
 * in a fixed order around the framework's own onCreate.
 */
package com.dralavia.thirtydayfitnesschallenge.views.weightsetdialog;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;

public abstract class BaseLayoutDialog extends AlertDialog {

    protected BaseLayoutDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // The custom view and the buttons are registered before super.onCreate so that AlertDialog
        // installs them when it builds its content.
        setView(inflater.inflate(getLayoutId(), null));

        setupButtons();

        super.onCreate(savedInstanceState);

        // This runs after super.onCreate because the inflated views can only be found once the
        // dialog content has been installed.
        setupViews();
    }

    abstract int getLayoutId();

    abstract void setupViews();

    abstract void setupButtons();

}
