/*
 * Shows a dialog that collects a body weight and a height and lets the user switch weight between
 * lb and kg and height between a cm field and separate ft and in fields. The values come from
 * setData before showing, or from the saved Bundle after recreation. onCreateView then builds the
 * views and setupListeners fills them and wires every listener. Touch and focus listeners strip
 * the unit label while a field is edited and put it back when focus leaves. The unit buttons
 * convert the value in place and tell the listener. Next range-checks the values, passes them to
 * onWeightHeightPicked and closes the dialog. lastWeightText and lastHeightText are shared between
 * the setters and the getCurrent methods, so a value that has not been edited since a unit switch
 * is taken from the stored field rather than parsed back from rounded text.
 */
package com.zj.ui.resultpage.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zj.ui.resultpage.R;
import com.zj.ui.resultpage.utils.EventLogger;
import com.cylalor.thirtydaylib.support.UnitConverter;

/**
 * Unit codes are plain ints. Weight uses 0 and 1. Height uses 0 to 3, where only 0 and 3 are set
 * by the unit buttons and only 3 shows the ft and in pair.
 */
public class InputWeightHeightDialog extends DialogFragment {

    private Button cancelButton, nextButton;
    /**
     * Set in onAttach and used for system services, toasts and event logging, so the listeners
     * must not run before the fragment is attached.
     */
    private Activity activity;
    private EditText weightInput;
    private TextView weightKgText, weightLbText, heightCmUnitText, heightInUnitText;
    private RelativeLayout weightKgLayout, weightLbLayout, heightCmUnitLayout, heightInUnitLayout;
    /**
     * Exact display text written by the last unit switch or showHeight. The getCurrent methods
     * compare the field against it to decide whether the user has typed since.
     */
    private String lastWeightText = "", lastHeightText = "";
    // height unit: 0/2 = cm, 1/3 = in (3 shows ft + in)
    private int heightUnit = 3;
    // weight unit: 0 = lb, 1 = kg
    private int weightUnit = 0;
    /**
     * After a unit switch these hold the value in the newly chosen unit, not in kg or cm. Read
     * them back through fromWeightUnit / fromHeightUnit, as getCurrentWeight and
     * getCurrentHeightCm do.
     */
    private double weight, heightCm;
    /**
     * May be null. Every callback is guarded, so the dialog also works without a listener.
     */
    private WeightHeightListener listener;
    private LinearLayout heightCmLayout, heightInLayout;
    private EditText heightCmInput, ftInput, inInput;
    /**
     * Read only in setupListeners. While it stays empty the next button keeps the label from the
     * layout.
     */
    private String buttonText = "";

    /**
     * onWeightHeightPicked receives the getWeight and getHeightCm results, which are 0 for a blank
     * field.
     */
    public interface WeightHeightListener {
        void onWeightHeightPicked(double weight, double heightCm);

        void onWeightUnitChanged(int unit);

        void onHeightUnitChanged(int unit);

        void onCancelled();
    }

    /**
     * Call before the dialog is shown. The fields are read when the views are built in
     * onCreateView. heightCm is stored converted to the given height unit, and setupListeners
     * converts it back with fromHeightUnit before showing it. When the system recreates the
     * dialog, the fields come back from the saved state, and a Fragment listener as the target
     * fragment.
     */
    public void setData(int weightUnit, double weight, int heightUnit, double heightCm, WeightHeightListener listener) {
        this.weightUnit = weightUnit;
        this.weight = weight;
        this.heightUnit = heightUnit;
        this.heightCm = UnitConverter.convertFromUnit(heightCm, this.heightUnit);
        this.listener = listener;
        if (listener instanceof Fragment) {
            setTargetFragment((Fragment) listener, 0);
        }
    }

    /**
     * Keys must match those read in onCreate. The fields are saved as they stand, so after a unit
     * switch "weightKg" holds a value in the display unit.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("weightUnit", weightUnit);
        outState.putDouble("weightKg", weight);
        outState.putInt("heightUnit", heightUnit);
        outState.putDouble("heightCm", heightCm);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // findViews must run before setupListeners, because every listener and initial text uses
        // the fields it assigns.
        View view = inflater.inflate(R.layout.rp_dialog_input_weight_height, null);
        findViews(view);
        prepareContent();
        setupListeners();
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.rp_dialog_material_background_light);
        // A window feature can only be requested before the dialog's content is set.
        // DialogFragment sets it only after onCreateView returns, so the request is still allowed
        // here.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to be called before the dialog is created, which DialogFragment does after
        // onCreate.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.rp_v7_alert_dialog_theme);
        if (savedInstanceState != null) {
            weightUnit = savedInstanceState.getInt("weightUnit");
            weight = savedInstanceState.getDouble("weightKg");
            heightUnit = savedInstanceState.getInt("heightUnit");
            heightCm = savedInstanceState.getDouble("heightCm");
            // A listener that is not a Fragment is not restored. getTargetFragment then gives
            // null, and callbacks are skipped.
            listener = (WeightHeightListener) getTargetFragment();
        }
    }

    private void findViews(View view) {
        cancelButton = (Button) view.findViewById(R.id.btn_cancel);
        nextButton = (Button) view.findViewById(R.id.btn_next);
        weightInput = (EditText) view.findViewById(R.id.weight);
        weightKgLayout = (RelativeLayout) view.findViewById(R.id.weight_unit_kg_layout);
        weightKgText = (TextView) view.findViewById(R.id.weight_unit_kg);
        weightLbLayout = (RelativeLayout) view.findViewById(R.id.weight_unit_lb_layout);
        weightLbText = (TextView) view.findViewById(R.id.weight_unit_lb);

        heightCmLayout = (LinearLayout) view.findViewById(R.id.height_cm_layout);
        heightCmInput = (EditText) view.findViewById(R.id.height);
        heightInLayout = (LinearLayout) view.findViewById(R.id.height_in_layout);
        ftInput = (EditText) view.findViewById(R.id.ft);
        inInput = (EditText) view.findViewById(R.id.in);
        heightCmUnitLayout = (RelativeLayout) view.findViewById(R.id.height_unit_cm_layout);
        heightCmUnitText = (TextView) view.findViewById(R.id.height_unit_cm);
        heightInUnitLayout = (RelativeLayout) view.findViewById(R.id.height_unit_in_layout);
        heightInUnitText = (TextView) view.findViewById(R.id.height_unit_in);
    }

    private void prepareContent() {
    }

    /**
     * Puts the initial weight and height text in place, wires the listeners, and ends with
     * refreshUnitViews so the selected unit buttons are styled and no field keeps focus.
     */
    private void setupListeners() {
        if (!TextUtils.isEmpty(buttonText)) {
            nextButton.setText(buttonText);
        }
        // weight is still in lb (the stored unit) here. It is converted to the display unit,
        // formatted with two decimals and given the unit label.
        double lb = UnitConverter.convertFromWeightUnit(weight, weightUnit);
        weightInput.setText(UnitConverter.formatDecimal(2, lb) + " " + unitLabel(weightUnit));
        // showHeight applies convertFromUnit to its argument, so the value is passed through
        // convertToUnit first.
        showHeight(UnitConverter.convertToUnit(heightCm, heightUnit));
        // Touching the field replaces the labelled text with the bare number for editing, and
        // blank for 0. Returning false lets the EditText still handle the touch itself.
        weightInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                weightInput.requestFocus();
                double weight = getWeight();
                if (weight == 0d) {
                    weightInput.setText("");
                } else {
                    // getWeight converted the parsed number with weightUnit, and this converts it
                    // back with the same unit, so the field shows a number in the unit the user
                    // sees.
                    weight = UnitConverter.convertFromWeightUnit(weight, weightUnit);
                    weightInput.setText(UnitConverter.formatDecimal(2, weight));
                }
                InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(weightInput, 0);
                return false;
            }
        });
        weightInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // When focus leaves, the typed number is reformatted with two decimals and the
                // unit label. Blank text parses as 0.
                if (!hasFocus) {
                    double weight = getWeight();
                    weight = UnitConverter.convertFromWeightUnit(weight, weightUnit);
                    weightInput.setText(UnitConverter.formatDecimal(2, weight) + " " + unitLabel(weightUnit));
                }
            }
        });
        weightKgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getCurrentWeight converts with the old weightUnit, so it must be read before
                // weightUnit changes. The event is logged even when kg was already selected.
                if (weightUnit != 1) {
                    double lb = getCurrentWeight();
                    weightUnit = 1;
                    if (listener != null) {
                        listener.onWeightUnitChanged(weightUnit);
                    }
                    weight = UnitConverter.convertFromWeightUnit(lb, weightUnit);
                    String text = UnitConverter.formatDecimal(2, weight) + " " + unitLabel(weightUnit);
                    weightInput.setText(text);
                    // Recording the exact text lets getCurrentWeight reuse the stored value
                    // instead of parsing back a rounded two-decimal string.
                    lastWeightText = text;
                    refreshUnitViews();
                }
                EventLogger.logEvent(activity, "身高体重输入对话框", "切换体重单位", "KG");
            }
        });
        weightLbLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (weightUnit != 0) {
                    double lb = getCurrentWeight();
                    weightUnit = 0;
                    if (listener != null) {
                        listener.onWeightUnitChanged(weightUnit);
                    }
                    weight = UnitConverter.convertFromWeightUnit(lb, weightUnit);
                    String text = UnitConverter.formatDecimal(2, weight) + " " + unitLabel(weightUnit);
                    weightInput.setText(text);
                    lastWeightText = text;
                    refreshUnitViews();
                }
                EventLogger.logEvent(activity, "身高体重输入对话框", "切换体重单位", "LB");
            }
        });
        // Shows the getHeightCm result with String.valueOf, and blank for 0. The cursor is then
        // moved to the end of the text.
        heightCmInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                heightCmInput.requestFocus();
                double cm = getHeightCm();
                if (cm == 0d) {
                    heightCmInput.setText("");
                } else {
                    heightCmInput.setText(String.valueOf(cm));
                }
                heightCmInput.setSelection(heightCmInput.getText().toString().length());
                return false;
            }
        });
        heightCmInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On blur the value is run through convertFromUnit for the current unit and shown
                // with one decimal plus the cm label.
                if (!hasFocus) {
                    double cm = getHeightCm();
                    cm = UnitConverter.convertFromUnit(cm, heightUnit);
                    heightCmInput.setText(UnitConverter.formatDecimal(1, cm) + " " + getString(R.string.rp_cm));
                }
            }
        });
        ftInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ftInput.requestFocus();
                if (ftInput.getText() != null) {
                    // The ft label is removed before parsing, so "5 ft" becomes "5".
                    String content = ftInput.getText().toString().trim().replace(getString(R.string.rp_ft), "").trim();

                    if (!content.equals("") && !content.equals(".")) {
                        try {
                            // Feet are parsed as an integer. Text such as "5.5" throws, is
                            // printed, and the field is left as it was. A value of 0 becomes
                            // blank.
                            Integer ft = Integer.parseInt(content);
                            if (ft == 0) {
                                ftInput.setText("");
                            } else {
                                ftInput.setText(String.valueOf(ft));
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                    ftInput.setSelection(ftInput.getText().toString().length());
                }
                return false;
            }
        });
        ftInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Blank text becomes "0". The ft label is appended unless the text already ends
                // with it, so repeated focus changes do not add it twice.
                if (!hasFocus) {
                    String content = ftInput.getText().toString().trim();
                    if (TextUtils.isEmpty(content)) {
                        content = "0";
                    }
                    String tail = getString(R.string.rp_ft);
                    if (!content.endsWith(tail)) {
                        ftInput.setText(content + " " + tail);
                    }
                }
            }
        });
        inInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                inInput.requestFocus();
                if (inInput.getText() != null) {
                    String content = inInput.getText().toString().trim().replace(getString(R.string.rp_in), "").trim();

                    if (!content.equals("") && !content.equals(".")) {
                        try {
                            // Inches are parsed as a double, so "7 in" is shown as "7.0" while
                            // editing.
                            Double inc = Double.parseDouble(content);
                            if (inc == 0d) {
                                inInput.setText("");
                            } else {
                                inInput.setText(String.valueOf(inc));
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                    inInput.setSelection(inInput.getText().toString().length());
                }
                return false;
            }
        });
        inInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Same blur handling as the ft field, using the in label.
                if (!hasFocus) {
                    String content = inInput.getText().toString().trim();
                    if (TextUtils.isEmpty(content)) {
                        content = "0";
                    }
                    String tail = getString(R.string.rp_in);
                    if (!content.endsWith(tail)) {
                        inInput.setText(content + " " + tail);
                    }
                }
            }
        });
        heightCmUnitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("----unit---", "" + heightUnit);
                // As with weight, the current height is read before heightUnit changes.
                // refreshUnitViews then runs before showHeight, so the styling and the layout
                // shown both follow the new unit. Finally heightCm is stored for the new unit to
                // match lastHeightText, which showHeight has just set.
                if (heightUnit != 0) {
                    double cm = getCurrentHeightCm();
                    heightUnit = 0;
                    if (listener != null) {
                        listener.onHeightUnitChanged(heightUnit);
                    }
                    refreshUnitViews();
                    showHeight(cm);
                    heightCm = UnitConverter.convertFromUnit(cm, heightUnit);
                }
                EventLogger.logEvent(activity, "身高体重输入对话框", "切换身高单位", "CM");
            }
        });
        heightInUnitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("----unit---", "" + heightUnit);
                // Switches to 3, the ft and in form, following the same order of steps as the cm
                // button.
                if (heightUnit != 3) {
                    double cm = getCurrentHeightCm();
                    heightUnit = 3;
                    if (listener != null) {
                        listener.onHeightUnitChanged(heightUnit);
                    }
                    refreshUnitViews();
                    showHeight(cm);
                    heightCm = UnitConverter.convertFromUnit(cm, heightUnit);
                }
                EventLogger.logEvent(activity, "身高体重输入对话框", "切换身高单位", "IN");
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss does not go through onCancel, so onCancelled is called once on this
                // path.
                if (listener != null) {
                    listener.onCancelled();
                }
                EventLogger.logEvent(activity, "身高体重输入对话框", "点击CANCEL", "");
                dismissDialog();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Values of 0 skip the range checks, so blank fields reach the listener as 0.
                double weight = getWeight();
                if (Double.compare(weight, 0) > 0) {
                    // The range is checked in lb whatever unit is displayed. 44.09 lb is about
                    // 20 kg.
                    if (Double.compare(weight, 44.09) < 0 || Double.compare(weight, 2200) > 0) {
                        Toast.makeText(activity.getApplicationContext(), R.string.rp_weight_invalid, Toast.LENGTH_SHORT).show();
                        EventLogger.logEvent(activity, "身高体重输入对话框", "点击NEXT", "失败-体重输入不合法");
                        return;
                    }
                }

                // This local shadows the heightCm field. The field is not updated here.
                double heightCm = getHeightCm();
                if (Double.compare(heightCm, 0) > 0) {
                    // Bounds apply to the getHeightCm result and are inclusive, so 20 and 400
                    // pass, while 10 shows the height toast and returns.
                    if (Double.compare(heightCm, 20) < 0 || Double.compare(heightCm, 400) > 0) {
                        Toast.makeText(activity.getApplicationContext(), R.string.rp_height_invalid, Toast.LENGTH_SHORT).show();
                        EventLogger.logEvent(activity, "身高体重输入对话框", "点击NEXT", "失败-身高输入不合法");
                        return;
                    }
                }

                EventLogger.logEvent(activity, "身高体重输入对话框", "点击NEXT", "成功");
                if (listener != null) {
                    listener.onWeightHeightPicked(weight, heightCm);
                }
                dismissDialog();
            }
        });

        refreshUnitViews();
    }

    /**
     * Any exception from dismiss is printed and swallowed, which leaves the dialog open instead of
     * crashing.
     */
    private void dismissDialog() {
        try {
            dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both layouts are reset first, so only the one for the current unit stays visible. For unit
     * 3, splitFeetInches gives whole feet and decimal inches, shown as, say, "5 ft" and "7.0 in"
     * with the resource labels. The two texts are joined without a separator in lastHeightText,
     * matching how getCurrentHeightCm joins the trimmed field texts.
     */
    private void showHeight(double cm) {
        heightCmLayout.setVisibility(View.VISIBLE);
        heightInLayout.setVisibility(View.GONE);
        if (heightUnit == 3) {
            heightCmLayout.setVisibility(View.GONE);
            heightInLayout.setVisibility(View.VISIBLE);
            Pair<Integer, Double> ft_in = UnitConverter.splitFeetInches(UnitConverter.convertFromUnit(cm, heightUnit));
            int ft = ft_in.first;
            double in = ft_in.second;
            String ftText = String.valueOf(ft) + " " + getString(R.string.rp_ft);
            String inText = String.valueOf(in) + " " + getString(R.string.rp_in);
            lastHeightText = ftText + inText;
            ftInput.setText(ftText);
            inInput.setText(inText);
        } else {
            String cmText = UnitConverter.formatDecimal(1, UnitConverter.convertFromUnit(cm, heightUnit)) + " " + getString(R.string.rp_cm);
            heightCmInput.setText(cmText);
            lastHeightText = cmText;
        }
    }

    private double getWeight() {
        String text = weightInput.getText().toString().trim();
        return parseWeight(text);
    }

    /**
     * Strips either unit label, treats "" and "." as 0, and converts from the current weightUnit
     * to lb, the stored unit. Unparsable text yields 0.
     */
    private double parseWeight(String text) {
        double lb = 0;
        try {
            // Both labels are removed, so text carrying either unit label parses, whichever unit
            // is selected.
            text = text.replace(getString(R.string.rp_kg), "").replace(getString(R.string.rp_lb), "").trim();
            if (text.equals("") || text.equals(".")) {
                text = "0";
            }
            double weight = Double.parseDouble(text);
            lb = UnitConverter.convertToWeightUnit(weight, weightUnit);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return lb;
    }

    // uses the stored value while the text is still the one last set by a unit switch
    private double getCurrentWeight() {
        String currentWeightText = weightInput.getText().toString().trim();
        // Any edit makes the texts differ, and the typed text is then parsed with the current
        // weightUnit.
        return lastWeightText.compareTo(currentWeightText) == 0 ? UnitConverter.convertToWeightUnit(weight, weightUnit) : parseWeight(currentWeightText);
    }

    private String unitLabel(int unit) {
        // Only 0 maps to lb. Every other code gets the kg label.
        return getString(unit == 0 ? R.string.rp_lb : R.string.rp_kg);
    }

    private void refreshUnitViews() {
        // Hiding the keyboard and clearing focus from all four inputs fires the blur listeners of
        // a focused field, which restore its unit label.
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(weightInput.getWindowToken(), 0);
        ftInput.clearFocus();
        inInput.clearFocus();
        heightCmInput.clearFocus();
        weightInput.clearFocus();
        // The selected unit gets white text and the "on" background, and the other gets grey text
        // and the plain background. A weightUnit other than 0 or 1 leaves both as they were.
        switch (weightUnit) {
            case 0:
                weightLbText.setTextColor(Color.parseColor("#FFFFFF"));
                weightLbText.setBackgroundResource(R.drawable.rp_bg_unit_on);
                weightKgText.setTextColor(Color.parseColor("#979797"));
                weightKgText.setBackgroundResource(R.drawable.rp_bg_unit);
                break;
            case 1:
                weightKgText.setTextColor(Color.parseColor("#FFFFFF"));
                weightKgText.setBackgroundResource(R.drawable.rp_bg_unit_on);
                weightLbText.setTextColor(Color.parseColor("#979797"));
                weightLbText.setBackgroundResource(R.drawable.rp_bg_unit);
                break;
        }
        switch (heightUnit) {
            case 0:
            case 2:
                heightCmUnitText.setTextColor(Color.parseColor("#FFFFFF"));
                heightCmUnitText.setBackgroundResource(R.drawable.rp_bg_unit_on);
                heightInUnitText.setTextColor(Color.parseColor("#979797"));
                heightInUnitText.setBackgroundResource(R.drawable.rp_bg_unit);
                break;
            case 1:
            case 3:
                heightInUnitText.setTextColor(Color.parseColor("#FFFFFF"));
                heightInUnitText.setBackgroundResource(R.drawable.rp_bg_unit_on);
                heightCmUnitText.setTextColor(Color.parseColor("#979797"));
                heightCmUnitText.setBackgroundResource(R.drawable.rp_bg_unit);
                break;
        }
    }

    private double getHeightCm() {
        double cm = 0;
        try {
            // In ft and in mode the blank or "." parts count as 0. For example, "5 ft" and "7.5
            // in" give 7.5 + 5 × 12 = 67.5 before convertToUnit.
            if (heightUnit == 3) {
                String ftText = ftInput.getText().toString().trim();
                ftText = ftText.replace(getString(R.string.rp_ft), "").trim();
                if (ftText.equals("") || ftText.equals(".")) {
                    ftText = "0";
                }
                // A fractional feet value such as "5.5" throws here. The catch leaves cm at 0, so
                // convertToUnit runs on 0.
                int ft = Integer.parseInt(ftText);

                String inText = inInput.getText().toString().trim();
                inText = inText.replace(getString(R.string.rp_in), "").trim();
                if (inText.equals("") || inText.equals(".")) {
                    inText = "0";
                }
                double inc = Double.parseDouble(inText);
                // total height in inches
                cm = inc + ft * 12;
            } else {
                String text = heightCmInput.getText().toString().trim();
                text = text.replace(getString(R.string.rp_cm), "").trim();
                if (text.equals("") || text.equals(".")) {
                    text = "0";
                }
                double value = Double.parseDouble(text);
                cm = value;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return UnitConverter.convertToUnit(cm, heightUnit);
    }

    // uses the stored value while the text is still the one last shown by showHeight
    private double getCurrentHeightCm() {
        String currentHeightText;
        if (heightUnit == 3) {
            currentHeightText = ftInput.getText().toString().trim() + inInput.getText().toString().trim();
        } else {
            currentHeightText = heightCmInput.getText().toString().trim();
        }
        // If the field still shows what showHeight last wrote, the stored heightCm is reused.
        // Otherwise the current fields are parsed again.
        return lastHeightText.compareTo(currentHeightText) == 0 ? UnitConverter.convertToUnit(heightCm, heightUnit) : getHeightCm();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (listener != null)
            listener.onCancelled();
    }
}
