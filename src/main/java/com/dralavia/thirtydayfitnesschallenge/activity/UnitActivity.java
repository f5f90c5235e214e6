/*
 * Lets the user choose weight and height units through single-choice dialogs and shows the current
 * choice under each row. Each row click reads the stored unit from AppPreferences to pre-check the
 * dialog, writes the picked unit back, then refreshes the row's label from the stored value.
 * Labels and checked items treat 0 as the first option and any other stored value as the second.
 */
package com.dralavia.thirtydayfitnesschallenge.activity;

import android.content.DialogInterface;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralavia.thirtydayfitnesschallenge.R;
import com.dralavia.thirtydayfitnesschallenge.base.BaseActivity;
import com.dralavia.thirtydayfitnesschallenge.utils.AppPreferences;
import com.dralavia.thirtydayfitnesschallenge.views.AlertDialogHelper;

public class UnitActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout weightUnitLayout;
    private LinearLayout heightUnitLayout;
    private TextView weightUnitText;
    private TextView heightUnitText;

    @Override
    public int getLayoutId() {
        return R.layout.activity_unit;
    }

    @Override
    public void initViews() {
        weightUnitLayout = findViewById(R.id.ly_weight_unit);
        heightUnitLayout = findViewById(R.id.ly_height_unit);
        weightUnitText = findViewById(R.id.tv_weight_unit);
        heightUnitText = findViewById(R.id.tv_height_unit);
    }

    @Override
    public void initData() {
        // Listeners are attached here, after initViews has found the layouts.
        weightUnitLayout.setOnClickListener(this);
        heightUnitLayout.setOnClickListener(this);
        weightUnitText.setText(getWeightUnitLabel());
        heightUnitText.setText(getHeightUnitLabel());
    }

    @Override
    public void initListeners() {
        getSupportActionBar().setTitle(getString(R.string.set_units));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The activity finishes, but the item still goes on to the superclass and its
                // result is returned.
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ly_weight_unit) {
            final String[] unitNames = new String[2];
            unitNames[0] = getString(R.string.lbs).toLowerCase();
            unitNames[1] = getString(R.string.kg_small).toLowerCase();
            // A stored weight unit of 0 checks lbs; every other stored value checks kg.
            int checkedItem = AppPreferences.getWeightUnit(this) == 0 ? 0 : 1;
            new AlertDialogHelper.AlertDialogBuilder(this).setTitle(getString(R.string.weight_unit)).setSingleChoiceItems(
                    unitNames, checkedItem, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only indices 0 and 1 are saved, so the stored weight unit is the
                            // dialog index itself.
                            if (which == 0 || which == 1) {
                                AppPreferences.setWeightUnit(UnitActivity.this, which);
                            }
                            dialog.dismiss();
                            weightUnitText.setText(getWeightUnitLabel());
                        }
                    }).show();
        } else if (v.getId() == R.id.ly_height_unit) {
            final String[] unitNames = new String[2];
            unitNames[0] = getString(R.string.cm).toLowerCase();
            unitNames[1] = getString(R.string.in).toLowerCase();
            // Any nonzero stored height unit checks in, so the value 3 written below maps back to
            // index 1.
            int checkedItem = AppPreferences.getHeightUnit(this) == 0 ? 0 : 1;
            new AlertDialogHelper.AlertDialogBuilder(this).setTitle(getString(R.string.height_unit)).setSingleChoiceItems(
                    unitNames, checkedItem, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Height is not stored as the index: cm saves 0 and in saves 3. For
                            // example, picking in stores 3, and the label then shows in because 3
                            // is not 0.
                            if (which == 0) {
                                AppPreferences.setHeightUnit(UnitActivity.this, which);
                            } else if (which == 1) {
                                AppPreferences.setHeightUnit(UnitActivity.this, 3);
                            }
                            dialog.dismiss();
                            heightUnitText.setText(getHeightUnitLabel());
                        }
                    }).show();
        }
    }

    private String getWeightUnitLabel() {
        // Uses the R.string.kg label here, while the dialog shows kg_small in lower case.
        return AppPreferences.getWeightUnit(this) == 0 ? getString(R.string.lbs) : getString(R.string.kg);
    }

    private String getHeightUnitLabel() {
        return AppPreferences.getHeightUnit(this) == 0 ? getString(R.string.cm).toLowerCase() : getString(R.string.in).toLowerCase();
    }
}
