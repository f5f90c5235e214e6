/*
 * Wraps the application context of any context passed in and gives every activity started through
 * it FLAG_ACTIVITY_NEW_TASK, which Android needs when a non-activity context starts an activity.
 */
package com.cc.promote.ads;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

@SuppressLint("NewApi")
public class NewTaskContextWrapper extends ContextWrapper {

	public NewTaskContextWrapper(Context base) {
        // Uses the application context, so the wrapper never keeps an activity alive.
        super(base.getApplicationContext());
    }

    private static void addNewTaskFlag(Intent intent) {
        if (intent == null) {
            return;
        }
        // The flag is added only when it is absent; all other flags already on the intent are
        // kept.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
    }

    private static void addNewTaskFlags(Intent[] intents) {
        if (intents == null) {
            return;
        }
        for (Intent intent : intents) {
            addNewTaskFlag(intent);
        }
    }

    @Override
    public void startActivity(Intent intent) {
        addNewTaskFlag(intent);
        super.startActivity(intent);
    }

    @Override
    public void startActivity(Intent intent, Bundle options) {
        addNewTaskFlag(intent);
        // Below JELLY_BEAN nothing is started by this overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            super.startActivity(intent, options);
        }
    }

    @Override
    public void startActivities(Intent[] intents) {
        addNewTaskFlags(intents);
        // Below HONEYCOMB nothing is started; the JELLY_BEAN overload below likewise skips older
        // SDKs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            super.startActivities(intents);
        }
    }

    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        addNewTaskFlags(intents);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            super.startActivities(intents, options);
        }
    }
}
