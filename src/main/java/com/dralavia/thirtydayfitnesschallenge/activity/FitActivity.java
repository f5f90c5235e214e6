/*
 * Shows a two-row settings list, for gender and date of birth, backed by SettingsStore, and lets
 * each row be edited in a dialog. loadItems rebuilds the shared items list from the stored values.
 * The adapter holds that same list, so every edit writes the store, calls loadItems, then calls
 * notifyDataSetChanged to redraw. Rows are matched to their editor by the string resource id
 * stored as each item's title id, not by list position. Back and the up button both just finish the
 * activity.
 */
package com.dralavia.thirtydayfitnesschallenge.activity;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dralavia.thirtydayfitnesschallenge.R;
import com.dralavia.thirtydayfitnesschallenge.adapter.SettingListAdapter;
import com.dralavia.thirtydayfitnesschallenge.base.BaseActivity;
import com.dralavia.thirtydayfitnesschallenge.model.SettingItem;
import com.dralavia.thirtydayfitnesschallenge.views.AlertDialogHelper;
import com.dralavia.thirtydayfitnesschallenge.views.SMDatePickerDialog;
import com.cylalor.thirtydaylib.support.SettingsStore;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class FitActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Shared with the adapter. It is cleared and refilled in place rather than replaced, so the
     * adapter keeps seeing the current rows.
     */
    private ArrayList<SettingItem> items = new ArrayList<>();
    private ListView settingList;
    private SettingListAdapter adapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_google_fit;
    }

    @Override
    public void initViews() {
        settingList = findViewById(R.id.setting_list);
    }

    @Override
    public void initData() {
        // Items must be filled before the adapter is created so the first draw already shows both
        // rows.
        loadItems();
        adapter = new SettingListAdapter(this, items);
        settingList.setAdapter(adapter);
        settingList.setOnItemClickListener(this);
    }

    private void loadItems() {
        // Clearing first keeps repeated calls from appending duplicate rows.
        items.clear();
        SettingItem genderSetting = new SettingItem();
        genderSetting.setType(0);
        genderSetting.setTitleId(R.string.gender);
        genderSetting.setTitle(this.getString(R.string.gender));
        // A stored 1, or no value at all (default 1), shows male. Any other value shows female,
        // which matches the dialog, where index 1 is male.
        genderSetting.setSummary(this.getString(SettingsStore.getIntCompat(this, "user_gender", 1) == 1 ? R.string.male : R.string.female));
        items.add(genderSetting);

        SettingItem dobSetting = new SettingItem();
        dobSetting.setType(0);
        dobSetting.setTitleId(R.string.date_of_birth);
        dobSetting.setTitle(this.getString(R.string.date_of_birth));
        // With nothing saved, the default 0 is still formatted, so the row always shows some date
        // rather than staying blank. The value is the raw millis of the day's local midnight.
        long dobTimestamp = SettingsStore.getLong(this, "user_birth_date", 0L);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        dobSetting.setSummary(simpleDateFormat.format(new Date(dobTimestamp)));
        items.add(dobSetting);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Guards against positions past the data rows, such as a header or footer of the ListView.
        if (position < items.size()) {
            SettingItem item = items.get(position);
            int key = item.getTitleId();
            if (key == R.string.gender) {
                AlertDialogHelper.AlertDialogBuilder alertDialogBuilder = new AlertDialogHelper.AlertDialogBuilder(FitActivity.this);
                // Stored with the result page's codes: 1 for male (index 1), 2 for female (index 0).
                String[] gender = {
                        getString(R.string.female),
                        getString(R.string.male),
                };
                alertDialogBuilder.setSingleChoiceItems(gender, SettingsStore.getIntCompat(this, "user_gender", 1) == 1 ? 1 : 0,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                SettingsStore.putIntCompat(FitActivity.this, "user_gender", which == 1 ? 1 : 2);
                                loadItems();
                                adapter.notifyDataSetChanged();
                                dialogInterface.dismiss();
                            }
                        });
                alertDialogBuilder.create();
                alertDialogBuilder.show();
            } else if (key == R.string.date_of_birth) {
                try {
                    SMDatePickerDialog smDatePickerDialog = new SMDatePickerDialog();
                    // default birth date: 1990-01-01 00:00:00.000
                    Calendar c = Calendar.getInstance();
                    c.set(Calendar.YEAR, 1990);
                    c.set(Calendar.MONTH, 0);
                    c.set(Calendar.DAY_OF_MONTH, 1);
                    c.set(Calendar.HOUR_OF_DAY, 0);
                    c.set(Calendar.MINUTE, 0);
                    c.set(Calendar.SECOND, 0);
                    c.set(Calendar.MILLISECOND, 0);
                    // Here -1 stands for no saved date. In that case the picker opens on
                    // 1990-01-01; otherwise it opens on the saved value.
                    long dobTimestamp = SettingsStore.getLong(this, "user_birth_date", -1L);
                    smDatePickerDialog.setSelectedDate(dobTimestamp == -1L ? c.getTimeInMillis() : dobTimestamp);
                    smDatePickerDialog.setOnDateSelectedListener(new SMDatePickerDialog.DateSelectListener() {
                        @Override
                        public void onDateSelected(long timestamp) {
                            // The picker's timestamp is stored as given, then the list is rebuilt
                            // so the row shows the new date.
                            SettingsStore.putLong(FitActivity.this, "user_birth_date", timestamp);
                            loadItems();
                            adapter.notifyDataSetChanged();
                        }
                    });
                    smDatePickerDialog.show(getSupportFragmentManager(), "DialogFragment");
                } catch (Exception e) {

                    // Any failure building or showing the picker is only printed, and the row
                    // stays unchanged.
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The page is finished, but the key is still passed to the superclass and its result
            // returned.
            closePage();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void initListeners() {
        getSupportActionBar().setTitle(getString(R.string.setting_fit_health_data));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                closePage();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void closePage() {
        finish();
    }
}
