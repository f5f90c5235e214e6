/*
 * Shows a workout result screen with duration, pause and repetition counts, calories, an editable
 * body weight with a pound/kilogram toggle, a BMI gauge that can be hidden, and a five-level
 * feeling choice. Subclasses supply content, timer, workout numbers and data through abstract
 * hooks. onCreateView fixes the order: bind views, set up timer and weight input, build subclass
 * content, attach listeners, then load and refresh subclass data. The weight is kept internally as
 * the value computeBmi treats as pounds, while the field shows it in the chosen unit, and every
 * change to the field re-runs BMI and calorie updates through a text watcher. Tapping the BMI edit
 * area or either hint opens a weight/height dialog, whose callbacks store the values and chain
 * into a profile dialog whose age enables the calorie line.
 */
package com.zj.ui.resultpage.frag;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zj.ui.resultpage.R;
import com.zj.ui.resultpage.utils.CalorieCalculator;
import com.zj.ui.resultpage.utils.EventLogger;
import com.zj.ui.resultpage.utils.SettingsHelper;
import com.cylalor.thirtydaylib.support.UnitConverter;
import com.zj.ui.resultpage.dialog.InputWeightHeightDialog;
import com.zj.ui.resultpage.dialog.ProfileDialog;
import com.zj.ui.resultpage.view.BMIView;

/**
 * Listens to both dialogs it opens; the same instance is passed to each dialog as its callback
 * target.
 */
public abstract class BaseResultFragment extends Fragment implements InputWeightHeightDialog.WeightHeightListener, ProfileDialog.ProfileSelectionListener {

    private View rootView;
    private EditText weightEdit;
    private RelativeLayout weightUnitKgLayout;
    private TextView weightUnitKg;
    private RelativeLayout weightUnitLbLayout;
    private TextView weightUnitLb;
    private TextView bmiSwitch;
    private LinearLayout bmiViewLayout;
    private BMIView bmiView;
    /**
     * Last BMI from computeBmi; 0 means weight or height is missing.
     */
    private double bmiValue;
    private RadioButton feelLevel0Button;
    private RadioButton feelLevel1Button;
    private RadioButton feelLevel2Button;
    private RadioButton feelLevel3Button;
    private RadioButton feelLevel4Button;
    protected View resultView;
    protected Activity activity;
    /**
     * Unit shown in the weight field: 0 is pounds and any other value is labelled kilograms (see
     * getUnitLabel); only 0 and 1 change the unit button styles.
     */
    protected int unitIndex;
    /**
     * Whether the BMI gauge is enabled; read from and written back to SettingsHelper.
     */
    private boolean bmiVisible = true;
    /**
     * Id of the feeling button checked after the previous click, or -1 when none, so a second
     * click on the same button can uncheck it.
     */
    private int checkedFeelId = -1;
    private View bmiEditLayout;

    private TextView inputHeightHint;
    private TextView inputCaloriesHint;
    /**
     * Unrounded weight in the current unit from the last toggle-button press; paired with
     * lastWeightText so getCurrentWeight can reuse it instead of re-parsing the two-decimal text.
     */
    private double convertedWeight;
    protected TextView tagDuration;
    protected TextView tagPause;
    protected TextView tagRepetitions;

    protected View congratulationsLayout;
    protected View userStatsLayout;

    protected View fitInfoContainer;
    protected View fitInfoLayout;
    protected TextView durationText;
    protected TextView pauseText;
    protected TextView repetitionsText;
    protected TextView caloriesText;

    protected View caloriesLayout;
    protected View workoutInfoLayout;
    protected View bmiLayout;
    protected TextView congratulationsTitle;
    protected TextView congratulationsContent;
    protected View feelLayout;
    protected Button tryAgainButton;
    protected Button shareButton;
    protected Button feedbackButton;
    protected RadioGroup feelLevelGroup;
    protected Button nextButton;
    protected FrameLayout nativeAdLayout;
    protected long durationSeconds = 0;
    protected int repetitionCount = 0;
    protected int pauseCount = 0;
    /**
     * Internal weight, which computeBmi divides down to kilograms; updateBmi refreshes it from the
     * field on every text change. Zero hides calories.
     */
    protected double weight = 0;
    /**
     * Height as computeBmi uses it, in centimeters; values under 0.001 count as missing.
     */
    protected double height = 0;
    /**
     * Only passed through to the input dialog and updated by its callback.
     */
    protected int heightUnit = 0;
    /**
     * Zero means no profile age yet, which keeps calories hidden.
     */
    protected long profileAge = 0;
    protected int profileGender;
    /**
     * Exact text written by the last kg/lb toggle press; starts empty.
     */
    private String lastWeightText = "";
    protected SwitchCompat itemRadio;
    /**
     * Hooks called from onCreateView, refreshStats and updateCalories in the order set there.
     */
    protected abstract void initContent();
    protected abstract void initTimer();
    protected abstract String getEventLabel();
    protected abstract void updateWorkoutStats();
    protected abstract double getCalories();

    /**
     * Subclasses may return another layout, but it must contain every id bindViews looks up, since
     * the bound views are used directly.
     */
    protected int getLayoutId() {
        return R.layout.rp_fragment_result;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stored early; onCreateView sets it again from getActivity().
        this.activity = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        activity = getActivity();
        // Inflated with no parent, so the root does not get layout params from a container.
        rootView = inflater.inflate(getLayoutId(), null);
        // Views must be bound before setupViews uses them; setupWeightInput runs before loadData,
        // so it formats whatever weight and unitIndex hold at that moment. refreshWorkoutData runs
        // here and again on every onResume.
        bindViews(rootView);
        setupViews();
        initContent();
        bindListeners();
        loadData();
        refreshWorkoutData();
        return rootView;
    }

    protected void bindViews(View rootView) {
        fitInfoLayout = rootView.findViewById(R.id.fit_info_layout);
        durationText = (TextView) rootView.findViewById(R.id.tv_duration);
        pauseText = (TextView) rootView.findViewById(R.id.tv_pause);
        repetitionsText = (TextView) rootView.findViewById(R.id.tv_repetitions);
        caloriesText = (TextView) rootView.findViewById(R.id.tv_calories);
        tryAgainButton = (Button) rootView.findViewById(R.id.button_try_it_again);
        weightEdit = (EditText) rootView.findViewById(R.id.weight);
        weightUnitKgLayout = (RelativeLayout) rootView.findViewById(R.id.weight_unit_kg_layout);
        weightUnitKg = (TextView) rootView.findViewById(R.id.weight_unit_kg);
        weightUnitLbLayout = (RelativeLayout) rootView.findViewById(R.id.weight_unit_lb_layout);
        weightUnitLb = (TextView) rootView.findViewById(R.id.weight_unit_lb);
        bmiSwitch = (TextView) rootView.findViewById(R.id.bmi_switch);
        bmiViewLayout = (LinearLayout) rootView.findViewById(R.id.bmi_view_layout);
        // The BMI gauge is created in code and added to its container rather than taken from the
        // layout.
        bmiView = new BMIView(activity);
        bmiViewLayout.addView(bmiView);
        nativeAdLayout = (FrameLayout) rootView.findViewById(R.id.native_ad_layout);
        shareButton = (Button) rootView.findViewById(R.id.button_share);
        feedbackButton = (Button) rootView.findViewById(R.id.button_feedback);
        feelLevelGroup = (RadioGroup) rootView.findViewById(R.id.feel_level);
        feelLevel0Button = (RadioButton) rootView.findViewById(R.id.feel_level0);
        feelLevel1Button = (RadioButton) rootView.findViewById(R.id.feel_level1);
        feelLevel2Button = (RadioButton) rootView.findViewById(R.id.feel_level2);
        feelLevel3Button = (RadioButton) rootView.findViewById(R.id.feel_level3);
        feelLevel4Button = (RadioButton) rootView.findViewById(R.id.feel_level4);
        bmiEditLayout = rootView.findViewById(R.id.bmi_edit);
        inputHeightHint = (TextView) rootView.findViewById(R.id.input_height_hint);
        inputCaloriesHint = (TextView) rootView.findViewById(R.id.input_calories_hint);
        nextButton = (Button) rootView.findViewById(R.id.btn_next);
        congratulationsLayout = rootView.findViewById(R.id.congratulations_layout);
        userStatsLayout = rootView.findViewById(R.id.user_stats_layout);
        caloriesLayout = rootView.findViewById(R.id.calories_layout);
        workoutInfoLayout = rootView.findViewById(R.id.workout_info_layout);
        bmiLayout = rootView.findViewById(R.id.bmi_layout);
        // Same id as fitInfoLayout, so both fields refer to one view.
        fitInfoContainer = rootView.findViewById(R.id.fit_info_layout);
        feelLayout = rootView.findViewById(R.id.feel_layout);
        congratulationsTitle = (TextView) rootView.findViewById(R.id.congratulations_title);
        congratulationsContent = (TextView) rootView.findViewById(R.id.congratulations_content);
        resultView = rootView.findViewById(R.id.result_view);
        tagDuration = (TextView) rootView.findViewById(R.id.tv_tag_duration);
        tagPause = (TextView) rootView.findViewById(R.id.tv_tag_pause);
        tagRepetitions = (TextView) rootView.findViewById(R.id.tv_tag_repetitions);
        itemRadio = (SwitchCompat) rootView.findViewById(R.id.item_radio);
    }

    private void setupViews() {
        // initTimer runs before the weight input is set up and before initContent.
        initTimer();
        setupWeightInput();
    }

    protected void bindListeners() {
        // Fills the stat texts from the counters as they stand before loadData runs.
        refreshStats();
        // Also hides the keyboard and clears the field's focus before highlighting the current
        // unit.
        updateUnitStyle();

        // All three entry points log an event and open the same weight/height dialog.
        bmiEditLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventLogger.logEvent(activity, getEventLabel(), "点击BMI EDIT", "");
                showInputDialog();
            }
        });
        // The hint strings hold HTML, parsed so their markup renders.
        inputHeightHint.setText(Html.fromHtml(activity.getString(R.string.rp_input_height_hint)));
        inputHeightHint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventLogger.logEvent(activity, getEventLabel(), "点击输入身高", "");
                showInputDialog();
            }
        });
        inputCaloriesHint.setText(Html.fromHtml(activity.getString(R.string.rp_input_calories_hint)));
        inputCaloriesHint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventLogger.logEvent(activity, getEventLabel(), "点击获取卡路里", "");
                showInputDialog();
            }
        });
        // One shared listener lets a checked feeling be cleared by clicking it again.
        feelLevel0Button.setOnClickListener(feelClickListener);
        feelLevel1Button.setOnClickListener(feelClickListener);
        feelLevel2Button.setOnClickListener(feelClickListener);
        feelLevel3Button.setOnClickListener(feelClickListener);
        feelLevel4Button.setOnClickListener(feelClickListener);
    }

    private void showInputDialog() {
        // Hides the keyboard, then shows the dialog with the current unit, parsed weight, height
        // unit and height, registering this fragment for the callbacks. An IllegalStateException
        // from show, such as after the activity has saved its state, is printed and the dialog is
        // not shown.
        try {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(weightEdit.getWindowToken(), 0);
            InputWeightHeightDialog inputDialog = new InputWeightHeightDialog();
            inputDialog.setData(unitIndex, getWeight(), heightUnit, height, this);
            inputDialog.show(((AppCompatActivity) activity).getSupportFragmentManager(), "InputWeightHeightDialog");
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public void setupWeightInput() {
        // Written before the watcher is attached, so this first fill does not run BMI or calorie
        // updates.
        showWeight(weight);
        weightEdit.addTextChangedListener(new WeightTextWatcher());
        weightEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On touch the unit label is stripped so the user edits a bare number, converted
                // from the internal weight and rounded to two decimals; a zero weight becomes an
                // empty field. Returning false lets the EditText still handle the touch itself.
                weightEdit.requestFocus();
                double ww = getWeight();
                if (ww == 0) {
                    weightEdit.setText("");
                } else {
                    weightEdit.setText(UnitConverter.formatDecimal(2, UnitConverter.convertFromWeightUnit(ww, unitIndex)));
                }

                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(weightEdit, 0);
                return false;
            }
        });

        weightEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On focus loss the parsed value is rewritten to two decimals followed by the unit
                // label; this setText runs the watcher again.
                if (!hasFocus) {
                    double ww = getWeight();
                    weightEdit.setText(UnitConverter.formatDecimal(2, UnitConverter.convertFromWeightUnit(ww, unitIndex)) + " " + getUnitLabel(unitIndex));
                }
            }
        });
        weightUnitKgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only when switching units. It reads the weight before unitIndex changes, so
                // the old unit parses it, then writes the new text and remembers both text and
                // unrounded value so toggling back does not pile up rounding. The event is logged
                // even if kg was already selected.
                if (unitIndex != 1) {
                    double myWeight = getCurrentWeight();
                    unitIndex = 1;
                    convertedWeight = UnitConverter.convertFromWeightUnit(myWeight, unitIndex);
                    String weightStr = UnitConverter.formatDecimal(2, convertedWeight) + " " + getUnitLabel(unitIndex);
                    weightEdit.setText(weightStr);
                    lastWeightText = weightStr;
                    updateUnitStyle();

                }
                EventLogger.logEvent(activity, getEventLabel(), "体重单位切换", "KG");

            }
        });
        weightUnitLbLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Mirror of the kilogram handler for pounds.
                if (unitIndex != 0) {
                    double myWeight = getCurrentWeight();

                    unitIndex = 0;
                    convertedWeight = UnitConverter.convertFromWeightUnit(myWeight, unitIndex);
                    String weightStr = UnitConverter.formatDecimal(2, convertedWeight) + " " + getUnitLabel(unitIndex);
                    weightEdit.setText(weightStr);
                    lastWeightText = weightStr;
                    updateUnitStyle();

                }
                EventLogger.logEvent(activity, getEventLabel(), "体重单位切换", "LB");

            }
        });

        bmiVisible = SettingsHelper.isBmiVisible(activity);
        // BMI starts shown only if enabled in settings and the BMI is unset (0) or within 15 to
        // 40; for example a BMI of 45 starts hidden even when enabled.
        if (bmiVisible && (bmiValue == 0 || (bmiValue >= 15 && bmiValue <= 40))) {
            showBmi();
        } else {
            hideBmi();
        }

        bmiSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips visibility, logs which way, and persists the new state so it is restored
                // next time.
                if (bmiVisible) {
                    bmiVisible = false;
                    hideBmi();
                    EventLogger.logEvent(activity, getEventLabel(), "点击BMI标题", "隐藏BMI");
                } else {
                    bmiVisible = true;
                    showBmi();
                    EventLogger.logEvent(activity, getEventLabel(), "点击BMI标题", "显示BMI");
                }
                SettingsHelper.setBmiVisible(activity, bmiVisible);
            }
        });
        // Transparent gauge background and unit text, red ruler.
        bmiView.setViewBackGroundColor("#00000000");
        bmiView.setUnitTextColor("#00000000");
        bmiView.setRulerColor("#ffff0000");
        // Computes the first BMI from the field text and sets the edit control from whether a
        // height exists.
        updateBmi();
        updateEditVisibility();
    }

    private void updateEditVisibility() {
        // The edit control appears only once a height is set; before that the input hint is the
        // way in.
        if (hasNoHeight()) {
            bmiEditLayout.setVisibility(View.GONE);
        } else {
            bmiEditLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Takes an internal weight, converts it to the current unit and writes the number and label;
     * after setupWeightInput attaches the watcher, each call re-runs BMI and calories.
     */
    private void showWeight(double ww) {
        double myWeight = UnitConverter.convertFromWeightUnit(ww, unitIndex);
        String weightStr = UnitConverter.formatDecimal(2, myWeight) + " " + getUnitLabel(unitIndex);
        weightEdit.setText(weightStr);
    }

    /**
     * Because the field is rounded to two decimals, this can differ slightly from the weight last
     * written.
     */
    public double getWeight() {
        return parseWeight(weightEdit.getText().toString().trim());
    }

    private double parseWeight(String weight) {
        double ww = 0;
        try {
            // Both unit labels are stripped whatever the current unit. Empty text or a lone "."
            // from partial input reads as 0, other unparseable text is printed and also yields 0,
            // and the number is taken as being in the current unit.
            String text = weight.replace(getString(R.string.rp_kg), "").replace(getString(R.string.rp_lb), "").trim();
            if (text.equals("") || text.equals(".")) {
                text = "0";
            }
            ww = UnitConverter.convertToWeightUnit(Double.parseDouble(text), unitIndex);

        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
        }
        return ww;
    }

    /**
     * Uses the unrounded convertedWeight, turned back to the internal unit, while the field still
     * shows exactly the text the last toggle wrote; any edit since then falls back to parsing the
     * text.
     */
    private double getCurrentWeight() {
        String currentWeight = weightEdit.getText().toString().trim();

        //获取最近的值
        if (lastWeightText.compareTo(currentWeight) == 0) {
            return UnitConverter.convertToWeightUnit(convertedWeight, unitIndex);
        } else {
            return parseWeight(currentWeight);
        }
    }

    /**
     * Shows the gauge when a height exists and otherwise the input-height hint; the switch offers
     * hide either way.
     */
    private void showBmi() {
        bmiSwitch.setText(activity.getString(R.string.rp_hide));
        if (hasNoHeight()) {
            inputHeightHint.setVisibility(View.VISIBLE);
            bmiViewLayout.setVisibility(View.GONE);
            bmiView.setVisibility(View.GONE);
        } else {
            inputHeightHint.setVisibility(View.GONE);
            bmiViewLayout.setVisibility(View.VISIBLE);
            bmiView.setVisibility(View.VISIBLE);
        }

    }

    private boolean hasNoHeight() {
        // Heights below 0.001, including 0 and negatives, count as missing.
        return Double.compare(getHeight(), 0.001) < 0;
    }

    /**
     * Overridable height source for BMI updates and the missing-height checks;
     * onWeightHeightPicked passes the field itself to computeBmi.
     */
    protected double getHeight() {
        return height;
    }

    /**
     * Hides the gauge and the height hint; the switch then offers show.
     */
    private void hideBmi() {
        bmiViewLayout.setVisibility(View.GONE);
        bmiView.setVisibility(View.GONE);
        bmiSwitch.setText(activity.getString(R.string.rp_show));
        inputHeightHint.setVisibility(View.GONE);
    }

    //单位切换
    private String getUnitLabel(int index) {
        // Index 0 gives the pound label, every other index the kilogram label.
        return activity.getString(index == 0 ? R.string.rp_lb : R.string.rp_kg);
    }

    /**
     * Every text change, typed or set in code, recomputes weight, BMI and calories.
     */
    class WeightTextWatcher implements TextWatcher {
        public WeightTextWatcher() {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {


        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // updateBmi must run first because it refreshes weight, which updateCalories tests for
            // zero.
            updateBmi();
            updateCalories();
        }

        @Override
        public void afterTextChanged(Editable s) {


        }
    }

    private void updateBmi() {
        // Stores the parsed field value so later calorie and dialog code see the same weight.
        weight = getWeight();
        computeBmi(weight, getHeight());
    }

    private void computeBmi(double weight, double height) {
        // A non-positive weight or height resets BMI to 0 and returns without touching visibility.
        if (weight <= 0 || height <= 0) {
            bmiValue = 0;
            bmiView.setBMIValue(bmiValue);
            return;
        }
        // Divides pounds down to kilograms and centimeters to meters; for example 154.32 and 175
        // give about 70 kg / (1.75 × 1.75) ≈ 22.86.
        double kgWeight = weight / 2.2046226218488;
        double meter = height / 100;
        if (meter != 0) {
            bmiValue = kgWeight / (meter * meter);

            bmiView.setBMIValue(bmiValue);
        }
        // Visibility is refreshed only while BMI is enabled, so a newly entered height swaps the
        // hint for the gauge.
        if (bmiVisible) {
            showBmi();
        }
    }

    private final View.OnClickListener feelClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // A click on an already checked radio button leaves it checked, so a match with the
            // previous id means the same button was clicked twice; the group is cleared and
            // checkedFeelId becomes -1.
            if (checkedFeelId == feelLevelGroup.getCheckedRadioButtonId()) {
                feelLevelGroup.clearCheck();
            }
            checkedFeelId = feelLevelGroup.getCheckedRadioButtonId();
        }
    };

    private void updateUnitStyle() {
        // Clearing focus makes a focused field rewrite its text with the label. Then unit 1 or 0
        // styles its own button white on the active background and the other grey; other values
        // leave the styles as they are.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(weightEdit.getWindowToken(), 0);
        weightEdit.clearFocus();

        switch (unitIndex) {
            case 1:
                weightUnitKg.setTextColor(Color.parseColor("#FFFFFF"));
                weightUnitKg.setBackgroundResource(R.drawable.rp_bg_unit_on);
                weightUnitLb.setTextColor(Color.parseColor("#979797"));
                weightUnitLb.setBackgroundResource(R.drawable.rp_bg_unit);
                break;

            case 0:
                weightUnitLb.setTextColor(Color.parseColor("#FFFFFF"));
                weightUnitLb.setBackgroundResource(R.drawable.rp_bg_unit_on);
                weightUnitKg.setTextColor(Color.parseColor("#979797"));
                weightUnitKg.setBackgroundResource(R.drawable.rp_bg_unit);
                break;

            default:
                break;
        }
    }

    //时长
    private void refreshStats() {
        // Counters are shown as plain integers.
        repetitionsText.setText(String.valueOf(repetitionCount));
        pauseText.setText(String.valueOf(pauseCount));
        updateDuration();
        updateCalories();
        updateWorkoutStats();
    }

    private void updateDuration() {
        // Formats seconds as zero-padded minutes and seconds, with minutes not capped; for example
        // 125 gives 02:05 and 3725 gives 62:05.
        long minute = durationSeconds / 60;
        long second = durationSeconds % 60;

        durationText.setText(String.format("%02d", minute) + ":" + String.format("%02d", second));
    }

    protected void updateCalories() {
        // Calories need both a profile age and a weight; otherwise the hint asking for input shows
        // instead.
        if (profileAge == 0 || weight == 0) {
            caloriesText.setVisibility(View.GONE);
            inputCaloriesHint.setVisibility(View.VISIBLE);
        } else {
            inputCaloriesHint.setVisibility(View.GONE);
            caloriesText.setVisibility(View.VISIBLE);
            // getCalories comes from the subclass, CalorieCalculator derives the kcal figure, and
            // both numbers fill the HTML format string.
            double calories = getCalories();
            double kcal = CalorieCalculator.calculate(calories);
            caloriesText.setText(Html.fromHtml(activity.getString(R.string.rp_calories_burned, kcal, calories)));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Subclass data is refreshed on every resume, besides the call in onCreateView.
        refreshWorkoutData();
    }

    protected abstract void loadData();

    protected abstract void refreshWorkoutData();

    protected int feelIndexFromId(int id) {
        // Maps the five feeling button ids to 0–4; any other id, including -1 from an empty group,
        // gives -1.
        return id == R.id.feel_level0 ? 0 : id == R.id.feel_level1 ? 1 : id == R.id.feel_level2 ? 2 : id == R.id.feel_level3 ? 3 : id == R.id.feel_level4 ? 4 : -1;
    }


    @Override
    public void onWeightHeightPicked(double weight, double height) {
        // Clearing the field's focus rewrites it from its old text, which resets this.weight, so
        // it comes before the picked values are taken.
        updateUnitStyle();
        // Only positive values replace the stored ones, so a value left blank in the dialog keeps
        // the old one.
        if (Double.compare(weight, 0) > 0) {
            this.weight = weight;
        }
        if (Double.compare(height, 0) > 0) {
            this.height = height;
        }
        // Writing the field runs the watcher; computeBmi then uses the picked height, the profile
        // dialog opens, and the edit control appears if a height is now set.
        showWeight(this.weight);
        computeBmi(this.weight, this.height);

        showProfileDialog();
        updateEditVisibility();
    }

    @Override
    public void onCancelled() {
    }

    @Override
    public void onWeightUnitChanged(int position) {
        // Same conversion as the toggle buttons but from the parsed two-decimal text, without
        // updating lastWeightText; positions other than 0 and 1 are ignored.
        if (unitIndex == position) {
            return;
        }
        if (position == 1) {
            double currentWeight = getWeight();
            unitIndex = 1;
            weightEdit.setText(UnitConverter.formatDecimal(2, UnitConverter.convertFromWeightUnit(currentWeight, unitIndex)) + " " + getUnitLabel(unitIndex));
            updateUnitStyle();
        } else if (position == 0) {
            double currentWeight = getWeight();
            unitIndex = 0;
            weightEdit.setText(UnitConverter.formatDecimal(2, UnitConverter.convertFromWeightUnit(currentWeight, unitIndex)) + " " + getUnitLabel(unitIndex));
            updateUnitStyle();
        }
    }

    @Override
    public void onHeightUnitChanged(int position) {
        // Kept only to pass into the next input dialog.
        this.heightUnit = position;
    }

    @Override
    public void onProfileSelected(int profileGender, long profileAge) {
        // A new age can enable the calorie line, so it is recomputed at once.
        this.profileGender = profileGender;
        this.profileAge = profileAge;
        updateCalories();
    }

    @Override
    public void onPrevious() {
        showInputDialog();
    }

    @Override
    public void onDeclined() {
        updateCalories();
    }

    /**
     * For subclasses whose workouts have no pauses.
     */
    protected void hidePauseViews() {
        pauseText.setVisibility(View.GONE);
        tagPause.setVisibility(View.GONE);
    }

    /**
     * For subclasses whose workouts have no repetitions.
     */
    protected void hideRepetitionViews() {
        repetitionsText.setVisibility(View.GONE);
        tagRepetitions.setVisibility(View.GONE);
    }

    private void showProfileDialog() {
        // Opens the profile dialog with the current gender and age after hiding the keyboard; an
        // IllegalStateException from show is printed and the dialog is not shown.
        try {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(weightEdit.getWindowToken(), 0);
            ProfileDialog profileDialog = new ProfileDialog();
            profileDialog.setProfile(profileGender, profileAge, this);
            profileDialog.show(((AppCompatActivity) activity).getSupportFragmentManager(), "ProfileDialog");
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

}
