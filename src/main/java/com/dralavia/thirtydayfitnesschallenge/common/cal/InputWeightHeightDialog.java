/*
 * Collects a body weight and height in a dialog and hands them to an OnInputListener. onCreateView
 * binds the views, then setupViews loads the saved units and last height from AppPreferences,
 * fills the fields and installs the listeners. Unfocused fields show a number plus a unit label.
 * Touching a field strips the label for editing, and losing focus puts it back. Unit toggles read
 * the value in the old unit, save the new unit and then redraw, because updateUnitHighlights
 * reloads both units from preferences. Next range checks both values and passes them on; Cancel,
 * or cancelling the dialog, reports onCancelled.
 */
package com.dralavia.thirtydayfitnesschallenge.common.cal;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.util.Pair;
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

import com.dralavia.thirtydayfitnesschallenge.R;
import com.dralavia.thirtydayfitnesschallenge.utils.AppPreferences;
import com.cylalor.thirtydaylib.support.ErrorLogger;
import com.cylalor.thirtydaylib.support.UnitConverter;

public class InputWeightHeightDialog extends DialogFragment {
	/**
	 * Host set in onAttach and used for preferences, system services, toasts and logging, so every
	 * listener needs the fragment attached.
	 */
	private Activity activity;
	// 0 and 2 are centimetre-style units, 1 and 3 inch-style units
	private int heightUnit = 3;
	private Button cancelButton;
	private Button nextButton;
	private EditText weightInput;
	private double currentWeight;

	// 0 = lb, 1 = kg
	private int weightUnit = 0;
	private RelativeLayout kgUnitLayout;
	private TextView kgUnitText;
	private RelativeLayout lbUnitLayout;
	private TextView lbUnitText;

	private LinearLayout heightCmLayout;
	private EditText heightCmInput;
	private LinearLayout heightInLayout;
	private EditText feetInput;
	private EditText inchesInput;
	private RelativeLayout cmUnitLayout;
	private TextView cmUnitText;
	private RelativeLayout inUnitLayout;
	private TextView inUnitText;

	/**
	 * Receives the result; each call site checks it for null, so with no listener the dialog just
	 * closes.
	 */
	private OnInputListener listener;

	public void setListener(OnInputListener listener) {
		this.listener = listener;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View dialogView = inflater.inflate(R.layout.dialog_input_weight_height, null);
		// bindViews must run first, since setupViews and the listeners dereference every bound
		// field.
		bindViews(dialogView);
		prepare();
		setupViews();
		getDialog().getWindow().setBackgroundDrawableResource(R.drawable.abc_dialog_material_background_light);
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		return dialogView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.v7_alert_dialog_theme);
	}

	private void bindViews(View dialogView) {
		cancelButton = (Button) dialogView.findViewById(R.id.btn_cancel);
		nextButton = (Button) dialogView.findViewById(R.id.btn_next);
		weightInput = (EditText) dialogView.findViewById(R.id.weight);
		kgUnitLayout = (RelativeLayout) dialogView.findViewById(R.id.weight_unit_kg_layout);
		kgUnitText = (TextView) dialogView.findViewById(R.id.weight_unit_kg);
		lbUnitLayout = (RelativeLayout) dialogView.findViewById(R.id.weight_unit_lb_layout);
		lbUnitText = (TextView) dialogView.findViewById(R.id.weight_unit_lb);
		heightCmLayout = (LinearLayout) dialogView.findViewById(R.id.height_cm_layout);
		heightCmInput = (EditText) dialogView.findViewById(R.id.height);
		heightInLayout = (LinearLayout) dialogView.findViewById(R.id.height_in_layout);
		feetInput = (EditText) dialogView.findViewById(R.id.ft);
		inchesInput = (EditText) dialogView.findViewById(R.id.in);
		cmUnitLayout = (RelativeLayout) dialogView.findViewById(R.id.height_unit_cm_layout);
		cmUnitText = (TextView) dialogView.findViewById(R.id.height_unit_cm);
		inUnitLayout = (RelativeLayout) dialogView.findViewById(R.id.height_unit_in_layout);
		inUnitText = (TextView) dialogView.findViewById(R.id.height_unit_in);
	}

	private void prepare() {
	}

	private void setupViews() {
		weightUnit = AppPreferences.getWeightUnit(activity);
		double displayWeight = UnitConverter.convertFromWeightUnit(currentWeight, weightUnit);
		weightInput.setText(UnitConverter.formatDecimal(2, displayWeight) + " " + getUnitLabel(weightUnit));

		heightUnit = AppPreferences.getHeightUnit(activity);
		double currentHeight = AppPreferences.getLastInputHeight(activity);
		updateHeightDisplay(currentHeight);

		// Switches the field to a bare number for editing: a weight of 0 empties it, otherwise the
		// value is re-shown without a label. Returning false lets the EditText still handle the
		// touch itself.
		weightInput.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				weightInput.requestFocus();

				double weightInTargetUnit = readWeight();
				if (weightInTargetUnit == 0) {
					weightInput.setText("");

				} else {
					String inputText = UnitConverter.formatDecimal(2, UnitConverter.convertFromWeightUnit(weightInTargetUnit, weightUnit));
					weightInput.setText(inputText);
				}

				InputMethodManager inputMethodManager = (InputMethodManager) activity
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.showSoftInput(weightInput, 0);
				return false;
			}
		});

		// On focus loss the typed number is read in the current unit and shown again with two
		// decimals and the unit label.
		weightInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean b) {
				if (!b) {
					weightInput.setText(UnitConverter.formatDecimal(2, UnitConverter.convertFromWeightUnit(readWeight(), weightUnit))
							+ " "
							+ getUnitLabel(weightUnit));
				}
			}
		});

		kgUnitLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The weight is read before weightUnit changes, because readWeight interprets the
				// text through weightUnit. The unit is saved before updateUnitHighlights, which
				// reloads it from preferences. The event is logged even when kg was already
				// selected.
				if (weightUnit != 1) {
					double w = readWeight();
					weightUnit = 1;
					AppPreferences.setWeightUnit(activity, weightUnit);
					weightInput.setText(UnitConverter.formatDecimal(2, UnitConverter.convertFromWeightUnit(w, weightUnit)) + " "
							+ getUnitLabel(weightUnit));
					updateUnitHighlights();
				}

				ErrorLogger.logEvent(activity, "身高体重输入对话框", "切换体重单位", "KG");
			}
		});

		lbUnitLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same order as the kg toggle: read in the old unit, save, rewrite the field, then
				// highlight.
				if (weightUnit != 0) {
					double w = readWeight();
					weightUnit = 0;
					AppPreferences.setWeightUnit(activity, weightUnit);
					weightInput.setText(UnitConverter.formatDecimal(2, UnitConverter.convertFromWeightUnit(w, weightUnit)) + " "
							+ getUnitLabel(weightUnit));
					updateUnitHighlights();
				}

				ErrorLogger.logEvent(activity, "身高体重输入对话框", "切换体重单位", "LB");
			}
		});

		// Replaces the labelled text with the bare height value, or empties the field when it
		// reads as 0.
		heightCmInput.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				heightCmInput.requestFocus();

				double height = readHeight();
				if (height == 0) {
					heightCmInput.setText("");

				} else {
					heightCmInput.setText(String.valueOf(height));
				}
				// Puts the cursor at the end of the rewritten text.
				heightCmInput.setSelection(heightCmInput.getText().toString().length());
				return false;
			}
		});

		heightCmInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean b) {
				if (!b) {
					heightCmInput.setText(UnitConverter.formatDecimal(1, UnitConverter.convertFromUnit(readHeight(), heightUnit)) + " "
							+ getString(R.string.cm));
				}
			}
		});

		feetInput.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				feetInput.requestFocus();
				if (feetInput.getText() != null) {
					String input = feetInput.getText().toString().trim().replace(getString(R.string.ft), "").trim();
					if (!input.equals("") && !input.equals(".")) {
						try {
							// parseInt rejects fractional feet such as "5.5"; the exception is
							// caught and the field keeps its text.
							Integer i = Integer.parseInt(input);
							if (i == 0) {
								feetInput.setText("");

							} else {
								feetInput.setText(String.valueOf(i));
							}
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}
					feetInput.setSelection(feetInput.getText().toString().length());
				}
				return false;
			}
		});

		feetInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean b) {
				if (!b) {
					double height = UnitConverter.convertFromUnit(readHeight(), heightUnit);

					// Only the whole-feet part is shown here; inchesInput keeps its own text until
					// it loses focus.
					int ft = UnitConverter.getFeet(height);
					feetInput.setText(String.valueOf(ft) + " " + getString(R.string.ft));
				}
			}
		});

		inchesInput.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				inchesInput.requestFocus();
				if (inchesInput.getText() != null) {
					String input = inchesInput.getText().toString().trim().replace(getString(R.string.in), "").trim();
					if (!input.equals("") && !input.equals(".")) {
						try {
							// Inches are parsed as a double, unlike feet, so fractional inches are
							// kept.
							Double d = Double.parseDouble(input);
							if (d == 0) {
								inchesInput.setText("");

							} else {
								inchesInput.setText(String.valueOf(d));
							}
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}
					inchesInput.setSelection(inchesInput.getText().toString().length());
				}
				return false;
			}
		});

		inchesInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean b) {
				if (!b) {
					double height = UnitConverter.convertFromUnit(readHeight(), heightUnit);

					double in = UnitConverter.getInches(height);
					inchesInput.setText(String.valueOf(in) + " " + getString(R.string.in));
				}
			}
		});

		cmUnitLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.e("----unit---", "" + heightUnit);
				// The height is read before the unit changes. updateHeightDisplay runs last, so
				// its text replaces whatever the focus-loss listeners wrote when
				// updateUnitHighlights cleared focus.
				if (heightUnit != 0) {
					double h = readHeight();
					heightUnit = 0;
					AppPreferences.setHeightUnit(activity, heightUnit);
					updateUnitHighlights();
					updateHeightDisplay(h);
				}

				ErrorLogger.logEvent(activity, "身高体重输入对话框", "切换身高单位", "CM");
			}
		});

		inUnitLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.e("----unit---", "" + heightUnit);
				// Same sequence as the cm toggle, switching to unit 3, which shows the feet and
				// inches row.
				if (heightUnit != 3) {
					double h = readHeight();
					heightUnit = 3;
					AppPreferences.setHeightUnit(activity, heightUnit);
					updateUnitHighlights();
					updateHeightDisplay(h);
				}

				ErrorLogger.logEvent(activity, "身高体重输入对话框", "切换身高单位", "IN");
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel notifies the listener before dismissing; the listener is not notified a
				// second time.
				if (listener != null) {
					listener.onCancelled();
				}
				ErrorLogger.logEvent(activity, "身高体重输入对话框", "点击CANCEL", "");
				dismissDialog();
			}
		});

		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				double weight = readWeight();
				// Weight is range checked in the converted unit from readWeight: 0 or below, or above
				// 2200, is rejected. Empty or unparseable input reads as 0 and is rejected too.
				if (Double.compare(weight, 0) <= 0 || Double.compare(weight, 2200.0) > 0) {
					Toast.makeText(activity.getApplicationContext(), R.string.weight_invalid, Toast.LENGTH_SHORT).show();
					ErrorLogger.logEvent(activity, "身高体重输入对话框", "点击NEXT", "失败-体重输入不合法");
					return;
				}
				double height = readHeight();

				// Height must be above 0 and at most 300 in the unit readHeight returns; empty or
				// unparseable input gives 0 and is rejected.
				if (Double.compare(height, 0) <= 0 || Double.compare(height, 300.0) > 0) {
					Toast.makeText(activity.getApplicationContext(), R.string.height_invalid, Toast.LENGTH_SHORT).show();
					ErrorLogger.logEvent(activity, "身高体重输入对话框", "点击NEXT", "失败-身高输入不合法");
					return;
				}

				ErrorLogger.logEvent(activity, "身高体重输入对话框", "点击NEXT", "成功");

				// The listener gets the converted values from readWeight and readHeight, not the
				// displayed text.
				if (listener != null) {
					listener.onConfirmed(weight, height);
				}
				dismissDialog();
			}
		});

		updateUnitHighlights();
	}

	/**
	 * Swallows any exception from dismiss(), so a failed dismiss leaves the dialog open instead of
	 * crashing the click handler.
	 */
	private void dismissDialog() {
		try {
			dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Starts from the centimetre layout and switches to feet and inches only for unit 3. Every
	 * other unit value fills heightCmInput with one decimal.
	 */
	private void updateHeightDisplay(double currentHeight) {
		heightCmLayout.setVisibility(View.VISIBLE);
		heightInLayout.setVisibility(View.GONE);

		if (heightUnit == 3) {
			heightCmLayout.setVisibility(View.GONE);
			heightInLayout.setVisibility(View.VISIBLE);
			double height = UnitConverter.convertFromUnit(currentHeight, heightUnit);
			// splitFeetInches provides whole feet and the remaining inches of the converted
			// height.
			Pair<Integer, Double> pair = UnitConverter.splitFeetInches(height);

			int ft = pair.first;
			double in = pair.second;
			feetInput.setText(String.valueOf(ft) + " " + getString(R.string.ft));
			inchesInput.setText(String.valueOf(in) + " " + getString(R.string.in));

		} else {
			heightCmInput.setText(UnitConverter.formatDecimal(1, UnitConverter.convertFromUnit(currentHeight, heightUnit)) + " "
					+ getString(R.string.cm));
		}
	}

	/**
	 * Strips unit labels, maps "" or "." to 0 and parses the rest, then passes it through
	 * convertToWeightUnit. For example, "150.00 lb" becomes 150.0 before conversion.
	 */
	private double readWeight() {
		double weight = 0;
		try {
			// Both labels are stripped whatever the current unit, so text showing either label
			// still parses.
			String input = weightInput.getText().toString().trim().replace(getString(R.string.kg), "").replace(getString(R.string.lb), "").trim();
			if (input.equals("") || input.equals(".")) {
				input = "0";
			}
			weight = Double.parseDouble(input);
			weight = UnitConverter.convertToWeightUnit(weight, weightUnit);

		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return weight;
	}

	private String getUnitLabel(int weightUnit) {
		// Any value other than 0 gets the kg label.
		int unitId = (weightUnit == 0) ? R.string.lb : R.string.kg;
		return getString(unitId);
	}
	/**
	 * onConfirmed only ever receives a weight in (0, 2200] and a height in (0, 300], in the units
	 * readWeight and readHeight return.
	 */
	public interface OnInputListener {
		void onCancelled();

		void onConfirmed(double weight, double height);
	}

	private void updateUnitHighlights() {
		// Hides the keyboard and clears focus on all four inputs. This fires their focus-loss
		// listeners, which put the unit labels back.
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(weightInput.getWindowToken(), 0);

		feetInput.clearFocus();
		inchesInput.clearFocus();
		heightCmInput.clearFocus();
		weightInput.clearFocus();

		// Both units are reloaded from preferences, so callers must save a new unit before calling
		// this.
		heightUnit = AppPreferences.getHeightUnit(activity);
		weightUnit = AppPreferences.getWeightUnit(activity);

		// Values other than 0 and 1 leave both weight labels unchanged.
		switch (weightUnit) {
			case 1:
				kgUnitText.setTextColor(Color.parseColor("#FFFFFF"));
				kgUnitText.setBackgroundResource(R.drawable.bg_unit_on);

				lbUnitText.setTextColor(Color.parseColor("#979797"));
				lbUnitText.setBackgroundResource(R.drawable.bg_unit);
				break;

			case 0:
				lbUnitText.setTextColor(Color.parseColor("#FFFFFF"));
				lbUnitText.setBackgroundResource(R.drawable.bg_unit_on);

				kgUnitText.setTextColor(Color.parseColor("#979797"));
				kgUnitText.setBackgroundResource(R.drawable.bg_unit);
				break;
		}

		// Units 1 and 3 highlight the inch toggle, units 0 and 2 the cm toggle; any other value
		// changes nothing.
		switch (heightUnit) {
			case 3:
			case 1:
				inUnitText.setTextColor(Color.parseColor("#FFFFFF"));
				inUnitText.setBackgroundResource(R.drawable.bg_unit_on);

				cmUnitText.setTextColor(Color.parseColor("#979797"));
				cmUnitText.setBackgroundResource(R.drawable.bg_unit);
				break;

			case 0:
			case 2:
				cmUnitText.setTextColor(Color.parseColor("#FFFFFF"));
				cmUnitText.setBackgroundResource(R.drawable.bg_unit_on);

				inUnitText.setTextColor(Color.parseColor("#979797"));
				inUnitText.setBackgroundResource(R.drawable.bg_unit);
				break;
		}
	}

	/**
	 * Builds the height from the fields that match heightUnit, then passes it through
	 * convertToUnit. Empty or "." fields count as 0.
	 */
	private double readHeight() {
		double height = 0;
		try {
			// Feet and inches are combined. For example, "5 ft" and "7.0 in" give 5 * 12 + 7 = 67
			// before conversion.
			if (heightUnit == 3) {
				String input = feetInput.getText().toString().trim().replace(getString(R.string.ft), "").trim();
				if (input.equals("") || input.equals(".")) {
					input = "0";
				}
				int ft = Integer.parseInt(input);

				input = inchesInput.getText().toString().trim().replace(getString(R.string.in), "").trim();
				if (input.equals("") || input.equals(".")) {
					input = "0";
				}
				double in = Double.parseDouble(input);
				// total height in inches
				height = ft * 12 + in;

			} else {
				String input = heightCmInput.getText().toString().trim().replace(getString(R.string.cm), "").trim();
				if (input.equals("") || input.equals(".")) {
					input = "0";
				}
				height = Double.parseDouble(input);
			}

		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		// The conversion runs outside the try, so a parse failure converts 0.
		height = UnitConverter.convertToUnit(height, heightUnit);
		return height;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		if (listener != null) {
			listener.onCancelled();
		}
	}
}
