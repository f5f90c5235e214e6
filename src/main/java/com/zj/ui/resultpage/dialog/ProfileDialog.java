/*
 * Shows a modal dialog where the user picks a gender and a birth date, then reports the choice to
 * a ProfileSelectionListener. The caller seeds it through setProfile before it is shown.
 * onCreateDialog then inflates the layout, binds the views, seeds the date picker and gender
 * highlight, and wires three buttons. SAVE, CANCEL and PREVIOUS each log an event, call the
 * matching listener method and dismiss the dialog. A cancel by back press or outside touch also
 * reaches onDeclined.
 */
package com.zj.ui.resultpage.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.zj.ui.resultpage.R;
import com.zj.ui.resultpage.utils.DatePickerCompat;
import com.zj.ui.resultpage.utils.EventLogger;

import java.util.Calendar;

public class ProfileDialog extends DialogFragment {
    /**
     * Set to 1 by the male view and 2 by the female view; any other value highlights female but is
     * passed back unchanged if SAVE is pressed without a tap.
     */
    private int gender;
    /**
     * Epoch milliseconds; 0 means none was given and the picker falls back to 1990-01-01.
     */
    private long birthTime;
    /**
     * May be null; every callback checks it before use.
     */
    ProfileSelectionListener listener;
    private DatePicker datePicker;
    private TextView maleView;
    private TextView femaleView;
    private Activity activity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for EventLogger calls and for theming the date picker.
        this.activity = activity;
    }

    public interface ProfileSelectionListener {
        void onProfileSelected(int gender, long birthTime);

        void onPrevious();

        void onDeclined();
    }

    /**
     * Must be called before the dialog is created, since onCreateDialog reads these fields to seed
     * the picker and highlight. When the system recreates the dialog, they come back from the saved
     * state, and a Fragment listener as the target fragment.
     */
    public void setProfile(int gender, long birthTime, ProfileSelectionListener listener) {
        this.gender = gender;
        this.birthTime = birthTime;
        this.listener = listener;
        if (listener instanceof Fragment) {
            setTargetFragment((Fragment) listener, 0);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("gender", gender);
        outState.putLong("birthTime", birthTime);
    }


    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View rootView = inflater.inflate(R.layout.rp_dialog_profile, null);
        // bindViews must run first because initViews dereferences the view fields it fills.
        bindViews(rootView);
        initState(savedInstanceState);
        initViews();

        return new AlertDialog.Builder(getActivity(), R.style.rp_profile_dialog_theme)
                .setView(rootView)
                .setPositiveButton(R.string.rp_save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        EventLogger.logEvent(activity, "性别出生年月输入对话框", "点击SAVE", "");
                        if (listener != null) {

                            // Builds local midnight of the picked date, e.g. picker 2000 / month 4
                            // / day 15 gives 15 May 2000 00:00:00.000; Calendar months are
                            // zero-based, like DatePicker's.
                            Calendar birthday = Calendar.getInstance();
                            birthday.set(Calendar.YEAR, datePicker.getYear());
                            birthday.set(Calendar.MONTH, datePicker.getMonth());
                            birthday.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
                            birthday.set(Calendar.HOUR_OF_DAY, 0);
                            birthday.set(Calendar.MINUTE, 0);
                            birthday.set(Calendar.SECOND, 0);
                            birthday.set(Calendar.MILLISECOND, 0);

                            listener.onProfileSelected(gender, birthday.getTimeInMillis());
                        }
                        // Dismisses only after the listener has run, whether or not a listener
                        // exists.
                        dismissSafely();
                    }
                })
                .setNegativeButton(R.string.rp_CANCEL, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        EventLogger.logEvent(activity, "性别出生年月输入对话框", "点击CANCEL", "");
                        if (listener != null) {
                            listener.onDeclined();
                        }
                        dismissSafely();
                    }
                })
                .setNeutralButton(R.string.rp_previous, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        EventLogger.logEvent(activity, "性别出生年月输入对话框", "点击PREVIOUS", "");
                        if (listener != null) {
                            listener.onPrevious();
                        }
                        dismissSafely();
                    }
                }).create();
    }

    private void bindViews(View view) {
        datePicker = (DatePicker) view.findViewById(R.id.date_pick);
        maleView = (TextView) view.findViewById(R.id.gender_male);
        femaleView = (TextView) view.findViewById(R.id.gender_female);
    }

    private void initState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            gender = savedInstanceState.getInt("gender");
            birthTime = savedInstanceState.getLong("birthTime");
            listener = (ProfileSelectionListener) getTargetFragment();
        }
    }

    private void initViews() {
        initDatePicker();
        bindGenderClicks();
    }

    private void initDatePicker() {
        // setSaveFromParentEnabled needs API 11; turning it off stops the picker's own saved state
        // from overriding the date passed to init below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            datePicker.setSaveFromParentEnabled(false);
        }

        // Default to 1990-01-01 when no birth time was given
        Calendar birthCalendar = Calendar.getInstance();
        birthCalendar.set(Calendar.YEAR, 1990);
        birthCalendar.set(Calendar.MONTH, 0);
        birthCalendar.set(Calendar.DAY_OF_MONTH, 1);
        birthCalendar.set(Calendar.HOUR_OF_DAY, 0);
        birthCalendar.set(Calendar.MINUTE, 0);
        birthCalendar.set(Calendar.SECOND, 0);
        birthCalendar.set(Calendar.MILLISECOND, 0);

        // When birthTime is nonzero the default is replaced entirely, so the picker shows that
        // instant's date in the device time zone.
        birthCalendar.setTimeInMillis(birthTime == 0L ? birthCalendar.getTimeInMillis() : birthTime);

        datePicker.init(birthCalendar.get(Calendar.YEAR), birthCalendar.get(Calendar.MONTH),
                birthCalendar.get(Calendar.DAY_OF_MONTH),
                new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                    }
                });

        // Theme and layout tweaks are applied only on API 11 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            DatePickerCompat.applyTheme(activity, datePicker);
            DatePickerCompat.applyLayout(datePicker);
        }
    }

    /**
     * Swallows any exception from dismiss() and prints it, so a button click cannot crash the app.
     */
    private void dismissSafely() {
        try {
            dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each tap logs, overwrites gender and refreshes both views so exactly one appears selected.
     */
    private void bindGenderClicks() {
        maleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventLogger.logEvent(activity, "性别出生年月输入对话框", "点击性别", "MALE");
                gender = 1;
                updateGenderViews();
            }
        });

        femaleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventLogger.logEvent(activity, "性别出生年月输入对话框", "点击性别", "FEMALE");
                gender = 2;
                updateGenderViews();
            }
        });

        // Applies the initial highlight from the gender passed to setProfile before any tap.
        updateGenderViews();
    }

    private void updateGenderViews() {
        // Only 1 selects male; 2 and every other value, including an unset 0, select female.
        if (gender == 1) {
            maleView.setTextColor(Color.parseColor("#FFFFFF"));
            maleView.setBackgroundResource(R.drawable.rp_icon_gender_on);

            femaleView.setTextColor(Color.parseColor("#979797"));
            femaleView.setBackgroundResource(R.drawable.rp_icon_gender_off);
        } else {
            femaleView.setTextColor(Color.parseColor("#FFFFFF"));
            femaleView.setBackgroundResource(R.drawable.rp_icon_gender_on);
            maleView.setTextColor(Color.parseColor("#979797"));
            maleView.setBackgroundResource(R.drawable.rp_icon_gender_off);
        }
    }

    /**
     * Back press or outside touch reports onDeclined like CANCEL, but logs no event and does not
     * call dismissSafely.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (listener != null) {
            listener.onDeclined();
        }
    }
}
