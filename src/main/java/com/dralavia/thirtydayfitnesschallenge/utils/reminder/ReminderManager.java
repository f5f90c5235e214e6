/*
 * Owns scheduling for the reminder alarms. Each enabled reminder becomes a one-shot AlarmManager
 * broadcast whose request code is 2048 plus its position in the stored "reminders" JSON array. A
 * cycle alarm one day ahead then triggers a full rebuild. The stored "reminders_num" records how
 * many codes were last used, so cancelAlarms can find them. setAlarms also moves the old
 * single-time setting into the list first.
 */
package com.dralavia.thirtydayfitnesschallenge.utils.reminder;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.cylalor.thirtydaylib.support.SettingsStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReminderManager {

    private static ReminderManager instance;

    private ReminderManager() {

    }

    /**
     * Synchronized, so threads calling it at the same time share one lazily created instance.
     */
    public static synchronized ReminderManager getInstance() {
        if (instance == null) {
            instance = new ReminderManager();
        }
        return instance;
    }

    public void refreshAlarms(Context context) {
        // The cancel has to read the previous "reminders_num" before setAlarms overwrites it with
        // the new list size.
        cancelAlarms(context);
        setAlarms(context); // must call this after cancelAlarms()
    }

    // converts the old single "remind_time" setting into the "reminders" list
    public void migrateRemindTime(Context context) {
        try {
            String remindTime = SettingsStore.getString(context, "remind_time", "");
            // Runs only while the old setting still holds a time. Clearing it below makes this a
            // one-time step.
            if (remindTime.contains(":")) {
                // cancel old alarm
                Intent intent = new Intent();
                intent.setAction("com.dralavia.thirtydayfitnesschallenge.reminder");
                intent.putExtra("id", 1024);
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                        1024, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                AlarmManager mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                // A PendingIntent matches by action and request code, not by extras, so rebuilding
                // the same action with code 1024 finds the old alarm.
                mAlarmManager.cancel(pendingIntent);

                JSONArray array = new JSONArray();
                Reminder r = new Reminder();
                // Example: "7:30" gives hour 7 and minute 30. A non-numeric part throws
                // NumberFormatException, which skips the rest of the migration.
                int hours = Integer.parseInt(remindTime.substring(0, remindTime.indexOf(":")));
                int minutes = Integer.parseInt(remindTime.substring(remindTime.indexOf(":") + 1));
                r.hour = hours;
                r.minute = minutes;
                boolean hasRemind = SettingsStore.getBoolean(context, "has_remind", true);
                if (hasRemind) {
                    r.selected = true;
                } else {
                    r.selected = false;
                }
                String remindDays = SettingsStore.getString(context, "remind_day", "0,1,2,3,4,5,6");
                String[] daysStr = remindDays.split(",");
                if (daysStr != null && daysStr.length > 0) {
                    List daysList = Arrays.asList(daysStr);
                    for (int i = 0; i < daysList.size(); i++) {
                        if (!((String) daysList.get(i)).equals("")) {
                            int position = Integer.parseInt((String) daysList.get(i));
                            // Example: "0,2,6" sets Sunday, Tuesday and Saturday. Empty pieces
                            // such as the one in "0,,2" are skipped.
                            r.repeat[position] = true;
                        }
                    }
                }
                array.put(r.toJson());
                // Replaces any existing "reminders" value with this single migrated entry.
                SettingsStore.putString(context, "reminders", array.toString());
                SettingsStore.putString(context, "remind_time", "");
                SettingsStore.putIntCompat(context, "reminders_num", 1); // attention must reset here
            }
        } catch (NumberFormatException ne) {
            ne.printStackTrace();
        }
    }

    // call this after cancelAlarms()
    public void setAlarms(Context context) {

        // Migration runs first, so the old setting is already part of the list read below.
        migrateRemindTime(context);

        String reminderStr = SettingsStore.getString(context, "reminders", "");

        // An empty or missing value skips all scheduling, including the cycle alarm and the
        // "reminders_num" update.
        if (reminderStr.contains("[")) {
            ArrayList<Reminder> list = new ArrayList<>();
            try {
                JSONArray reminders = new JSONArray(reminderStr);
                // If parsing fails partway, the reminders read so far are still scheduled.
                for (int i = 0; i < reminders.length(); ++i) {
                    JSONObject object = reminders.getJSONObject(i);
                    list.add(new Reminder(object));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }


            // Disabled reminders still take up their index, so each request code stays tied to its
            // position in the stored list.
            for (int i = 0; i < list.size(); ++i) {
                Reminder r = list.get(i);
                if (r.selected) {
                    int hours = r.hour;
                    int minutes = r.minute;
                    Calendar calendar = Calendar.getInstance();
                    int today = calendar.get(Calendar.DAY_OF_WEEK);    // 1 = Sunday, 7 = Saturday
                    calendar.set(Calendar.HOUR_OF_DAY, hours);
                    calendar.set(Calendar.MINUTE, minutes);
                    calendar.set(Calendar.SECOND, 0);

                    Intent intent = new Intent();
                    intent.setAction("com.dralavia.thirtydayfitnesschallenge.reminder");
                    // Positions 0, 1 and 2 use codes 2048, 2049 and 2050. The same codes are
                    // rebuilt in cancelAlarms.
                    intent.putExtra("id", 2048 + i);
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                            2048 + i, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    long setTime = calendar.getTimeInMillis();       // if a time is before current time, this time will be run immediately
                    if (setTime < System.currentTimeMillis()) {      // schedule for the same time tomorrow
                        // The next day's repeat index is today + 1 - 1 = today. Saturday (7) wraps
                        // to Sunday (0). Example: on Tuesday (3), a passed time is checked against
                        // repeat[3], which is Wednesday.
                        int position = (today > 6) ? 0 : today;     // today + 1 - 1
                        if (r.repeat[position]) {
                            am.set(AlarmManager.RTC_WAKEUP, setTime + AlarmManager.INTERVAL_DAY,
                                    pendingIntent);
                        }
                    } else {
                        // The time has not passed yet today, so the flag for today itself is
                        // checked: Sunday (1) reads repeat[0].
                        if (r.repeat[today - 1]) {
                            am.set(AlarmManager.RTC_WAKEUP, setTime, pendingIntent);
                        }
                    }
                }
            }

            // use a 'reminderNum' to remember the length
            SettingsStore.putIntCompat(context, "reminders_num", list.size());

            // set cycle a alarm to reset all reminders
            Intent intent = new Intent();
            // The cycle alarm lets the Receiver rebuild everything a day later, because every
            // alarm above fires only once.
            intent.setAction("com.dralavia.thirtydayfitnesschallenge.reminder.cycle");
            intent.putExtra("id", 1025);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                    1025, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // The cycle alarm is scheduled one day from the moment of scheduling, not at any
            // reminder time.
            am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY, pendingIntent);
        }
    }

    public void cancelAlarms(Context context) {
        Intent intent = new Intent();
        AlarmManager mAlarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

        // Uses the count saved by the last setAlarms, so positions past the current list end are
        // also cancelled.
        int num = SettingsStore.getIntCompat(context, "reminders_num", 0);
        for (int i = 0; i < num; ++i) {
            // One Intent is reused; putExtra overwrites "id" on each pass, and extras play no part
            // in matching anyway.
            intent.setAction("com.dralavia.thirtydayfitnesschallenge.reminder");
            intent.putExtra("id", 2048 + i);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                    2048 + i, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            mAlarmManager.cancel(pendingIntent);
        }

        // also cancel cycle reminder
        Intent cycleIntent = new Intent();
        cycleIntent.setAction("com.dralavia.thirtydayfitnesschallenge.reminder.cycle");
        cycleIntent.putExtra("id", 1025);
        PendingIntent pendingCycleIntent = PendingIntent.getBroadcast(context,
                1025, cycleIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // The cycle alarm is cancelled as well, so a rebuild never leaves two of them pending.
        mAlarmManager.cancel(pendingCycleIntent);
    }

    public void addReminder(Context context, String timeText) {
        int hour = -1;
        int minute = -1;
        // Example: "7:05" gives hour 7 and minute 5. "7:", "ab:10" or text without ":" leave both
        // at -1.
        if (!TextUtils.isEmpty(timeText) && timeText.contains(":")) {
            // The limit -1 keeps an empty part, so text ending in ":" still gives two elements.
            String[] timeArr = timeText.split(":", -1);
            String hourStr = timeArr[0];
            String minuteStr = timeArr[1];
            // isDigitsOnly accepts "", which parseInt does not.
            if (!hourStr.isEmpty() && !minuteStr.isEmpty()
                    && TextUtils.isDigitsOnly(hourStr) && TextUtils.isDigitsOnly(minuteStr)) {
                hour = Integer.parseInt(hourStr);
                minute = Integer.parseInt(minuteStr);
            }
        }

        ArrayList<Reminder> list = new ArrayList<>();
        String reminderStr = SettingsStore.getString(context, "reminders", "");
        // Existing entries are reloaded so the new reminder is added after them, not in their
        // place.
        if (reminderStr.contains("[")) {
            try {
                JSONArray reminders = new JSONArray(reminderStr);
                for (int i = 0; i < reminders.length(); ++i) {
                    list.add(new Reminder(reminders.getJSONObject(i)));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        final Reminder reminder = new Reminder();
        // A new reminder repeats on all seven days and starts enabled.
        reminder.repeat[0] = true;
        reminder.repeat[1] = true;
        reminder.repeat[2] = true;
        reminder.repeat[3] = true;
        reminder.repeat[4] = true;
        reminder.repeat[5] = true;
        reminder.repeat[6] = true;
        reminder.selected = true;
        reminder.hour = hour;
        reminder.minute = minute;

        JSONArray array = new JSONArray();
        for (Reminder r : list) {
            array.put(r.toJson());
        }

        // Added last, so it takes the next request code, 2048 plus the old count.
        array.put(reminder.toJson());
        SettingsStore.putString(context, "reminders", array.toString());
        // Saving comes before the rebuild, because setAlarms reads the stored list.
        ReminderManager.getInstance().refreshAlarms(context);
    }

    public int getReminderCount(Context context) {
        int count = 0;
        String reminderStr = SettingsStore.getString(context, "reminders", "");
        if (reminderStr.contains("[")) {
            try {
                JSONArray reminders = new JSONArray(reminderStr);
                // Returns 0 when the setting is empty or cannot be parsed.
                count = reminders.length();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return count;
    }
}
