/*
 * Shows the system date picker inside a dialog fragment and reports the picked day through
 * DateSelectListener. Callers set the start date and the listener before showing it. Each pick
 * also replaces the stored date, so reopening the same instance starts on the last choice.
 */
package com.dralavia.thirtydayfitnesschallenge.views;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * Date picker shown as a dialog fragment. It opens on the selected date and hands back the
 * picked day as the millis of its local midnight.
 */
public class SMDatePickerDialog extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    public interface DateSelectListener {
        void onDateSelected(long timestamp);
    }

    /**
     * Defaults to now, so the picker opens on today unless setSelectedDate is called first.
     */
    private long selectedDate = System.currentTimeMillis();
    private DateSelectListener listener;

    public void setSelectedDate(long selectedDate) {
        this.selectedDate = selectedDate;
    }

    public void setOnDateSelectedListener(DateSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(selectedDate);
        // Calendar months are 0-based and DatePickerDialog takes them the same way, so the month
        // is passed on unchanged.
        return new DatePickerDialog(getActivity(), this,
                c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        Calendar c = Calendar.getInstance();
        // clear() zeroes the hour, minute, second and millis that set(year, month, day) would
        // otherwise keep from the current time.
        c.clear();
        c.set(year, month, dayOfMonth);
        selectedDate = c.getTimeInMillis();
        // With no listener set, the pick is only kept in selectedDate.
        if (listener != null) {
            listener.onDateSelected(selectedDate);
        }
    }
}
