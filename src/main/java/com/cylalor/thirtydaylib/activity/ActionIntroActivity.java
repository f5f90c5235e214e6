/*
 * Shows the exercise list for one day before it is started and decides where the start button goes
 * next. initData reads the list passed in the intent: an empty list means the day is already done,
 * so progress is saved and a finished screen is shown; otherwise the list rows are bound from the
 * shared action map. The start button may show a promotion first, then opens DoActionsActivity
 * with the same list, guarded so it launches once. Back, the up button and the finished button all
 * return to DayActivity with a slide-out animation.
 */
package com.cylalor.thirtydaylib.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ad.promote.PromoteManager;
import com.cc.promote.a.PromoteCallback;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.cylalor.thirtydaylib.R;
import com.cylalor.thirtydaylib.ThirtyDayManager;
import com.cylalor.thirtydaylib.base.BaseActivity;
import com.cylalor.thirtydaylib.common.DebouncedClickListener;
import com.cylalor.thirtydaylib.adapter.BaseListAdapter;
import com.cylalor.thirtydaylib.adapter.ViewHolder;
import com.cylalor.thirtydaylib.model.ActionInfo;
import com.cylalor.thirtydaylib.model.ExerciseAction;
import com.cylalor.thirtydaylib.support.ErrorLogger;
import com.cylalor.thirtydaylib.support.SettingsStore;
import com.cylalor.thirtydaylib.support.ThirtyDayUtils;
import com.cylalor.thirtydaylib.views.LinearLayoutForListView;

import java.util.ArrayList;
import java.util.HashMap;

public class ActionIntroActivity extends BaseActivity{

    /**
     * Intent extra keys; callers must use these names to pass the list, day name and completion
     * flag.
     */
    public static String EXTRA_LIST = "list";
    public static String EXTRA_NAME = "name";
    public static String EXTRA_SHOW_COMPLETE = "show_complete";
    public static String EXTRA_HAS_COMPLETE = "has_complete";


    private LinearLayout resetDayLayout;
    private ScrollView scrollView;
    private Button startButton;
    private TextView introduceView;
    private ImageView restImage;
    private TextView titleView;
    private TextView startButtonText;

    /**
     * Replaced in initData by the intent's list; the adapter and the start button both read it
     * afterwards.
     */
    private ArrayList<ExerciseAction> actionList = new ArrayList<>();
    /**
     * Maps an action id to its shown name and unit; every actionId in the list must have an entry,
     * since rows read fields from the lookup result directly.
     */
    private HashMap<Integer, ActionInfo> actionInfoMap = new HashMap<>();
    private BaseListAdapter<ExerciseAction> adapter;
    private LinearLayoutForListView actionListView;
    private final int requestCode = 100; // 请求码
    /**
     * Set on the first launch so the ad-closed callback and a direct start cannot open the
     * exercise screen twice.
     */
    private boolean isLaunching = false;
    public boolean isDestroyed = false;

    private InterstitialAd interstitialAd = null;
    private AdListener adListener = null;
    private boolean isDayCompleted;

    @Override
    public int getLayoutId() {
        return R.layout.td_activity_action_intro;
    }

    @Override
    public void initViews() {
        introduceView = findViewById(R.id.tv_action_introduce);
        titleView = findViewById(R.id.tv_title);
        actionListView = findViewById(R.id.ly_actionlist);
        resetDayLayout = findViewById(R.id.tv_reset_day);
        scrollView = findViewById(R.id.scroll);
        startButton = findViewById(R.id.btn_start);
        restImage = findViewById(R.id.iv_rest);
        startButtonText = findViewById(R.id.tv_btn_start);

    }

    @Override
    public void initData() {
        Glide.with(this).load(R.drawable.td_ic_rest).into(restImage);

        int currentDay = ThirtyDayUtils.getDayPos(this);
        // The stored day is the last one saved for the current day key, -1 when none is stored, so
        // with nothing saved no day counts as done; for example current day 4 with stored 5 gives
        // true.
        int lastDay = SettingsStore.getInt(this, ThirtyDayUtils.currentDayKey(this), -1);
        if(currentDay <= lastDay) {
            isDayCompleted = true;
        }else {
            isDayCompleted =false;
        }
        // When the extra is missing the list stays null and the whole setup below, button listener
        // included, is skipped.
        actionList = (ArrayList<ExerciseAction>) getIntent().getSerializableExtra(EXTRA_LIST);
        actionInfoMap = ThirtyDayManager.getInstance(getApplicationContext()).getActionMap();

        if (actionList != null) {
            // An empty list marks the day as finished: progress is recorded, everything is
            // unlocked, and the category and level positions are saved before the finished layout
            // replaces the list.
            if (actionList.size() == 0) {
                //如果天数已经完成
                ThirtyDayUtils.recordProgress(this);
                ThirtyDayManager.unlockAll();
                SettingsStore.putInt(this, "tag_category_last_pos", ThirtyDayUtils.getCategoryPos(this));
                SettingsStore.putInt(this, "tag_level_last_pos", ThirtyDayUtils.getLevelPos(this));
                scrollView.setVisibility(View.GONE);
                resetDayLayout.setVisibility(View.VISIBLE);
                startButtonText.setText(getString(R.string.td_finished));

            }else if(actionList.size() != 0){
                scrollView.setVisibility(View.VISIBLE);
                resetDayLayout.setVisibility(View.GONE);
                startButtonText.setText(getString(R.string.td_start));

            }
            // Runs for both branches, so an empty list still gets an adapter with no rows.
            setupAdapter();
            startButton.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                        ErrorLogger.logEvent(ActionIntroActivity.this,"Intro页面", "点击start", "");
                        // Re-reads the list size at click time rather than using the branch taken
                        // above.
                        if (actionList.size() == 0) {
                            backToDay();
                            // Reading the new-user flag consumes it, so a first-time user skips
                            // the promotion here but is past this check on later clicks.
                            if (SettingsStore.consumeNewUserFlag(ActionIntroActivity.this)) {
                            } else if (ThirtyDayManager.getInstance(ActionIntroActivity.this).isEnabled) {
                                PromoteManager.getInstance().tryShow(ActionIntroActivity.this);
                            }
                        } else {
                            // A new user goes straight to the exercises; otherwise, when promotion
                            // is enabled, the exercises start once the ad closes or at once if no
                            // ad could be shown.
                            if (SettingsStore.consumeNewUserFlag(ActionIntroActivity.this)) {
                                startDoActions();
                            } else if (ThirtyDayManager.getInstance(ActionIntroActivity.this).isEnabled) {
                                PromoteManager.getInstance().setCallback(ActionIntroActivity.this, new PromoteCallback() {
                                    @Override
                                    public void onAdLoaded() {
                                    }

                                    @Override
                                    public void onAdFailed() {

                                    }

                                    @Override
                                    public void onAdClosed() {
                                        // The callback is cleared after use so a later ad closing
                                        // does not start the exercises again.
                                        startDoActions();
                                        PromoteManager.getInstance().setCallback(ActionIntroActivity.this, null);
                                    }

                                    @Override
                                    public void onAdClicked() {

                                    }
                                });
                                // tryShow reporting false means no ad is showing and onAdClosed
                                // will never fire, so the start has to happen here.
                                if (!PromoteManager.getInstance().tryShow(ActionIntroActivity.this)) {
                                    startDoActions();
                                }
                            } else {
                                startDoActions();
                            }
                        }
                    }
            });
        }
    }

    private void startDoActions() {
        // Second and later calls return early; the flag is never reset because the activity
        // finishes right after the launch.
        if (isLaunching) {
            return;
        }
        isLaunching = true;
        Intent intent = new Intent(this, DoActionsActivity.class);
        // The same list is passed on, together with the show-complete flag copied from this
        // screen's own intent, defaulting to false.
        intent.putExtra(DoActionsActivity.listKey, actionList);
        intent.putExtra(DoActionsActivity.showCompleteKey, getIntent().getBooleanExtra(EXTRA_SHOW_COMPLETE, false));
        startActivity(intent);
        finish();
    }

    private void setupAdapter() {
        adapter = new BaseListAdapter<ExerciseAction>(this, actionList, R.layout.td_item_action_intro_list) {
            @Override
            public void bindView(ViewHolder viewHolder, ExerciseAction model, int position) {
                if (model != null) {
                    TextView name = viewHolder.findView(R.id.tv_action_name);
                    TextView num = viewHolder.findView(R.id.tv_action_num);

                    ThirtyDayUtils.setTextOrEmpty(name, actionInfoMap.get(model.actionId).name);
                    // Adds " s" only when the action's unit is exactly "s", so count 30 shows "30
                    // s" for a timed action and "30" otherwise.
                    ThirtyDayUtils.setTextOrEmpty(num, model.count +(TextUtils.equals("s",actionInfoMap.get(model.actionId).unit) ?  " s" : ""));
                }
            }
        };
        actionListView.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                backToDay();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 301 under this screen's request code is passed up to the caller, which
        // then also gets 301 as this screen closes.
        if (requestCode == this.requestCode && resultCode == 301) {
            setResult(301);
            finish();
        }
    }

    @Override
    public void initListeners() {
        String nameStr = getIntent().getStringExtra(EXTRA_NAME);
        int nameInt = 0;
        // A digits-only name is read as a 1-based day number and made 0-based, so "3" gives index
        // 2; any other name keeps index 0.
        if (TextUtils.isDigitsOnly(nameStr)) {
            nameInt = Integer.parseInt(nameStr) - 1;
        }
        String title = ThirtyDayUtils.getDayTitle(this, nameInt);
        titleView.setText(title);
        // Sets the action bar title to the same day title and shows its up arrow, which
        // onOptionsItemSelected turns into backToDay.
        getSupportActionBar().setTitle(title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onDestroy() {
        // Public so other code holding this activity can check whether it is gone.
        isDestroyed = true;
        actionListView = null;
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Back is taken over to open DayActivity instead of simply closing, and returning true
        // stops the default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backToDay();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    private void backToDay() {
        Intent backIntent = new Intent(this, DayActivity.class);
        startActivity(backIntent);
        // Must run right after startActivity to replace the default transition with a slide to the
        // right.
        overridePendingTransition(R.anim.td_slide_in_left, R.anim.td_slide_out_right);
        finish();
    }
}
