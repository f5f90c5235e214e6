/*
 * A base item-click listener that passes at most one click per second to subclasses through
 * onDebouncedItemClick, keeping the last accepted time per instance.
 */
package com.cylalor.thirtydaylib.common;

import android.view.View;
import android.widget.AdapterView;

import java.util.Calendar;

/**
 * Ignores item clicks that follow the previous accepted click within one second.
 */
public abstract class DebouncedItemClickListener implements AdapterView.OnItemClickListener {
    private long lastClickTime = 0;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Calendar c = Calendar.getInstance();
        long now = c.getTimeInMillis();
        // The test is strictly greater, so a click exactly 1000 ms later is dropped. Because
        // lastClickTime starts at 0, the first click passes.
        if (now - lastClickTime > 1000) {
            lastClickTime = now;
            onDebouncedItemClick(parent, view, position, id);
        }
    }

    public abstract void onDebouncedItemClick(AdapterView<?> parent, View view, int position, long id);
}
