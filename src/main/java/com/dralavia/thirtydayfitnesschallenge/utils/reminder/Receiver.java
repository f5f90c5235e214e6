/*
 * Handles the reminder broadcasts. Boot, clock changes, time-zone changes and the daily cycle
 * alarm each rebuild every alarm through ReminderManager. A fired reminder alarm posts the
 * notification through ReminderNotifier, and a snooze tap reschedules it ten minutes later.
 */
package com.dralavia.thirtydayfitnesschallenge.utils.reminder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dralavia.thirtydayfitnesschallenge.utils.AppPreferences;
import com.cylalor.thirtydaylib.support.ErrorLogger;
import com.cylalor.thirtydaylib.support.SettingsStore;

import java.util.Calendar;

public class Receiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals(Intent.ACTION_BOOT_COMPLETED) || action.equals(Intent.ACTION_TIME_CHANGED)
                || action.equals(Intent.ACTION_TIMEZONE_CHANGED)
                || action.equals("com.dralavia.thirtydayfitnesschallenge.reminder.cycle")) {
            // Alarms set with AlarmManager fire only once and are cleared at reboot, so each of
            // these events rebuilds them from the stored list.
            ReminderManager.getInstance().refreshAlarms(context);
        }

        // receive reminder
        if (action.endsWith("com.dralavia.thirtydayfitnesschallenge.reminder")) {
            String remindDaysStr = SettingsStore.getString(context, "remind_day",
                    "0,1,2,3,4,5,6");
            if (remindDaysStr != null) {
                int day = getDayOfWeek(context);
                // The weekdays of each reminder were already checked when its alarm was scheduled.
                // This extra filter matches the digit as a substring of the "remind_day" text:
                // with "1,3,5", Wednesday (3) shows the notification and Tuesday (2) does not.
                if (remindDaysStr.contains(day + "")) {
                    new ReminderNotifier(context).showNotification();
                }
            } else {
                new ReminderNotifier(context).showNotification();
            }
        } else if (action.endsWith("com.dralavia.thirtydayfitnesschallenge.reminder.later")) {
            int testFlag = AppPreferences.getIntPref(context, "test_flag",-1);
            new ReminderNotifier(context).snoozeReminder();
            ErrorLogger.logEvent(context, "提醒", "点击snooze", "是否是实验版本"+ testFlag);
        }
    }

    public int getDayOfWeek(Context context) {
        Calendar c = Calendar.getInstance();
        // DAY_OF_WEEK starts at 1 = Sunday; shifted so that 0 = Sunday
        int firstDayOfWeek = c.get(Calendar.DAY_OF_WEEK);
        // Example: Wednesday is 4 in Calendar, so this returns 3.
        return --firstDayOfWeek;
    }

}
