/*
 * Shows the days of the selected category and level as a grid, marking every day up to the stored
 * current day as completed, and shows the percentage done and the days left. The category and
 * level positions come from settings that LevelActivity writes. The current day is re-read from
 * settings through getCurrentDay, so dayList, currentDay, the adapter and the progress views must
 * be refreshed together after any reset. Tapping a day or the start button stores the chosen
 * index, opens ActionIntroActivity with that day's actions and finishes this screen. Back and home
 * return to LevelActivity.
 */
package com.cylalor.thirtydaylib.activity;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.cylalor.thirtydaylib.R;
import com.cylalor.thirtydaylib.ThirtyDayManager;
import com.cylalor.thirtydaylib.base.BaseActivity;
import com.cylalor.thirtydaylib.common.ConfirmDialog;
import com.cylalor.thirtydaylib.common.ExerciseData;
import com.cylalor.thirtydaylib.adapter.BaseListAdapter;
import com.cylalor.thirtydaylib.adapter.ViewHolder;
import com.cylalor.thirtydaylib.model.LevelData;
import com.cylalor.thirtydaylib.support.ErrorLogger;
import com.cylalor.thirtydaylib.support.SettingsStore;
import com.cylalor.thirtydaylib.support.ThirtyDayUtils;
import com.cylalor.thirtydaylib.support.ToastHelper;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class DayActivity extends BaseActivity {

    /**
     * Replaced by loadDays and by the restart handler. The grid only sees a new list once it is
     * passed to adapter.setItems, so reassigning this field alone leaves the old items on screen.
     */
    private ArrayList<LevelData> dayList = new ArrayList<>();
    private TextView categoryName, daysLeftLabel, daysLeftValue, progressText;
    private GridView gridView;
    private BaseListAdapter<LevelData> adapter;
    private int selectedPos;
    private ProgressBar progressBar;
    private ScrollView scrollView;

    private ConfirmDialog tipDialog;

    private final int maxProgress = 100;
    /**
     * Index of the last finished day, read from settings. A value of -1 means no day is done yet,
     * so day 0 is the next one.
     */
    private int currentDay = -1;

    @Override
    public int getLayoutId() {
        return R.layout.td_activity_level;
    }

    @Override
    public void initViews() {
        categoryName = findViewById(R.id.tv_category_name);
        daysLeftLabel = findViewById(R.id.tv_text_day_left);
        gridView = findViewById(R.id.gridview);
        progressText = findViewById(R.id.tv_progress);
        daysLeftValue = findViewById(R.id.tv_day_left);
        progressBar = findViewById(R.id.progress);
        scrollView = findViewById(R.id.scroll);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The debug flag is cleared right away, so this refresh runs only on the first resume
        // after the flag is set. When the stored day is 29 the refresh is skipped.
        if (ThirtyDayManager.isDebugMode) {
            ThirtyDayManager.isDebugMode = false;

            if(getCurrentDay()!=29){
                loadDays();
                // The adapter only exists after setupGridView has run in initData, so the grid and
                // progress refresh is guarded by this check.
                if (adapter != null) {
                    adapter.setItems(dayList);
                    currentDay = getCurrentDay();
                    updateProgress();
                }
            }

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.td_activity_day_menu, menu);
        return true;
    }

    //加载day数据
    @Override
    public void initData() {
        // A failure in loading is logged and leaves dayList as it was. The null check below also
        // covers a null list coming back from getLevelData.
        try {
            loadDays();
        } catch (Exception exception) {
            ErrorLogger.logError(this, "day页面初始化列表数据", exception, false);
            exception.printStackTrace();
        }
        if(dayList != null) {
            currentDay = getCurrentDay();
            updateProgress();
            setupGridView();

            findViewById(R.id.btn_start).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ErrorLogger.logEvent(DayActivity.this, "day页面", "点击底部start", "");
                    // Start opens the day after the last finished one, clamped to the last index.
                    // For example, with 30 days and currentDay -1 it opens day 0. With currentDay
                    // 29, 30 is not below 30, so it opens day 29.
                    int go2Pos;
                    if (currentDay + 1 < dayList.size()) {
                        go2Pos = currentDay + 1;
                    } else {
                        go2Pos = dayList.size() - 1;
                    }
                    LevelData data = dayList.get(go2Pos);
                    // The chosen day index is saved under "tag_day_pos" before the next screen
                    // starts.
                    SettingsStore.putInt(DayActivity.this, "tag_day_pos", go2Pos);
                    Intent intent = new Intent(DayActivity.this, ActionIntroActivity.class);
                    intent.putExtra(ActionIntroActivity.EXTRA_LIST, data.actions);
                    intent.putExtra(ActionIntroActivity.EXTRA_NAME, data.name);
                    // This is true only when the stored day is one before the last index,
                    // whichever day is opened. For example, with 30 days it is true when the
                    // stored day is 28.
                    intent.putExtra(ActionIntroActivity.EXTRA_SHOW_COMPLETE,
                            getCurrentDay() == dayList.size() - 2);
                    startActivity(intent);
                    finish();
                }
            });

            // The completed flag of the current level, looked up through the stored category and
            // level positions, decides whether the re-complete tip is offered.
            final boolean isComplete = ThirtyDayManager
                    .getInstance(getApplicationContext()).categories
                    .get(ThirtyDayUtils.getCategoryPos(this)).levels
                    .get(ThirtyDayUtils.getLevelPos(this)).completed;

            // The tip is shown 500 ms after setup, and only for a completed level. Any exception
            // while building or showing the dialog is caught and printed.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isComplete) {
                        try {
                            tipDialog = new ConfirmDialog(DayActivity.this,
                                    getString(R.string.td_tip),
                                    getString(R.string.td_tip_recomplete),
                                    getString(R.string.td_no),
                                    getString(R.string.td_yes), true);
                            tipDialog.setCancelableOnTouchOutside(false);
                            tipDialog
                                    .setLeftClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            ErrorLogger.logEvent(DayActivity.this, "day页面", "该难度完成后弹窗-点击NO", "");
                                            tipDialog.dismiss();
                                        }
                                    });
                            tipDialog
                                    .setRightClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            ErrorLogger.logEvent(DayActivity.this, "day页面", "该难度完成后弹窗-点击YES", "");
                                            tipDialog.dismiss();
                                            // YES resets the stored progress and unlocks
                                            // everything. It then reloads the days and refreshes
                                            // the adapter, currentDay and progress, in that order,
                                            // because updateProgress reads both currentDay and
                                            // dayList.size().
                                            ThirtyDayUtils.resetProgress(DayActivity.this);
                                            ThirtyDayManager.unlockAll();
                                            loadDays();
                                            adapter.setItems(dayList);
                                            currentDay = getCurrentDay();
                                            updateProgress();
                                        }
                                    });
                            tipDialog.showDialog();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, 500);

            ThirtyDayUtils.setTextOrEmpty(categoryName,ThirtyDayManager.getInstance(getApplicationContext()).categories.get(ThirtyDayUtils.getCategoryPos(this)).name);

            // About 200 ms after setup, the scroll view is moved to its top.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollView.fullScroll(ScrollView.FOCUS_UP);
                }
            }, 200);
        }
    }

    @Override
    public void initListeners() {
        // The title is the current level's name, looked up with the category and level positions
        // stored in settings.
        getSupportActionBar().setTitle(
                ThirtyDayManager.getInstance(getApplicationContext()).categories
                        .get(ThirtyDayUtils.getCategoryPos(this)).levels
                        .get(ThirtyDayUtils.getLevelPos(this)).name);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Refreshes currentDay from settings first, then loads the level's days from the manager's
     * action-file table indexed by category and level. Days 0 to currentDay are marked completed
     * and the rest are not. For example, currentDay 2 marks days 0, 1 and 2, and -1 marks none.
     */
    private void loadDays(){
        currentDay = getCurrentDay();
        dayList = ThirtyDayManager
                .getInstance(getApplicationContext())
                .getLevelData(
                        ThirtyDayManager
                                .getInstance(getApplicationContext()).actionFiles[ThirtyDayUtils.getCategoryPos(this)][ThirtyDayUtils.getLevelPos(this)]);
        for (int i = 0; i < dayList.size(); i++) {
            LevelData day = dayList.get(i);
            if (i <= currentDay) {
                day.completed = true;
            } else {
                day.completed = false;
            }
        }
    }
    /**
     * Update progress
     */
    private void updateProgress() {
        try {
            // The percentage always uses a fixed 30 days, not dayList.size(). For example,
            // currentDay 4 gives 5 * 100 / 30 = 16.666…, which formats to "16.7". A currentDay of
            // -1 gives 0.0.
            double value = (currentDay + 1) * 100.0 / 30;
            DecimalFormat df = new DecimalFormat("0.0");
            // DecimalFormat follows the default locale, so a decimal comma is swapped for a dot.
            // This lets parseDouble accept the value and keeps the shown text using a dot.
            String valueStr = df.format(value).replace(",",".");
            double finalValue = Double.parseDouble(valueStr);
            // The bar gets the truncated whole percent, for example 16 for "16.7".
            progressBar.setProgress((int) finalValue);
            // For example, 30 days with currentDay 4 leaves 25, and with currentDay -1 leaves 30.
            int dayLeft = dayList.size() - currentDay - 1;
            ThirtyDayUtils.setTextOrEmpty(progressText, valueStr + "%");
            ThirtyDayUtils.setTextOrEmpty(daysLeftValue, "" + dayLeft);
            // The plural label is used only for more than one day left. A value of 0 or 1 uses the
            // singular label.
            if (dayLeft > 1) {
                daysLeftLabel.setText(R.string.td_days_left);
            } else {
                daysLeftLabel.setText(R.string.td_day_left);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.logError(DayActivity.this, "day页面设置progress", e, false);
        }
    }

    /**
     * Setup grid view
     */
    private void setupGridView() {
        // Each cell shows the day name and either the complete icon or the uncomplete layout,
        // chosen by the completed flag that loadDays set.
        adapter = new BaseListAdapter<LevelData>(this, dayList,R.layout.td_item_level_list) {
            @Override
            public void bindView(ViewHolder holder, LevelData obj, int pos) {
                ThirtyDayUtils.setTextOrEmpty(
                        holder.findView(R.id.tv_day_name), obj.name);
                ImageView ivComplete = holder
                        .findView(R.id.iv_complete);
                RelativeLayout lyUncomplete = holder
                        .findView(R.id.ly_uncomplete);
                if (obj.completed) {
                    // complete day
                    ivComplete.setVisibility(View.VISIBLE);
                    lyUncomplete.setVisibility(View.GONE);
                } else {
                    // not complete
                    ivComplete.setVisibility(View.GONE);
                    lyUncomplete.setVisibility(View.VISIBLE);
                }
            }
        };
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                ErrorLogger.logEvent(DayActivity.this, "day页面", "grid点击"+position+"项", "");
                // Unless ExerciseData.debugMode is set, only days up to currentDay + 1 can be
                // opened. For example, with currentDay 2, positions 0 to 3 open and position 4
                // shows the toast.
                if (!ExerciseData.debugMode && position > currentDay + 1) {
                    // Not unlock day
                    ToastHelper.showText(
                            DayActivity.this,
                            getString(R.string.td_toast_complete_pre_days),
                            Toast.LENGTH_LONG);
                }else {
                    selectedPos = position;
                    LevelData day = dayList.get(position);
                    // As with the start button, the index is saved under "tag_day_pos" before
                    // ActionIntroActivity starts and this screen finishes.
                    SettingsStore.putInt(DayActivity.this, "tag_day_pos", position);
                    Intent intent = new Intent(DayActivity.this, ActionIntroActivity.class);
                    intent.putExtra(ActionIntroActivity.EXTRA_LIST, day.actions);
                    intent.putExtra(ActionIntroActivity.EXTRA_NAME, day.name);
                    Log.e("--last day==", getCurrentDay()+"--");
                    intent.putExtra(ActionIntroActivity.EXTRA_SHOW_COMPLETE,
                            getCurrentDay() == dayList.size() - 2);
                    startActivity(intent);
                    finish();
                }

            }
        });

        ThirtyDayUtils.setGridViewHeight(this, gridView, 6);

    }

    /**
     * Opens LevelActivity for the current category, passing the category position as
     * EXTRA_PAGE_NAME; LevelActivity writes it back to settings. This screen then slides out and
     * finishes.
     */
    private void goToLevelList(){
        final Intent intent = new Intent(this, LevelActivity.class);
        intent.putExtra(LevelActivity.EXTRA_PAGE_NAME, ThirtyDayUtils.getCategoryPos(this));
        startActivity(intent);
        overridePendingTransition(R.anim.td_slide_in_left,R.anim.td_slide_out_right);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag;
        // Back always returns to the level list and consumes the key. All other keys go to the
        // superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goToLevelList();
            flag = true;
        } else
            flag = super.onKeyDown(keyCode, event);
        return flag;
    }


    /**
     * The last finished day of the current level, stored under the key built by
     * ThirtyDayUtils.currentDayKey. It is -1 when nothing is stored.
     */
    private int getCurrentDay() {
        return SettingsStore.getInt(this, ThirtyDayUtils.currentDayKey(this),-1);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home check and the restart check are independent, and both still fall through to the
        // superclass call.
        if (item.getItemId() == android.R.id.home) {
            goToLevelList();
        }
        if(item.getItemId()==R.id.action_restart){
            try {
                final ConfirmDialog dialog = new ConfirmDialog(this,
                        getString(R.string.td_tip),
                        getString(R.string.td_tip_restart),
                        getString(R.string.td_no), getString(R.string.td_yes), true);
                dialog.setLeftClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ErrorLogger.logEvent(DayActivity.this, "day页面", "RESTART弹窗按钮-点击NO", "");
                        dialog.dismiss();
                    }
                });
                dialog.setRightClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ErrorLogger.logEvent(DayActivity.this, "day页面", "RESTART弹窗按钮-点击YES-难度："+ThirtyDayUtils.getCategoryPos(DayActivity.this)+"-"+ThirtyDayUtils.getLevelPos(DayActivity.this), "");
                        // After the reset, currentDay and the progress views are recomputed from
                        // settings. dayList is then reloaded straight from the manager, not
                        // through loadDays, and handed to the adapter.
                        ThirtyDayUtils.resetProgress(DayActivity.this);
                        dialog.dismiss();
                        ThirtyDayManager.unlockAll();
                        currentDay = getCurrentDay();
                        updateProgress();
                        dayList = ThirtyDayManager
                                .getInstance(getApplicationContext())
                                .getLevelData(
                                        ThirtyDayManager
                                                .getInstance(getApplicationContext()).actionFiles[ThirtyDayUtils.getCategoryPos(DayActivity.this)][ThirtyDayUtils.getLevelPos(DayActivity.this)]);
                        adapter.setItems(dayList);
                    }
                });
                dialog.showDialog();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return super.onOptionsItemSelected(item);
    }
}
