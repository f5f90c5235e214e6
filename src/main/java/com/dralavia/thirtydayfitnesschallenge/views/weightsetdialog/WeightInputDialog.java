/*
 * Shows a dialog for entering a body weight, optionally with a month header and a horizontal day
 * picker to choose the record date. Changing the day loads that day's stored weight into the
 * input. The save button stays enabled only while the text parses to a value in range. On save,
 * the text is normalized and parsed, converted with poundsToKilograms when the unit is imperial,
 * and checked against 20 to 997.9. A WeightEntry is then passed to the listener for the start of
 * the selected day. The neutral button and the unit label dismiss the dialog and report the
 * selected date. Cancel reports onCancelled.
 */
package com.dralavia.thirtydayfitnesschallenge.views.weightsetdialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dralavia.thirtydayfitnesschallenge.R;
import com.dralavia.thirtydayfitnesschallenge.model.WeightEntry;
import com.dralavia.thirtydayfitnesschallenge.utils.AppPreferences;
import com.dralavia.thirtydayfitnesschallenge.weight.WeightRecords;
import com.cylalor.thirtydaylib.support.Clock;

import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Weight input Dialog
 */

public class WeightInputDialog extends BaseLayoutDialog {

    /**
     * Loaded from preferences in the public constructor. A value of 0 is treated as imperial.
     */
    private int unitType;
    private EditText weightInput;
    private Context context;
    private TextView unitText;
    private TextInputLayout inputLayout;
    private HorizontalDatePicker datePicker;
    private TextView monthText;
    private ImageView preMonthButton;
    private ImageView nextMonthButton;
    private boolean showDatePicker;
    /**
     * minDate and maxDate are set only when the date picker is shown. The month buttons that read
     * them exist only in that case.
     */
    private LocalDate minDate;
    private LocalDate maxDate;
    private Button saveButton;

    private WeightDialogListener listener;
    private OnConfirmListener confirmListener;

    /**
     * Starts as today and is kept in step with the picker through its date-change listener.
     */
    private LocalDate selectedDate;

    //Parameters
    private boolean isDefault = true;

    private DateTimeFormatter dateFormatter = DateTimeFormat.forPattern("yyyy-MM-dd");
    private DateTimeFormatter monthFormatter = DateTimeFormat.forPattern("MMM, yyyy");

    /**
     * Private, so every dialog gets its unit, listener and initial date from the public
     * constructor.
     */
    private WeightInputDialog(Context context) {
        super(context);
        this.context = context;
    }

    public WeightInputDialog(Context context,
                             boolean showDatePicker, WeightDialogListener listener) {
        this(context);
        this.showDatePicker = showDatePicker;
        unitType = AppPreferences.getWeightUnit(context);
        this.listener = listener;
        // Today is parsed from the shared "yyyy-MM-dd" string, so it follows the device's default
        // time zone.
        selectedDate = LocalDate.parse(DateFormats.getTodayString(), dateFormatter);
    }

    /**
     * This has to be called before the dialog is created. setupDatePicker reads the field once,
     * during onCreate, to position the picker.
     */
    public void setSelectedDate(LocalDate date) {
        this.selectedDate = date;
    }

    private boolean isImperial() {
        return unitType == 0;
    }

    public void setConfirmListener(OnConfirmListener listener) {
        this.confirmListener = listener;
    }

    @Override
    int getLayoutId() {
        return R.layout.weight_dialog;
    }

    @Override
    void setupViews() {
        // The weight input must exist first. Setting the picker's date below can fire
        // onDateChanged, which writes into weightInput.
        setupWeightInput();
        setupDatePicker();
    }

    private void setupDatePicker() {
        LinearLayout monthLayout = (LinearLayout) findViewById(R.id.month_layout);
        datePicker = (HorizontalDatePicker) findViewById(R.id.weight_date_picker);

        if (showDatePicker) {
            monthLayout.setVisibility(View.VISIBLE);
            datePicker.setVisibility(View.VISIBLE);

            preMonthButton = (ImageView) findViewById(R.id.pre_month_btn);
            nextMonthButton = (ImageView) findViewById(R.id.next_month_btn);
            monthText = (TextView) findViewById(R.id.month_text);

            preMonthButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The button moves by one calendar month but refuses to go before minDate. The
                    // picker call below updates selectedDate through the change listener.
                    if (selectedDate.minusMonths(1).isBefore(minDate)) {
                        return;
                    } else {
                        datePicker.setSelectedDate(selectedDate.minusMonths(1));
                        updateMonthText();
                    }
                }
            });

            nextMonthButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Refuses to step past maxDate, which is today plus 4 days.
                    if (selectedDate.plusMonths(1).isAfter(maxDate)) {
                        return;
                    } else {
                        datePicker.setSelectedDate(selectedDate.plusMonths(1));
                        updateMonthText();
                    }
                }
            });

            // The listener mirrors every picker selection into selectedDate, then refreshes the
            // month label and the displayed weight.
            datePicker.setSelectedDateChangeListener(new DateAdapter.OnDateChangeListener() {
                @Override
                public void onDateChanged(LocalDate oldDate, LocalDate newDate) {
                    if (selectedDate != newDate) {
                        selectedDate = newDate;
                        updateMonthText();
                        WeightInputDialog.this.onDateChanged();
                    }
                }
            });

            updateMonthText();

            // Builds the range from January 1 of the year two years back to 4 days ahead. The
            // picker's own maxDate is today, so those future days are shown but can't be selected.
            LocalDate today = LocalDate.parse(
                    DateFormats.getTodayString(),
                    dateFormatter);
            minDate = today.minusYears(2).withDayOfYear(1);
            maxDate = today.plusDays(4);
            datePicker.setDateRange(today.minusYears(2).withDayOfYear(1),
                    today.plusDays(4));
            datePicker.setMaxDate(new LocalDate());
            // Scrolls to and selects the initial date. If it differs from the adapter's default of
            // today, this fires the change listener.
            datePicker.setSelectedDate(selectedDate);
        } else {
            monthLayout.setVisibility(View.GONE);
            datePicker.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the selected month as "MMM, yyyy", formatted by Joda.
     */
    private void updateMonthText() {
        monthText.setText(monthFormatter.print(selectedDate));
        LocalDate nowDate = new LocalDate();

        // Next-month is disabled when the day one month later, less one day, is after today. For
        // example, selecting the 20th of last month gives the 19th of this month, so next-month
        // stays enabled only if that day has already arrived.
        if (selectedDate.plusMonths(1).minusDays(1).isAfter(nowDate)) {
            nextMonthButton.setEnabled(false);
        } else {
            nextMonthButton.setEnabled(true);
        }
    }

    public void onDateChanged() {
        updateWeightDisplay();
    }

    /**
     * Loads the stored weight for the start of the selected day and writes it, rounded to two
     * places, into the input. The stored value is put through poundsToKilograms when the unit is
     * not imperial.
     */
    private void updateWeightDisplay() {
        double savedWeight = WeightRecords.getWeightOnDate(context, Clock.startOfDay(selectedDate.toDate().getTime()));
        if (!isImperial()) {
            savedWeight = WeightUnitUtil.poundsToKilograms(savedWeight);
        }
        weightInput.setText(DecimalFormatUtil.formatWeight(savedWeight + ""));
    }

    /**
     * Binds the input, the unit label and a watcher that validates every edit.
     */
    private void setupWeightInput() {
        inputLayout = (TextInputLayout) findViewById(R.id.weight_input_layout);
        weightInput = inputLayout.getEditText();
        unitText = (TextView) findViewById(R.id.weightUnit);
        double w = Double.valueOf(AppPreferences.getLastInputWeight(context));
        // The last entered weight is written first and then immediately replaced by the stored
        // weight for the selected day.
        weightInput.setText(DecimalFormatUtil.formatWeight(w + ""));
        updateWeightDisplay();

        if (isImperial()) {
            unitText.setText(getContext().getString(R.string.lbs));
        } else {
            unitText.setText(getContext().getString(R.string.kg_small));
        }
        // Tapping the unit label saves nothing. It dismisses the dialog and hands the selected
        // date to the listener, the same as the neutral button.
        unitText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkInput();
                dismiss();
                if (listener != null) {
                    listener.onDismissWithDate(selectedDate);
                }
            }
        });
        TextWatcher inputCheckWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
                inputLayout.setErrorEnabled(false);
                // Empty text or a plain "0" is rejected before parsing and disables save.
                // saveButton is null until the dialog has been shown, hence the checks.
                if (s.toString().trim().equals("") || s.toString().trim().equals("0")) {
                    inputLayout.setErrorEnabled(true);
                    inputLayout.setError(getContext().getString(R.string.number_invalid));
                    if (saveButton != null) {
                        saveButton.setEnabled(false);
                    }
                    return;
                }
                if (saveButton != null) {
                    saveButton.setEnabled(true);
                }
                String inputString = s.toString().trim();
                if (inputString.equals("")) {
                    return;
                }

                // 如果以 . 开头或结尾，去掉所有的 .
                if (inputString.indexOf(".") != -1
                        && (inputString.endsWith(".") || inputString
                        .startsWith("."))) {
                    // For example, "72." becomes "72" and ".5" becomes "5". Every dot is removed,
                    // not only the leading or trailing one.
                    inputString = inputString.replace(".", "");
                    if (inputString == "") {
                        return;
                    }
                }
                double weight;
                try {
                    weight = Double.valueOf(inputString);
                } catch (Exception e) {
                    // Text that does not parse is checked as 0, which falls outside the range and
                    // so shows the error and disables save.
                    validateWeight(0);
                    return;
                }
                // An imperial entry is converted first, so an input of 150 becomes about 68.04 and
                // passes the 20 to 997.9 check.
                if (isImperial()) {
                    weight = WeightUnitUtil.poundsToKilograms(weight);
                }

                validateWeight(weight);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        weightInput.addTextChangedListener(inputCheckWatcher);
    }

    @Override
    void setupButtons() {
        // Runs checkInput, hides the keyboard, then saves. The confirm listener fires whether or
        // not saveWeight accepted the value.
        setButton(
                DialogInterface.BUTTON_POSITIVE, getContext().getString(R.string.save),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        checkInput();
                        hideKeyboard();
                        saveWeight();
                        if (confirmListener != null) {
                            confirmListener.onConfirm();
                        }
                    }
                });

        // Hides the keyboard and reports onCancelled without saving anything.
        setButton(
                DialogInterface.BUTTON_NEGATIVE,
                getContext().getString(R.string.btnCancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        hideKeyboard();
                        if (listener != null) {
                            listener.onCancelled();
                        }
                    }
                });

        // Dismisses the dialog and reports the selected date without saving a weight.
        setButton(BUTTON_NEUTRAL,
                getContext().getString(R.string.choose_unit),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        checkInput();
                        hideKeyboard();
                        dismiss();
                        if (listener != null) {
                            listener.onDismissWithDate(selectedDate);
                        }
                    }
                });

        setOnShowListener(new OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                // The positive button only exists once the dialog is shown, so it is captured here
                // for the validation code to enable or disable.
                saveButton = getButton(DialogInterface.BUTTON_POSITIVE);
            }
        });
        setOnCancelListener(new OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                hideKeyboard();
                // The callback is posted to the current thread's Handler, so onCancelled runs
                // after this cancel dispatch has finished.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onCancelled();
                        }
                    }
                });
            }
        });
    }

    /**
     * Any exception is swallowed, including the case where no view has focus and getCurrentFocus
     * returns null.
     */
    private void hideKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(this.getCurrentFocus()
                    .getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
        } catch (Exception e) {
        }
    }

    /**
     * An empty field only shows a toast. A parse failure shows the inline error and refocuses the
     * input. A valid value dismisses the dialog and sends the entry.
     */
    private void saveWeight() {
        String inputString = weightInput.getText().toString().trim();
        if (!inputString.equals("")) {
            // 如果以 . 开头或结尾，去掉所有的 .
            if (inputString.indexOf(".") != -1
                    && (inputString.endsWith(".") || inputString
                    .startsWith("."))) {
                // This uses the same dot stripping as the text watcher, so "72." is saved as 72.
                inputString = inputString.replace(".", "");
                if (inputString == "") {
                    inputLayout.setErrorEnabled(true);
                    inputLayout.setError(getContext().getString(R.string.number_invalid));
                    weightInput.requestFocus();
                    return;
                }
            }
            double weight;
            try {
                weight = Double.valueOf(inputString);
            } catch (Exception e) {
                inputLayout.setErrorEnabled(true);
                inputLayout.setError(getContext().getString(R.string.number_invalid));
                weightInput.requestFocus();
                return;
            }
            if (isImperial()) {
                weight = WeightUnitUtil.poundsToKilograms(weight);
            }
            if (validateWeight(weight)) {
                dismiss();
                if (listener != null) {
                    // The entry's time is the start of the selected day in milliseconds, so
                    // entries for the same day share one timestamp.
                    long recordDate = Clock.startOfDay(selectedDate.toDate().getTime());
                    listener.onWeightConfirmed(
                            new WeightEntry(0, weight, recordDate));
                }
            }
            return;
        } else {
            Toast.makeText(getContext().getApplicationContext(),
                    getContext().getString(R.string.weightnotnull),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Accepts 20 to 997.9, both ends included, toggling the inline error and the save button to
     * match. It calls saveButton directly, so it must only run after the dialog has been shown.
     */
    private boolean validateWeight(double weight) {
        if (weight > 997.9 || weight < 20) {
            inputLayout.setErrorEnabled(true);
            inputLayout.setError(getContext().getString(R.string.number_invalid));
            weightInput.requestFocus();
            saveButton.setEnabled(false);
            return false;
        }

        inputLayout.setErrorEnabled(false);
        saveButton.setEnabled(true);
        return true;
    }

    private void checkInput() {
        String inputString = weightInput.getText().toString().trim();
        String date = dateFormatter.print(selectedDate);

        if (!inputString.equals("")) {
            if (inputString.indexOf(".") != -1
                    && (inputString.endsWith(".") || inputString
                    .startsWith("."))) {
                inputString = inputString.replace(".", "");
                if (inputString == "") {
                    return;
                }
            }
            double weight;
            try {
                weight = Double.valueOf(inputString);
            } catch (Exception e) {
                return;
            }
            if (isImperial()) {
                weight = WeightUnitUtil.poundsToKilograms(weight);
            }
        }
    }

    /**
     * Fired after the positive button's handling, whatever its outcome.
     */
    public interface OnConfirmListener {
        void onConfirm();
    }

    /**
     * onWeightConfirmed follows a successful save. onDismissWithDate comes from the neutral button
     * or the unit label. onCancelled comes from the negative button or from cancelling the dialog.
     */
    public interface WeightDialogListener {
        void onWeightConfirmed(WeightEntry entry);
        void onDismissWithDate(LocalDate selectedDate);
        void onCancelled();
    }

}
