/*
 * Shows the in-memory reminder list as editable rows. Each row has a time, an on/off switch, a
 * weekday summary and a delete button. Every edit changes the shared Reminder objects, writes the
 * whole list to "reminders", redraws, and asks ReminderManager to rebuild the alarms. Saving must
 * come before refreshAlarms, because the alarms are rebuilt from stored settings and not from this
 * list.
 */
package com.dralavia.thirtydayfitnesschallenge.utils.reminder;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dralavia.thirtydayfitnesschallenge.R;
import com.dralavia.thirtydayfitnesschallenge.utils.ReminderComparator;
import com.dralavia.thirtydayfitnesschallenge.views.AlertDialogHelper.AlertDialogBuilder;
import com.cylalor.thirtydaylib.support.ErrorLogger;
import com.cylalor.thirtydaylib.support.SettingsStore;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

import org.json.JSONArray;

public class ReminderAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<Reminder> reminders;
    /**
     * Shared by all rows, so only one time change per second is accepted across the whole list.
     */
    private long lastTimeSetMillis = 0;

    public ReminderAdapter(Context context, ArrayList<Reminder> list) {
        this.context = context;
        this.reminders = list;
    }

    @Override
    public int getCount() {
        // A null list shows as empty rather than failing.
        return reminders != null ? reminders.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return reminders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.reminder_item, null);
        }
        final TextView timeView = (TextView) convertView.findViewById(R.id.select_time);
        final SwitchCompat switchView = (SwitchCompat) convertView.findViewById(R.id.isSelected);
        final TextView repeatView = (TextView) convertView.findViewById(R.id.select_day);
        View repeatLayout = convertView.findViewById(R.id.repeat_layout);
        ImageView deleteButton = (ImageView) convertView.findViewById(R.id.btn_delete);

        final Reminder reminder = reminders.get(position);
        // Pads single digits with a leading zero: 7 and 5 show as "07:05".
        timeView.setText(((reminder.hour > 9) ? reminder.hour : ("0" + reminder.hour)) +
                ":" + ((reminder.minute > 9) ? reminder.minute : ("0" + reminder.minute)));
        switchView.setChecked(reminder.selected);
        String repeatText = "";
        for (int i = 0; i < reminder.repeat.length; ++i) {
            if (reminder.repeat[i] == true) {
                repeatText += context.getResources().getStringArray(R.array.week_simple)[i] + ", ";
            }
        }
        // Each checked day adds "name, ", and the last two characters are cut: days 1 and 3 give
        // "A, B, ", which becomes "A, B". With no days checked, the text stays empty.
        repeatView.setText(repeatText.length() > 0 ? repeatText.substring(0, repeatText.length() - 2) : repeatText);

        switchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click flips reminder.selected, and notifyDataSetChanged then redraws the
                // switch from that flag.
                switchView.setChecked(!switchView.isChecked());
                reminder.selected = !reminder.selected;

                saveReminders();
                notifyDataSetChanged();
                // The context field is named through ReminderAdapter.this because this code runs
                // inside the anonymous listener.
                ReminderManager.getInstance().refreshAlarms(ReminderAdapter.this.context);
            }
        });

        timeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePicker(timeView, reminder);
            }
        });

        repeatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRepeatDialog(reminder);
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDialog(reminder);
            }
        });

        return convertView;
    }

    public void saveReminders() {
        JSONArray arr = new JSONArray();
        for (Reminder r : reminders) {
            arr.put(r.toJson());
        }
        SettingsStore.putString(context, "reminders", arr.toString());
    }

    private void showTimePicker(final TextView timeView, final Reminder reminder) {
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTimeInMillis(System.currentTimeMillis());
            // Calendar is lenient by default, so an unset -1 hour or minute rolls over into the
            // previous hour or day instead of throwing.
            calendar.set(Calendar.HOUR_OF_DAY, reminder.hour);
            calendar.set(Calendar.MINUTE, reminder.minute);
            calendar.set(Calendar.SECOND, 0);
        } catch (Exception e) {
            ErrorLogger.logError(context, "SettingActivity-5", e, false);
            e.printStackTrace();
        }

        TimePickerDialog dialog = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // A second call within 1000 ms of the last accepted one is ignored, so one
                // selection is not applied twice.
                if (System.currentTimeMillis() - lastTimeSetMillis >= 1000) {
                    lastTimeSetMillis = System.currentTimeMillis();
                    reminder.hour = hourOfDay;
                    reminder.minute = minute;

                    ReminderAdapter.this.saveReminders();
                    // The list is saved before it is sorted, so the stored order is the order
                    // before sorting. Alarm request codes in ReminderManager come from stored
                    // positions.
                    Collections.sort(reminders, new ReminderComparator());
                    notifyDataSetChanged();
                    ReminderManager.getInstance().refreshAlarms(context);
                }
            }
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {

            }
        });
        dialog.show();
    }

    public void showRepeatDialog(final Reminder reminder) {
        AlertDialogBuilder alertDialog = new AlertDialogBuilder(context);
        alertDialog.setTitle(R.string.repeat_title_text);
        // Checks write straight into reminder.repeat, so they stay in memory even if the dialog is
        // dismissed without a button; the cancel button puts back this copy.
        final boolean[] repeatBefore = reminder.repeat.clone();
        alertDialog.setMultiChoiceItems(R.array.week, reminder.repeat, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                reminder.repeat[which] = isChecked;
            }
        });
        alertDialog.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Checks were already written into reminder.repeat by the listener above, so OK
                // only has to persist and redraw.
                saveReminders();
                notifyDataSetChanged();
                ReminderManager.getInstance().refreshAlarms(context);
            }
        });
        alertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                System.arraycopy(repeatBefore, 0, reminder.repeat, 0, repeatBefore.length);
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }

    private void showDeleteDialog(final Reminder reminder) {
        AlertDialogBuilder alertDialog = new AlertDialogBuilder(context);
        alertDialog.setTitle(R.string.td_tip);
        alertDialog.setMessage(R.string.delete_tip);
        alertDialog.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Reminder does not override equals, so this removes this exact object, even when
                // another reminder has the same time.
                reminders.remove(reminder);
                saveReminders();
                notifyDataSetChanged();
                // cancelAlarms still reads the old "reminders_num", which covers the index of the
                // removed row, so its alarm is cancelled before the shorter list is scheduled.
                ReminderManager.getInstance().refreshAlarms(context);
            }
        });
        alertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }
}
