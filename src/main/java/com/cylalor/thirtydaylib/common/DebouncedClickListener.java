package com.cylalor.thirtydaylib.common;

import android.view.View;

import java.util.Calendar;

/**
 * Ignores clicks that follow the previous accepted click within one second.
 */
public abstract class DebouncedClickListener implements View.OnClickListener {
    private long lastClickTime = 0;

    @Override
    public void onClick(View v) {
        Calendar c = Calendar.getInstance();
        long now = c.getTimeInMillis();
        // The gap must be strictly greater than 1000 ms. A click exactly one second later is
        // dropped. Only accepted clicks reset the timer, so steady tapping still gets through once
        // per second. A backward clock jump blocks clicks until time passes lastClickTime again.
        if (now - lastClickTime > 1000) {
            lastClickTime = now;
            onDebouncedClick(v);
        }
    }

    public abstract void onDebouncedClick(View v);
}
