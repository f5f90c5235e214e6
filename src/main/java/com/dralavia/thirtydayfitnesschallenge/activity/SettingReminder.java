/*
 * Lists the saved reminders and lets the user add one by picking a time. Reminders are read as a
 * JSON array from SettingsStore, sorted with ReminderComparator and shown through ReminderAdapter,
 * which shares the reminders list and writes it back. Adding a reminder updates that shared list,
 * saves it, asks ReminderManager to reschedule alarms, then opens the adapter's repeat-day dialog.
 * When the page was opened from a notification, leaving it starts MainTabActivity if that is not
 * already running.
 */
package com.dralavia.thirtydayfitnesschallenge.activity;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TimePicker;

import com.dralavia.thirtydayfitnesschallenge.MainTabActivity;
import com.dralavia.thirtydayfitnesschallenge.R;
import com.dralavia.thirtydayfitnesschallenge.base.BaseActivity;
import com.dralavia.thirtydayfitnesschallenge.utils.AppPreferences;
import com.dralavia.thirtydayfitnesschallenge.utils.ProgressUtils;
import com.dralavia.thirtydayfitnesschallenge.utils.ReminderComparator;
import com.dralavia.thirtydayfitnesschallenge.utils.reminder.ReminderAdapter;
import com.dralavia.thirtydayfitnesschallenge.utils.reminder.ReminderManager;
import com.dralavia.thirtydayfitnesschallenge.utils.reminder.ReminderNotifier;
import com.dralavia.thirtydayfitnesschallenge.utils.reminder.Reminder;
import com.cylalor.thirtydaylib.support.ErrorLogger;
import com.cylalor.thirtydaylib.support.SettingsStore;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;

public class SettingReminder extends BaseActivity {
    private FloatingActionButton addButton;
    private ListView reminderList;
    /**
     * Created by loadReminders and shared with the adapter. Later additions go into this same
     * list, so notifyDataSetChanged picks them up.
     */
    ArrayList<Reminder> reminders = null;
    private ReminderAdapter reminderAdapter;
    /**
     * Holds the reminder being created from the add button until a time is chosen.
     */
    private Reminder editingReminder;
    /**
     * Time of the last accepted time-picker callback, used by the one-second guard in
     * showTimePicker.
     */
    private long lastClickTime = 0L;
    /**
     * Set from the launching intent's from_notification extra and checked when leaving the page.
     */
    private boolean fromNotification = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fromNotification = getIntent().getBooleanExtra("from_notification", false);
        // Views must be found before loadReminders, which attaches the footer, adapter and click
        // listener to them.
        findViews();
        loadReminders();
        ReminderNotifier notifier = new ReminderNotifier(this);
        // Opening this page dismisses the reminder notification, whatever way the page was
        // reached.
        notifier.cancelNotification();
        if (fromNotification) {
            // Only opens from a notification are logged, with the test_flag preference (-1 when
            // unset) appended.
            ErrorLogger.logEvent(this, "提醒", "点击setting",
                    "是否是实验版本" + AppPreferences.getIntPref(this,
                            "test_flag", -1));
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_remind_time_setting;
    }

    @Override
    public void initViews() {

    }

    @Override
    public void initData() {

    }

    private void findViews() {
        addButton = findViewById(R.id.btn_add);
        reminderList = findViewById(R.id.reminder_list);
    }

    private void loadReminders() {
        String jsonString = SettingsStore.getString(this, "reminders", "");
        reminders = new ArrayList<>();
        // Parsing is only tried when the stored text contains a bracket, so an empty or missing
        // value yields an empty list. If one entry fails to parse, the entries read before it are
        // kept and the rest are dropped.
        if (jsonString.contains("[")) {
            try {
                JSONArray jsonArray = new JSONArray(jsonString);
                for (int i = 0; i < jsonArray.length(); i++) {
                    reminders.add(new Reminder(jsonArray.getJSONObject(i)));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Collections.sort(reminders, new ReminderComparator());
        // A blank 100 dp footer row leaves space below the last reminder. It is added before
        // setAdapter.
        View footerView = new View(this);
        footerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                ProgressUtils.dpToPx(this, 100.0F)));
        reminderList.addFooterView(footerView);
        reminderAdapter = new ReminderAdapter(this, reminders);
        reminderList.setAdapter(reminderAdapter);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // A new reminder starts with all seven repeat days on and selected set. It joins
                // the list only when a time is set, so cancelling the picker discards it.
                editingReminder = new Reminder();
                editingReminder.repeat[0] = true;
                editingReminder.repeat[1] = true;
                editingReminder.repeat[2] = true;
                editingReminder.repeat[3] = true;
                editingReminder.repeat[4] = true;
                editingReminder.repeat[5] = true;
                editingReminder.repeat[6] = true;
                editingReminder.selected = true;
                showTimePicker(editingReminder);
            }
        });

    }

    private void showTimePicker(final Reminder reminder) {
        Calendar c = Calendar.getInstance();
        // The picker opens at the current hour and minute, in 24-hour mode.
        TimePickerDialog timePickerDialog = new TimePickerDialog(this,
                R.style.timePicker, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                // ignore repeated callbacks within one second
                if (System.currentTimeMillis() - lastClickTime < 1000L) {
                    return;
                }
                // For example, a second callback 400 ms after the first is dropped, so the
                // reminder is not added twice.
                lastClickTime = System.currentTimeMillis();
                reminder.hour = hourOfDay;
                reminder.minute = minute;
                // The list is re-sorted after each addition so the new entry lands in order rather
                // than at the end.
                reminders.add(reminder);
                Collections.sort(reminders, new ReminderComparator());
                reminderAdapter.notifyDataSetChanged();
                // Saving comes before refreshAlarms. The repeat dialog opens last, for the same
                // reminder object already in the list.
                reminderAdapter.saveReminders();
                ReminderManager.getInstance().refreshAlarms(SettingReminder.this);
                reminderAdapter.showRepeatDialog(reminder);
            }
        }, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true);
        timePickerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {}
        });
        timePickerDialog.show();
    }

    @Override
    public void initListeners() {
        getSupportActionBar().setTitle(getString(R.string.remind_time_setting));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // If the main screen is already running, finishing is enough to return to it.
            // Otherwise it is started with EXTRA_FRESH_START false.
            if (fromNotification && !MainTabActivity.isRunning) {
                Intent intent = new Intent(this, MainTabActivity.class);
                intent.putExtra(MainTabActivity.EXTRA_FRESH_START, false);
                startActivity(intent);
            }
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (fromNotification && !MainTabActivity.isRunning) {
                Intent intent = new Intent(this, MainTabActivity.class);
                intent.putExtra(MainTabActivity.EXTRA_FRESH_START, false);
                startActivity(intent);
            }
            finish();
            // Returning true consumes the back key so the superclass handling does not also run.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
