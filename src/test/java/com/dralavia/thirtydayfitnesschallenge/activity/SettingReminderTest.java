package com.dralavia.thirtydayfitnesschallenge.activity;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cylalor.thirtydaylib.support.SettingsStore;
import com.dralavia.thirtydayfitnesschallenge.MainTabActivity;
import com.dralavia.thirtydayfitnesschallenge.R;
import com.dralavia.thirtydayfitnesschallenge.model.SettingItem;
import com.dralavia.thirtydayfitnesschallenge.utils.reminder.Reminder;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingReminderTest {

    private static final String REMIND = "com.dralavia.thirtydayfitnesschallenge.reminder";
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final AlarmManager alarms = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
    private final NotificationManager notifications =
            (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

    @Test
    public void reminderIsAddedRetimedSwitchedRepeatedAndDeletedWithItsAlarms() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ListView menu = settings.findViewById(R.id.setting_list);
        for (int i = 0; i < menu.getAdapter().getCount() - 1; i++) {
            if (((SettingItem) menu.getItemAtPosition(i)).getTitleId() == R.string.remind_tip) {
                shadowOf(menu).performItemClick(i);
            }
        }
        SettingReminder screen = Robolectric.buildActivity(SettingReminder.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        ListView list = screen.findViewById(R.id.reminder_list);

        // Add: the time, then the repeat days (all ticked)
        screen.findViewById(R.id.btn_add).performClick();
        setTime(6, 0);
        AlertDialog repeat = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(7, repeat.getListView().getCheckedItemCount());
        press(repeat);
        assertEquals("06:00", text(list, R.id.select_time));
        assertEquals("Sun, Mon, Tue, Wed, Thu, Fri, Sat", text(list, R.id.select_day));
        assertTimes(Arrays.asList(next(6, 0)), reminderAlarms(), 1000);
        ShadowAlarmManager.ScheduledAlarm cycle = alarm(REMIND + ".cycle");
        assertTimes(Arrays.asList(System.currentTimeMillis() + AlarmManager.INTERVAL_DAY), Arrays.asList(cycle.triggerAtTime), 60000);

        // Change the time
        row(list).findViewById(R.id.select_time).performClick();
        setTime(7, 5);
        assertEquals("07:05", text(list, R.id.select_time));
        assertTimes(Arrays.asList(next(7, 5)), reminderAlarms(), 1000);

        // Switch off and on again
        row(list).findViewById(R.id.isSelected).performClick();
        assertFalse(((SwitchCompat) row(list).findViewById(R.id.isSelected)).isChecked());
        assertFalse(stored().selected);
        assertTrue(reminderAlarms().isEmpty());
        row(list).findViewById(R.id.isSelected).performClick();
        assertTrue(stored().selected);
        assertTimes(Arrays.asList(next(7, 5)), reminderAlarms(), 1000);

        // The day it would fire next is ticked off: no alarm
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(next(7, 5));
        int index = day.get(Calendar.DAY_OF_WEEK) - 1;
        row(list).findViewById(R.id.repeat_layout).performClick();
        ShadowLooper.idleMainLooper();
        repeat = (AlertDialog) ShadowDialog.getLatestDialog();
        repeat.getListView().performItemClick(null, index, index);
        press(repeat);
        assertFalse(stored().repeat[index]);
        assertFalse(text(list, R.id.select_day).contains(ctx.getResources().getStringArray(R.array.week_simple)[index]));
        assertTrue(reminderAlarms().isEmpty());

        // Delete
        row(list).findViewById(R.id.btn_delete).performClick();
        press((AlertDialog) ShadowDialog.getLatestDialog());
        assertEquals("[]", SettingsStore.getString2(ctx, "reminders", ""));
        assertEquals(0, list.getAdapter().getCount() - 1);
    }

    @Test
    public void bootArmsTheAlarmWhoseNotificationSnoozesAndOpensTheSettings() throws Exception {
        Reminder reminder = new Reminder();
        reminder.hour = 7;
        reminder.minute = 5;
        reminder.selected = true;
        Arrays.fill(reminder.repeat, true);
        SettingsStore.putString2(ctx, "reminders", new JSONArray().put(reminder.toJson()).toString());
        SettingsStore.putLong2(ctx, "last_exercise_time", System.currentTimeMillis() - 4 * AlarmManager.INTERVAL_DAY);

        for (String action : new String[]{Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_TIME_CHANGED}) {
            for (ShadowAlarmManager.ScheduledAlarm set : shadowOf(alarms).getScheduledAlarms()) {
                alarms.cancel(set.operation);
            }
            ctx.sendBroadcast(new Intent(action));
            ShadowLooper.idleMainLooper();
            assertTimes(Arrays.asList(next(7, 5)), reminderAlarms(), 1000);
        }

        // It fires: the notification shows the days since the last workout
        alarm(REMIND).operation.send();
        ShadowLooper.idleMainLooper();
        Notification shown = shadowOf(notifications).getNotification(0);
        assertEquals(ctx.getString(R.string.notification_text_by_day, 4),
                shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Snooze: the notification goes, an alarm is set ten minutes on
        assertEquals(ctx.getString(R.string.snooze), shown.actions[0].title.toString());
        shown.actions[0].actionIntent.send();
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(notifications).getNotification(0));
        assertTimes(Arrays.asList(next(7, 5), System.currentTimeMillis() + 600000L), reminderAlarms(), 2000);

        // Settings opens this screen, which clears the notification; back opens the main screen
        alarm(REMIND).operation.send();
        ShadowLooper.idleMainLooper();
        shown = shadowOf(notifications).getNotification(0);
        MainTabActivity.isRunning = false;
        Intent open = shadowOf(shown.actions[1].actionIntent).getSavedIntent();
        assertEquals(SettingReminder.class.getName(), open.getComponent().getClassName());
        SettingReminder screen = Robolectric.buildActivity(SettingReminder.class, open).setup().get();
        assertNull(shadowOf(notifications).getNotification(0));
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent main = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainTabActivity.class.getName(), main.getComponent().getClassName());
        assertFalse(main.getBooleanExtra(MainTabActivity.EXTRA_FRESH_START, true));
    }

    private void setTime(int hour, int minute) {
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void press(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static View row(ListView list) {
        shadowOf(list).populateItems();
        return list.getChildAt(0);
    }

    private static String text(ListView list, int id) {
        return ((TextView) row(list).findViewById(id)).getText().toString();
    }

    private Reminder stored() {
        try {
            return new Reminder(new JSONArray(SettingsStore.getString2(ctx, "reminders", "")).getJSONObject(0));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The next time the clock shows hour:minute. */
    private static long next(int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        long at = c.getTimeInMillis();
        return at < System.currentTimeMillis() ? at + AlarmManager.INTERVAL_DAY : at;
    }

    private List<Long> reminderAlarms() {
        List<Long> times = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm set : shadowOf(alarms).getScheduledAlarms()) {
            if (REMIND.equals(shadowOf(set.operation).getSavedIntent().getAction())) {
                times.add(set.triggerAtTime);
            }
        }
        Collections.sort(times);
        return times;
    }

    private ShadowAlarmManager.ScheduledAlarm alarm(String action) {
        for (ShadowAlarmManager.ScheduledAlarm set : shadowOf(alarms).getScheduledAlarms()) {
            if (action.equals(shadowOf(set.operation).getSavedIntent().getAction())) {
                return set;
            }
        }
        throw new AssertionError("no alarm " + action);
    }

    private static void assertTimes(List<Long> expected, List<Long> actual, long delta) {
        Collections.sort(expected);
        assertEquals(expected.size(), actual.size());
        for (int i = 0; i < expected.size(); i++) {
            assertEquals(expected.get(i).doubleValue(), actual.get(i).doubleValue(), delta);
        }
    }
}
