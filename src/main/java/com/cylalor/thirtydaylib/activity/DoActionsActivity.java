/*
 * Runs a guided workout over a list of ExerciseAction steps taken from the intent. The screen
 * alternates between a rest screen and an action screen: a 10-second ready countdown comes before
 * the first step and a rest screen before each later one. The finish button moves currentIndex
 * forward, and after the last step a record is saved and the manager's actionClass is opened.
 * Click listeners and TimerTask objects running on timer threads share currentIndex, restSeconds,
 * actionSecondsLeft and playState; the tasks post to main-thread Handlers that redraw views and
 * switch phases. For each step the calls go showCurrentStep, startRestPhase, then startActionPhase
 * with showStepContent.
 */
package com.cylalor.thirtydaylib.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ad.promote.PromoteManager;
import com.cc.promote.ads.AdCache;
import com.cc.promote.ads.CachedAd;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.zj.lib.tts.TtsManager;
import com.cylalor.thirtydaylib.R;
import com.cylalor.thirtydaylib.ThirtyDayManager;
import com.cylalor.thirtydaylib.base.BaseActivity;
import com.cylalor.thirtydaylib.common.ConfirmDialog;
import com.cylalor.thirtydaylib.common.DebouncedClickListener;
import com.cylalor.thirtydaylib.common.ExerciseData;
import com.cylalor.thirtydaylib.common.VoiceTextManager;
import com.cylalor.thirtydaylib.adapter.BaseListAdapter;
import com.cylalor.thirtydaylib.adapter.ViewHolder;
import com.cylalor.thirtydaylib.db.WorkoutDao;
import com.cylalor.thirtydaylib.model.ActionInfo;
import com.cylalor.thirtydaylib.model.ExerciseAction;
import com.cylalor.thirtydaylib.model.PlanInfo;
import com.cylalor.thirtydaylib.support.Clock;
import com.cylalor.thirtydaylib.support.ErrorLogger;
import com.cylalor.thirtydaylib.support.LocaleUtil;
import com.cylalor.thirtydaylib.support.SettingsStore;
import com.cylalor.thirtydaylib.support.SoundPlayer;
import com.cylalor.thirtydaylib.support.ThirtyDayUtils;
import com.cylalor.thirtydaylib.support.ads.AdHelper;
import com.cylalor.thirtydaylib.support.ads.AdmobConfig;
import com.cylalor.thirtydaylib.views.CountdownView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Holds the whole workout session in one activity; the three screens are sibling layouts whose
 * visibility is switched, and which one is visible is also what onSaveInstanceState records.
 */
public class DoActionsActivity extends BaseActivity {
    public static String showCompleteKey = "show_complete";
    /**
     * Intent extra key under which the caller must put an ArrayList of ExerciseAction, because
     * initData casts the extra straight to that type.
     */
    public static String listKey = "list";
    /**
     * Page codes written to the saved state: 0 for the rest or ready screen and 1 for the action
     * screen, while the complete screen uses the literal 2.
     */
    private final int restType = 0;
    private final int actionType = 1;
    /**
     * Set in onDestroy; both image handlers check it so that messages already queued by timer
     * threads do not set bitmaps after destruction.
     */
    public boolean destroyed;
    private TextView restTypeText;
    private TextView restTitleText;
    private TextView restStepNameText;
    private Button finishedButton;
    private ListView stepListView;
    private BaseListAdapter<ExerciseAction> stepAdapter;
    private Toolbar toolbar;
    /**
     * Becomes true only when the exit dialog's YES button is pressed; the next onBackPressed then
     * leaves for DayActivity instead of showing the dialog again.
     */
    private boolean exitConfirmed = false;
    /**
     * Ordered steps of the session; currentIndex indexes into it and equals its size only for the
     * moment before the finish button ends the workout.
     */
    private ArrayList<ExerciseAction> actionSteps = new ArrayList<>();
    /**
     * Maps an ExerciseAction's actionId to its ActionInfo, which supplies name, unit ("s" marks a
     * timed step), image folder and the id used for video and introduction arrays.
     */
    private HashMap<Integer, ActionInfo> actionInfoMap = new HashMap<>();
    /**
     * Position of the step being rested for or performed; it is restored from saved state and
     * advanced only by the finish button.
     */
    private int currentIndex = 0;
    private LinearLayout restReadyLayout;
    private LinearLayout restNextLayout;
    /**
     * Whether countdown and start/finish sound effects play; it is reloaded from SettingsStore in
     * onResume and forced to false in onPause, so effects stay silent while the activity is
     * paused.
     */
    private boolean soundOn;
    private FloatingActionButton restFab;
    /**
     * Period of the image-cycling timers in milliseconds; it is read when a timer is scheduled, so
     * applyStepTiming must run before startNextImageTimer or startCurrentImageTimer.
     */
    private int imageIntervalMs = 1000;
    private TextView nextCountText;
    private CardView adCard;
    private CardView actionAdCard;
    private ImageView actionAdCover;
    private TextView actionAdTitle;
    private TextView actionAdSubTitle;
    private Button actionAdButton;
    private AdView bigAdView;

    private LinearLayout bigAdLayout;
    private CardView bigAdCard;
    private TextView actionText;
    private boolean isResumed = true;
    private LinearLayout bannerAdLayout;
    private ProgressBar mainProgress;
    private ConfirmDialog exitDialog;
    /**
     * Asset paths of the frames for the step currently shown; both image handlers index into it
     * with their own wrapping counters.
     */
    private ArrayList<String> imagePaths = new ArrayList<>();
    /**
     * Screen-bright wake lock, acquired in onResume and released in onPause, so the screen stays
     * on only while the workout is in front.
     */
    private PowerManager.WakeLock wakeLock;
    private LinearLayout actionLayout;
    private LinearLayout restLayout;
    private LinearLayout pausePlayLayout;
    private FloatingActionButton finishFab;
    private CountdownView countdownRing;
    private LinearLayout countdownLayout;
    private ImageView readyVideoImage;
    private ImageView restVideoImage;
    private boolean pendingFlag = false;

    /**
     * Either playingState (10) or pausedState (11); every TimerTask returns early while paused, so
     * the counters freeze without their timers being cancelled.
     */
    private int playState = 10;

    /**
     * True only during onCreate after a restore; while it is set, showStepContent keeps the
     * restored actionSecondsLeft and startRestPhase skips speech and resumes the ring from
     * restSeconds.
     */
    private boolean isRestored = false;

    private final int playingState = 10;
    private final int pausedState = 11;
    private LinearLayout watchVideoButton;
    private CachedAd cachedNativeAd;
    /**
     * Seconds left in a timed step, counted down once per second by CountdownTask mode 1 and never
     * taken below 0.
     */
    private int actionSecondsLeft;

    /**
     * actionStartMs marks when the current action screen opened; actionElapsedMs sums, over all
     * steps, the wall-clock time from that mark to each finish press, paused time included.
     */
    private long actionStartMs;
    private long actionElapsedMs;

    private ProgressBar actionProgress;
    private TextView actionProgressText;
    private RelativeLayout progressLayout;

    private TextView introduceText;
    private ImageView pauseImage;
    private ImageView pausePlayImage;

    /**
     * 计数
     */
    private int restSeconds = 10;
    private ImageView actionImage;
    private ImageView nextActionImage;
    private ImageView nextActionReadyImage;
    /**
     * Rest timers: the tick timer redraws the countdown ring every 30 ms and the second timer
     * decrements restSeconds every second.
     */
    private Timer restTickTimer;
    private Timer restSecondTimer;

    /**
     * java.util.Timer objects cannot schedule again once cancelled, so every start method below
     * cancels the old one and builds a new Timer.
     */
    private Timer actionTimer;
    private Timer actionSecondTimer;
    private Timer currentImageTimer;
    private Timer nextImageTimer;
    /**
     * Name of the step at currentIndex, set in showCurrentStep and spoken by startRestPhase as the
     * next exercise.
     */
    private String currentStepName;
    private LinearLayout completeLayout;
    /**
     * Page code last computed or restored; it keeps its previous value when none of the three
     * layouts is visible.
     */
    private int savedPage;
    private TextView timesText;
    private Button restButton;

    @Override
    public int getLayoutId() {
        return R.layout.td_activity_do_actions;
    }

    /**
     * Binds every view field from the layout; the phase methods dereference these fields without
     * null checks, so they must not run before this.
     */
    @Override
    public void initViews() {
        readyVideoImage = findViewById(R.id.iv_ready_video);
        restVideoImage = findViewById(R.id.iv_rest_video);
        mainProgress = findViewById(R.id.progress);
        watchVideoButton = findViewById(R.id.btn_watch_video);
        pausePlayLayout = findViewById(R.id.ly_pause_play);
        pauseImage = findViewById(R.id.iv_pause);
        bannerAdLayout = findViewById(R.id.ad_layout);
        stepNumText = findViewById(R.id.tv_step_num);
        progressText = findViewById(R.id.tv_progress);
        restTypeText = findViewById(R.id.tv_rest_type);
        restStepNameText = findViewById(R.id.tv_rest_step_name);
        actionImage = findViewById(R.id.iv_action_imgs);
        actionText = findViewById(R.id.tv_action);
        timesText = findViewById(R.id.tv_times);
        finishedButton = findViewById(R.id.btn_finished);
        countdownLayout = findViewById(R.id.ly_countdown);
        actionLayout = findViewById(R.id.ly_action);
        restLayout = findViewById(R.id.ly_rest);
        restButton = findViewById(R.id.btn_rest);
        toolbar = findViewById(R.id.toolbar);
        adCard = findViewById(R.id.ly_ad);
        stepListView = findViewById(R.id.listview_step);
        restReadyLayout = findViewById(R.id.ly_rest_ready);
        restNextLayout = findViewById(R.id.ly_rest_next);
        completeLayout = findViewById(R.id.ly_complete);
        restFab = findViewById(R.id.fab_rest);
        finishFab = findViewById(R.id.fab_finish);
        introduceText = findViewById(R.id.tv_introduce);
        actionProgress = findViewById(R.id.progress_action);
        actionProgressText = findViewById(R.id.tv_action_progress);
        progressLayout = findViewById(R.id.ly_progress);
        nextCountText = findViewById(R.id.tv_next_count_down);
        nextActionImage = findViewById(R.id.iv_next_action);
        restTitleText = findViewById(R.id.tv_rest_title);
        nextActionReadyImage = findViewById(R.id.iv_next_action_ready);
        pausePlayImage = findViewById(R.id.iv_pause_play);
        actionAdCard = findViewById(R.id.ly_action_ad);
        actionAdCover = findViewById(R.id.iv_action_ad_cover);
        actionAdTitle = findViewById(R.id.tv_action_ad_title);
        actionAdSubTitle = findViewById(R.id.tv_action_ad_sub_title);
        actionAdButton = findViewById(R.id.btn_action_ad);
        bigAdLayout = findViewById(R.id.ly_big_admob);
        bigAdCard = findViewById(R.id.cardview_big_admob);
    }

    /**
     * Saves the visible page, the step index, both countdowns and the action time so that onCreate
     * can rebuild the same phase after the activity is recreated.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The visibility checks run in this order, so if more than one layout is visible the rest
        // screen wins.
        if (restLayout.getVisibility() == View.VISIBLE) {
            savedPage = restType;
        } else if (actionLayout.getVisibility() == View.VISIBLE) {
            savedPage = actionType;
        } else if (completeLayout.getVisibility() == View.VISIBLE) {
            savedPage = 2;
        }
        outState.putInt("currShowIndex", currentIndex);
        outState.putInt("currPage", savedPage);
        outState.putInt("currActionTime", actionSecondsLeft);
        outState.putInt("currRestTime", restSeconds);
        outState.putLong("currActionElapsed", actionElapsedMs);
        outState.putLong("currActionStart", actionStartMs);
        super.onSaveInstanceState(outState);
    }

    /**
     * After super.onCreate the restore branches read restLayout, actionSteps and countdownRing, so
     * views and data must already be set up by then.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-null bundle means recreation; the saved counters overwrite the defaults before any
        // phase method reads them.
        if (savedInstanceState != null) {
            isRestored = true;
            currentIndex = savedInstanceState.getInt("currShowIndex");

            savedPage = savedInstanceState.getInt("currPage");
            restSeconds = savedInstanceState.getInt("currRestTime");
            actionSecondsLeft = savedInstanceState.getInt("currActionTime");
            actionElapsedMs = savedInstanceState.getLong("currActionElapsed");
        }
        if (isRestored) {
            switch (savedPage) {
                // Fills the action screen, then rebuilds the rest screen and stops the action
                // countdown as the finish button does, then calls startRestPhase with isRestored
                // still true, so no speech is repeated and the ring resumes from the saved
                // restSeconds.
                case restType:
                    showStepContent();
                    showCurrentStep();
                    stopActionTimers();
                    startRestPhase();
                    break;
                case actionType:
                    // Every step in the list, the last one included, is resumed into the action
                    // screen, keeping the time the step started.
                    if (currentIndex < actionSteps.size()) {
                        startActionPhase();
                        actionStartMs = savedInstanceState.getLong("currActionStart");
                        showStepContent();
                    } else {
                        return;
                    }
                    break;
                // The complete screen only needs its layout shown; no timers are started.
                case 2:
                    restLayout.setVisibility(View.GONE);
                    actionLayout.setVisibility(View.GONE);
                    completeLayout.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        } else {
            // On a fresh start the ready countdown begins at once, using the ready screen that
            // showCurrentStep builds in initData.
            startRestPhase();
        }
        // Cleared so that later calls to showStepContent and startRestPhase behave as for a normal
        // step: they reset the counters and speak again.
        isRestored = false;
    }

    /**
     * Loads settings and data, builds the first rest screen and the countdown ring, and wires
     * every control; the listeners below drive the phase changes.
     */
    @Override
    public void initData() {
        soundOn = SettingsStore.isSoundEnabled(this);
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // The lock is only created here; onResume acquires it and onPause releases it.
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "My Tag");
        checkSoundState();
        SoundPlayer.getInstance(this);
        actionInfoMap = ThirtyDayManager.getInstance(getApplicationContext()).getActionMap();
        // A missing extra leaves actionSteps null, and showCurrentStep would then fail on its
        // first size() call.
        actionSteps = (ArrayList<ExerciseAction>) getIntent().getSerializableExtra(listKey);
        // showCurrentStep must run before initCountdownRing and the listeners, because it sets
        // currentStepName and the image list that the rest phase uses.
        showCurrentStep();
        initCountdownRing();
        // The finish button ends the current action: it adds this step's time, advances the index,
        // and either completes the workout or opens the next rest screen.
        finishFab.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                ErrorLogger.logEvent(DoActionsActivity.this, "DoActions页面", "点击finish按钮", "");
                // Drops the step announcement posted by startActionPhase if it has not spoken yet,
                // so it cannot talk over the rest announcement.
                delayHandler.removeCallbacks(speakRunnable);
                if (actionSteps.size() == 0) {
                    finish();
                    return;
                }
                // Adds the time since startActionPhase set actionStartMs; for example, pressed 42
                // 000 ms after the start with 90 000 ms already stored, actionElapsedMs becomes
                // 132 000.
                long time = System.currentTimeMillis();
                long stepTime = time - actionStartMs;
                actionElapsedMs = stepTime + actionElapsedMs;
                pauseImage.setVisibility(View.GONE);
                pausePlayImage.setImageResource(R.drawable.td_ic_pause);
                Log.e("--", "--" + actionElapsedMs);
                // Leaves pause state so that the next rest countdown's timer tasks are not
                // skipped; the old step's countdown is stopped before the index moves on.
                playState = playingState;
                stopActionTimers();
                currentIndex++;
                // Reaching the list size means the step just finished was the last one; for a list
                // of 8 this happens when the index goes from 7 to 8.
                if (currentIndex == actionSteps.size()) {
                    // Saves the summed action time before the manager's refresh flags are set below.
                    saveRecord(actionElapsedMs);

                    SettingsStore.putInt(DoActionsActivity.this, "tag_category_last_pos", ThirtyDayUtils.getCategoryPos(DoActionsActivity.this));
                    SettingsStore.putInt(DoActionsActivity.this, "tag_level_last_pos", ThirtyDayUtils.getLevelPos(DoActionsActivity.this));
                    SettingsStore.putLong(DoActionsActivity.this, "last_exercise_time", Long.valueOf(System.currentTimeMillis()));
                    ErrorLogger.logEvent(DoActionsActivity.this, "DoActions页面", "运动结束", "");
                    ErrorLogger.logEvent(DoActionsActivity.this, ThirtyDayUtils.getCategoryPos(DoActionsActivity.this) + "", ThirtyDayUtils.getLevelPos(DoActionsActivity.this) + "", (ThirtyDayUtils.getDayPos(DoActionsActivity.this) + 1) + "");
                    ThirtyDayUtils.recordProgress(DoActionsActivity.this);
                    ThirtyDayManager.getInstance(DoActionsActivity.this);
                    ThirtyDayManager.unlockAll();
                    // An empty phrase with the true flag replaces any speech still queued.
                    TtsManager.getInstance(getApplicationContext()).speak(getApplicationContext(), "", true);
                    Intent intent = new Intent(DoActionsActivity.this, ThirtyDayManager.getInstance(getApplicationContext()).actionClass);
                    startActivity(intent);
                    finish();
                    return;
                }
                // showCurrentStep runs before startRestPhase because the rest phase speaks
                // currentStepName, which showCurrentStep sets for the new index.
                showCurrentStep();
                startRestPhase();
            }
        });

        // The rest screen's button starts the next action, either at once or after a 5-second
        // lead-in.
        restFab.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                ErrorLogger.logEvent(DoActionsActivity.this, "DoActions页面", "点击休息界面按钮，剩余休息时间:" + restSeconds, "");
                delayHandler.removeCallbacks(speakRunnable);
                restFab.setVisibility(View.GONE);
                // Clamps the index so the lookup stays inside the list, for example index 8 in a
                // list of 8 reads step 7.
                int index = currentIndex >= actionSteps.size() - 1 ? actionSteps.size() - 1 : currentIndex;
                ActionInfo actionInfo = actionInfoMap.get(actionSteps.get(index).actionId);
                // 当前页是第一页 或者 不是秒数就直接进入运动界面
                if (currentIndex == 0 || !TextUtils.equals(actionInfo.unit, "s")) {
                    TtsManager.getInstance(getApplicationContext()).speak(getApplicationContext(), "", true);
                    stopRestTimers();
                    startActionPhase();
                    showStepContent();
                } else {
                    // A timed step after the first gets a lead-in: the label shows 5" and
                    // startRestCountdown sets restSeconds to 6, so the first tick one second later
                    // shows 5 and the action starts after about six seconds.
                    nextCountText.setVisibility(View.VISIBLE);
                    nextCountText.setText("5\"");
                    startRestCountdown();
                }
            }
        });

        // Toggles between the two play states; the timer tasks read playState on every tick, so
        // this alone stops or resumes the countdowns and the frame cycling.
        pausePlayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // start
                if (playState == pausedState) {
                    playState = playingState;
                    pausePlayImage.setImageResource(R.drawable.td_ic_pause);
                    pauseImage.setVisibility(View.GONE);

                }
                // pause
                else if (playState == playingState) {
                    playState = pausedState;
                    pausePlayImage.setImageResource(R.drawable.td_ic_red_play);
                    pauseImage.setVisibility(View.VISIBLE);
                }
            }
        });

        // The large pause overlay resumes play when tapped, the same as the play branch of the
        // toggle above.
        pauseImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playState = playingState;
                pausePlayImage.setImageResource(R.drawable.td_ic_pause);
                pauseImage.setVisibility(View.GONE);
            }
        });

        // Opens the video for the current step; ExerciseData.videoUrls is indexed by
        // ActionInfo.id, and any failure, such as an index out of range, is only printed.
        watchVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    ExerciseAction step = actionSteps.get(currentIndex);
                    // The same step-to-video lookup is repeated by the two listeners below for the
                    // rest and ready screens.
                    String videoUrl = ExerciseData.videoUrls[actionInfoMap.get(step.actionId).id];
                    ThirtyDayUtils.openVideo(DoActionsActivity.this, videoUrl);

                    String actionName = actionInfoMap.get(step.actionId).name;
                    ErrorLogger.logEvent(DoActionsActivity.this, "DoActionActivity", "运动界面点击看视频", "" + actionName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Same video lookup from the rest screen; here currentIndex already points at the upcoming
        // step.
        restVideoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ErrorLogger.logEvent(DoActionsActivity.this, "DoActionActivity", "休息界面点击看视频", "");
                try {
                    ExerciseAction step = actionSteps.get(currentIndex);
                    String videoUrl = ExerciseData.videoUrls[actionInfoMap.get(step.actionId).id];
                    ThirtyDayUtils.openVideo(DoActionsActivity.this, videoUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Same video lookup from the ready screen shown before the first step.
        readyVideoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ErrorLogger.logEvent(DoActionsActivity.this, "DoActionActivity", "ready界面点击看视频", "");
                try {
                    ExerciseAction step = actionSteps.get(currentIndex);
                    String videoUrl = ExerciseData.videoUrls[actionInfoMap.get(step.actionId).id];
                    ThirtyDayUtils.openVideo(DoActionsActivity.this, videoUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Shows the overall progress percent computed by ThirtyDayUtils, followed by a percent
        // sign.
        ThirtyDayUtils.setTextOrEmpty(progressText, ThirtyDayUtils.getProgressPercent(this) + "%");
        if (SettingsStore.getString(DoActionsActivity.this, "remind_time", "test").equals("test")) {

        }

        // Both sound buttons, on the rest screen and on the ready screen, call the same
        // SoundPlayer changeSound.
        findViewById(R.id.btn_change_sound).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundPlayer.getInstance(DoActionsActivity.this).changeSound(DoActionsActivity.this);
            }
        });

        findViewById(R.id.btn_change_sound_ready).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundPlayer.getInstance(DoActionsActivity.this).changeSound(DoActionsActivity.this);
            }
        });
    }

    /**
     * Stores one PlanInfo with the start of today, the current Clock time, the summed action time
     * and the selected category, level and workout day.
     */
    private void saveRecord(long time) {
        // The first value is today's start-of-day timestamp and the second is the current time
        // from Clock; PlanInfo takes them in that order.
        long today = Clock.startOfDay(System.currentTimeMillis());
        long now = Clock.now();
        PlanInfo planInfo = new PlanInfo(today, now, time, ThirtyDayUtils.getCategoryPos(DoActionsActivity.this), ThirtyDayUtils.getLevelPos(DoActionsActivity.this), ThirtyDayUtils.getDayPos(DoActionsActivity.this));
        WorkoutDao.saveRecord(DoActionsActivity.this, planInfo);
    }


    /**
     * Sets the two toolbar icons from the current TTS mute state and soundOn;
     * invalidateOptionsMenu calls this again after each toggle.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.td_menu_action, menu);
        MenuItem voiceItem = menu.findItem(R.id.action_person_sound);
        MenuItem soundItem = menu.findItem(R.id.action_other_sound);
        if (TtsManager.getInstance(getApplicationContext()).isMuted(getApplicationContext())) {
            voiceItem.setIcon(R.drawable.td_ic_voice_off);
        } else {
            voiceItem.setIcon(R.drawable.td_ic_voice_on);
        }

        if (soundOn) {
            soundItem.setIcon(R.drawable.td_ic_volume_on);
        } else {
            soundItem.setIcon(R.drawable.td_ic_volume_off);
        }
        return true;
    }

    /**
     * From the complete screen back goes to DayActivity at once; otherwise the first press asks
     * for confirmation, and a confirmed exit calls this method again, which then reaches the final
     * branch.
     */
    @Override
    public void onBackPressed() {
        if (completeLayout.getVisibility() == View.VISIBLE) {
            goToDayActivity();
        } else if (!exitConfirmed) {
            // The dialog is built once and reused; its listeners read the fields when they are
            // clicked, not when they are built.
            if (exitDialog == null) {
                try {
                    exitDialog = new ConfirmDialog(this, getString(R.string.td_tip), getString(R.string.td_tip_exit_work), getString(R.string.td_no), getString(R.string.td_yes), true);
                    exitDialog.setLeftClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ErrorLogger.logEvent(DoActionsActivity.this, "doActionActivity", "确认退出弹窗按钮-点击NO", "");
                            exitConfirmed = false;
                            exitDialog.dismiss();
                        }
                    });
                    exitDialog.setRightClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ErrorLogger.logEvent(DoActionsActivity.this, "doActionActivity", "确认退出弹窗按钮-点击YES", "");
                            // Setting the flag before calling onBackPressed is what sends that
                            // call to goToDayActivity.
                            exitConfirmed = true;
                            onBackPressed();
                            exitDialog.dismiss();
                            try {
                                // A promotion is shown only after about half the steps; for 10
                                // steps (10 - 1) / 2 is 4, so from index 4 on.
                                if (currentIndex >= (actionSteps.size() - 1) / 2 && ThirtyDayManager.getInstance(DoActionsActivity.this).isEnabled) {
                                    PromoteManager.getInstance().tryShow(DoActionsActivity.this);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The dialog is shown only when it is not already up.
            if (!exitDialog.isShowing()) {
                exitDialog.showDialog();
            }
        } else {
            goToDayActivity();
        }
    }

    /**
     * Builds a fresh adapter over actionSteps every time a rest screen is shown, so the row
     * markers reflect the current index.
     */
    private void setupStepList() {
        stepAdapter = new BaseListAdapter<ExerciseAction>(this,
                actionSteps,
                R.layout.td_item_action_step_list) {
            @Override
            public void bindView(ViewHolder holder, ExerciseAction obj, int position) {
                ActionInfo info = actionInfoMap.get(obj.actionId);
                TextView nameText = holder.findView(R.id.tv_action_name);
                // Shows count and unit joined, for example 30 and "s" give "30s".
                holder.setText(R.id.tv_times, obj.count + "" + info.unit);
                holder.setText(R.id.tv_action_name, info.name);
                ImageView stepImage = holder.findView(R.id.iv_step_icon);

                // Rows are recycled, so bold is cleared first and set again only for the current
                // row.
                nameText.getPaint().setFakeBoldText(false);
                // Steps before the index get the done marker, the current one an arrow, and later
                // ones a transparent image.
                if (position < currentIndex) {
                    stepImage.setImageResource(R.drawable.td_ic_oval_snall_green);
                } else if (position == currentIndex) {
                    stepImage.setImageResource(R.drawable.td_ic_right_arrow);
                    nameText.getPaint().setFakeBoldText(true);
                } else {
                    stepImage.setImageResource(android.R.color.transparent);
                }
            }
        };

        // A 30 dp empty footer, added once, leaves blank space below the last row.
        View footerView = new View(this);
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ThirtyDayUtils.dpToPx(this, 30.0F));
        footerView.setLayoutParams(layoutParams);
        if (stepListView.getFooterViewsCount() == 0) {
            stepListView.addFooterView(footerView);
        }
        stepListView.setAdapter(stepAdapter);
    }

    /**
     * 下一张动作图片
     */
    public class NextImageTask extends TimerTask {

        /**
         * Runs on the timer thread; while paused it sends nothing, so the preview image stays on
         * its current frame.
         */
        @Override
        public void run() {
            if (playState == pausedState) {
                return;
            }
            sendNextImage();
        }
    }

    /**
     * Frame counter for the action screen; it is not reset between steps and simply wraps to 0
     * when it passes the end of imagePaths.
     */
    private int currentImageIndex = 0;
    /**
     * A Handler created with no arguments during construction binds to the main thread's Looper,
     * so frames sent from CurrentImageTask are set on the UI thread.
     */
    private Handler currentImageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // This returns before the increment, so a paused action screen keeps its frame
            // position.
            if (playState == pausedState) {
                return;
            }
            if (!destroyed) {
                // Wraps past the last frame; with 3 paths the counter goes 0, 1, 2, then back to
                // 0. An empty list still reaches get(0), and the resulting exception is caught
                // below.
                if (currentImageIndex > imagePaths.size() - 1) {
                    currentImageIndex = 0;
                }
                try {
                    // loadBitmap reuses a cached bitmap per path and reloads one that was
                    // recycled.
                    Bitmap bitmap = loadBitmap(currentImageIndex);
                    if (bitmap != null && !bitmap.isRecycled()) {
                        actionImage.setImageBitmap(bitmap);
                    }

                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    ErrorLogger.logError(DoActionsActivity.this, "DoActions页面", e, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The counter also advances after destruction, which is harmless because nothing is
            // drawn then.
            currentImageIndex++;
        }
    };
    private int nextImageIndex = 0;
    /**
     * Cycles the preview of the upcoming step on the rest screen; it draws only into whichever of
     * the two preview images has its layout visible.
     */
    private Handler nextImageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (!destroyed) {
                if (nextImageIndex > imagePaths.size() - 1) {
                    nextImageIndex = 0;
                }
                try {
                    Bitmap bitmap = loadBitmap(nextImageIndex);
                    if (bitmap != null && !bitmap.isRecycled()) {
                        // The next-step layout and the ready layout are exclusive in
                        // showCurrentStep, so in practice only one image is updated.
                        if (restNextLayout.getVisibility() == View.VISIBLE) {
                            nextActionImage.setImageBitmap(bitmap);
                        }
                        if (restReadyLayout.getVisibility() == View.VISIBLE) {
                            nextActionReadyImage.setImageBitmap(bitmap);
                        }
                    }
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    ErrorLogger.logError(DoActionsActivity.this, "DoActions页面", e, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            nextImageIndex++;
        }
    };
    /**
     * Used only to delay the step announcement by one second; the finish and rest buttons cancel
     * it through speakRunnable.
     */
    private Handler delayHandler = new Handler();
    /**
     * The last announcement posted by startActionPhase; it is kept so it can be removed before it
     * runs.
     */
    private Runnable speakRunnable = null;
    /**
     * 休息---之后的动作播报
     */
    private Handler tickHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 0 redraws the ready ring and starts the first action when it reaches 0; 1
            // updates the action progress; 2 updates the lead-in label and starts later actions
            // when it reaches 0.
            switch (msg.what) {
                // 休息时间
                case 0:
                    // The ring reads restSeconds through its CountProvider, so invalidating is
                    // enough to show the new value.
                    if (countdownRing != null) {
                        countdownRing.invalidate();
                    }
                    // 如果到运动时间了
                    if (restSeconds == 0 && currentIndex == 0) {
                        // The auto-start applies only to the first step; later steps wait for the
                        // rest button and message 2.
                        restButton.setText(getString(R.string.td_ready));
                        stopRestTimers();
                        startActionPhase();
                        showStepContent();

                        TtsManager.getInstance(getApplicationContext()).speak(getApplicationContext(), "", true);
                    }
                    break;

                // 运动倒数时间
                case 1:
                    // The bar's max was set to the step's total seconds, so for a 30-second step
                    // that has 12 left the bar shows 12 of 30.
                    actionProgress.setProgress(actionSecondsLeft);
                    // At zero the action timers stop and the finish button shows the check icon,
                    // while the screen stays until the user presses it.
                    if (actionSecondsLeft == 0) {
                        stopActionTimers();
                        finishFab.setImageResource(R.drawable.td_ic_fab_check);
                    }

                    ThirtyDayUtils.setTextOrEmpty(actionProgressText, ThirtyDayUtils.formatTime(actionSecondsLeft));
                    break;
                case 2:
                    // Message 2 is also sent during the first step's ready countdown, but its
                    // action branch needs a non-zero index.
                    nextCountText.setText(restSeconds + "\"");
                    if (currentIndex != 0 && restSeconds == 0) {
                        nextCountText.setVisibility(View.GONE);
                        stopRestTimers();
                        startActionPhase();
                        showStepContent();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private void checkSoundState() {
        try {
            if (destroyed) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送下一张动作图片
     */
    private void sendNextImage() {
        // Called from NextImageTask on a timer thread; the handler moves the drawing to the main
        // thread.
        nextImageHandler.sendEmptyMessage(0);
    }

    /**
     * 发送当前动作图片
     */
    private void sendCurrentImage() {
        // Called from CurrentImageTask on a timer thread; the handler moves the drawing to the
        // main thread.
        currentImageHandler.sendEmptyMessage(0);
    }

    /**
     * Prepares the rest screen for the step at currentIndex: picks ready or rest layout, loads
     * that step's frames for the preview, sets the name and title, and rebuilds the step list.
     */
    private void showCurrentStep() {
        // Index 0 gets the ready layout with its own title; every later step gets the rest layout.
        if (currentIndex == 0) {
            restReadyLayout.setVisibility(View.VISIBLE);
            restNextLayout.setVisibility(View.GONE);
            completeLayout.setVisibility(View.GONE);
            restTitleText.setText(getString(R.string.td_ready_to_go));
        } else {
            restReadyLayout.setVisibility(View.GONE);
            restNextLayout.setVisibility(View.VISIBLE);
            restTitleText.setText(getString(R.string.td_have_a_rest));
        }
        adCard.setVisibility(View.GONE);
        // Frames and the preview timer are set up only while the index is inside the list;
        // imagePaths is replaced here, so both image handlers switch to the new step.
        if (currentIndex < actionSteps.size()) {
            ExerciseAction step = actionSteps.get(currentIndex);
            String key = ThirtyDayUtils.toKey(actionInfoMap.get(step.actionId).imageDir);
            imagePaths = ThirtyDayUtils.listAssets(this, key);
            // applyStepTiming must come first because the preview timer reads imageIntervalMs when
            // it is scheduled.
            applyStepTiming(step);
            startNextImageTimer();
        }
        bannerAdLayout.setVisibility(View.VISIBLE);

        String stepText = getString(R.string.td_ready_to_go);
        // Clamps before the lookup below; with an empty list the index becomes -1, get throws, and
        // the error is logged while currentStepName keeps its old value.
        if (currentIndex > actionSteps.size() - 1) {
            currentIndex = actionSteps.size() - 1;
        }
        try {
            ExerciseAction step = actionSteps.get(currentIndex);
            currentStepName = actionInfoMap.get(step.actionId).name;
        } catch (Exception e) {
            ErrorLogger.logError(this, "doactionactivity", e, false);
            e.printStackTrace();
        }
        // The type label always uses the ready-to-go text, whichever layout is shown.
        ThirtyDayUtils.setTextOrEmpty(restTypeText, stepText);
        ThirtyDayUtils.setTextOrEmpty(restStepNameText, currentStepName);
        actionLayout.setVisibility(View.GONE);
        restLayout.setVisibility(View.VISIBLE);
        // The toolbar title follows the same rule as the layouts: ready for the first step, rest
        // for the others.
        if (currentIndex == 0) {
            showTitle(getString(R.string.td_ready));
        } else {
            showTitle(getString(R.string.td_rest));
        }
        // The list is rebuilt first so that setSelection scrolls over rows that show the current
        // index.
        setupStepList();
        scrollToCurrentStep();
    }

    private TextView progressText;
    private TextView stepNumText;

    /**
     * Scrolls the step list so that the current step's row is at the top.
     */
    private void scrollToCurrentStep() {
        stepListView.setSelection(currentIndex);
    }

    /**
     * 开始 运动阶段
     */
    private void startActionPhase() {
        // Posts the announcement one second later: the phrase for doing the exercise, the count,
        // the seconds word for timed steps, then the name, each passed through translateText.
        delayHandler.postDelayed(speakRunnable = new Runnable() {
            @Override
            public void run() {
                // The index is checked again when the runnable fires, because the finish button
                // may have moved it in the meantime.
                if (currentIndex <= actionSteps.size() - 1) {
                    ExerciseAction step = actionSteps.get(currentIndex);
                    TtsManager.getInstance(getApplicationContext()).speak(getApplicationContext(), translateText(getString(R.string.td_do_the_exercise)), true);
                    TtsManager.getInstance(getApplicationContext()).speak(getApplicationContext(), translateText(step.count + ""), false);
                    if (TextUtils.equals(actionInfoMap.get(step.actionId).unit, "s")) {
                        TtsManager.getInstance(getApplicationContext()).speak(getApplicationContext(), translateText(getString(R.string.td_seconds)), false);
                    }
                    TtsManager.getInstance(getApplicationContext()).speak(getApplicationContext(), translateText(actionInfoMap.get(step.actionId).name), false);
                }
            }
        }, 1000);

        // Records the start time used by the finish button, then sets the title and shows only the
        // action layout.
        if (actionSteps != null && currentIndex < actionSteps.size()) {
            int action_id = actionSteps.get(currentIndex).actionId;
            actionStartMs = System.currentTimeMillis();
            ActionInfo actionInfo = actionInfoMap.get(action_id);
            showTitle(actionInfo.name);

            actionLayout.setVisibility(View.VISIBLE);
            restLayout.setVisibility(View.GONE);
            completeLayout.setVisibility(View.GONE);
            bannerAdLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The back key's press calls onBackPressed here, once; press and release are consumed, so the
     * default dispatch does not call it again.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                onBackPressed();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Builds the countdown ring in code and adds it to countdownLayout; its count always comes
     * from restSeconds.
     */
    private void initCountdownRing() {
        float density = getResources().getDisplayMetrics().density;
        // Takes the screen height minus 25 dp and passes a quarter of it to CountdownView; for
        // example 1920 px at density 3 gives 1845, and 1845 * 3 / 12 gives 461.
        int height = getResources().getDisplayMetrics().heightPixels - (int) (25 * density);
        int max = (int) (height * 3.0f / 12);
        countdownRing = new CountdownView(this, max, getResources().getColor(R.color.td_orange));
        countdownRing.setProgressDirection(ThirtyDayManager.getInstance(getApplicationContext()).countdownDirection);
        // The provider returns the live field, so the ring shows new values without being told
        // about each change.
        countdownRing.setCountProvider(new CountdownView.CountProvider() {
            @Override
            public int getCount() {
                // 获取点击当前时间倒计时
                return restSeconds;
            }
        });
        countdownRing.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        countdownLayout.addView(countdownRing);
        // Elapsed starts at 0 here; startRestPhase later sets it to 10 - restSeconds, matching the
        // 10-second ready countdown.
        countdownRing.setTotalSeconds(10);
        countdownRing.setElapsed(0);
    }

    /**
     * 在运动阶段，显示动作内容
     */
    private void showStepContent() {
        // Fills the action screen for the step at currentIndex: stops the preview cycling, loads
        // the step's frames, sets up the timed or counted layout, starts the countdown for timed
        // steps, and updates the step counter and overall progress.
        stopCurrentImageTimer();
        stopNextImageTimer();
        // Returns when the index is past the end, after the image timers have already been
        // stopped.
        if (currentIndex > actionSteps.size() - 1) {
            return;
        }
        ExerciseAction step = actionSteps.get(currentIndex);

        // 获取当前动作的视频路径
        String videoPath = ExerciseData.videoUrls[actionInfoMap.get(step.actionId).id];
        // The interval is set before startCurrentImageTimer below reads it.
        applyStepTiming(step);

        // The video button is hidden when the step has no URL in ExerciseData.videoUrls.
        if (TextUtils.isEmpty(videoPath)) {
            watchVideoButton.setVisibility(View.GONE);
        } else {
            watchVideoButton.setVisibility(View.VISIBLE);
        }

        // 擦掉之前的所有图片
        actionImage.setImageResource(android.R.color.transparent);
        // The preview image is cleared too, so a later rest screen does not briefly show the
        // previous step's frame.
        nextActionImage.setImageResource(android.R.color.transparent);

        if (actionSteps.size() == 0) {
            return;
        }

        // 获取当前第几个action对象
        ExerciseAction actionStep = actionSteps.get(currentIndex);
        // imagePaths now holds this step's frames, which the action-screen handler cycles.
        String key = ThirtyDayUtils.toKey(actionInfoMap.get(actionStep.actionId).imageDir);
        // 获取动作的所有图片
        imagePaths = ThirtyDayUtils.listAssets(this, key);

        // 如果是用时间计算
        if (TextUtils.equals(actionInfoMap.get(actionStep.actionId).unit, "s")) {
            // Timed steps show the progress ring and the pause control; counted steps hide them
            // and show the check icon at once, because only the user ends them.
            progressLayout.setVisibility(View.VISIBLE);
            pausePlayLayout.setVisibility(View.VISIBLE);

        } else {
            progressLayout.setVisibility(View.GONE);
            pausePlayLayout.setVisibility(View.GONE);
            finishFab.setImageResource(R.drawable.td_ic_fab_check);
        }

        // The introduction text is picked from a resource array by ActionInfo.id, the same
        // id used for videos.
        String[] introduces = getResources().getStringArray(R.array.td_action_introduce);
        String info = introduces[actionInfoMap.get(actionStep.actionId).id];
        ThirtyDayUtils.setTextOrEmpty(introduceText, info);

        // Any countdown left from an earlier step is stopped before a new one starts.
        stopActionTimers();
        if (TextUtils.equals("s", actionInfoMap.get(actionStep.actionId).unit)) {
            // After a restore the saved seconds are kept; otherwise the countdown starts from the
            // full count, for example 30 for a 30-second step.
            if (!isRestored) {
                actionSecondsLeft = actionStep.count;
            }
            // The bar is always set up with the full count; the first tick, at 0 ms, then moves it
            // to actionSecondsLeft.
            startActionProgress(actionStep.count);
            timesText.setVisibility(View.GONE);
            ThirtyDayUtils.setTextOrEmpty(actionText, actionInfoMap.get(actionStep.actionId).name);
        } else {
            timesText.setVisibility(View.GONE);
            ThirtyDayUtils.setTextOrEmpty(timesText, actionStep.count + actionInfoMap.get(actionStep.actionId).unit);

            // Counted steps show "name x count", or "count x name" when LocaleUtil says the locale
            // puts the number first, for example "20 x name".
            String times = actionInfoMap.get(actionStep.actionId).name + " x " + actionStep.count;
            if (LocaleUtil.isCountFirst(this)) {
                times = actionStep.count + " x " + actionInfoMap.get(actionStep.actionId).name;
            }
            ThirtyDayUtils.setTextOrEmpty(actionText, times);
        }

        // The action-screen frames start after imagePaths and imageIntervalMs have both been set
        // for this step.
        startCurrentImageTimer();

        // The counter is one-based: index 2 of 8 steps shows "3/8".
        stepNumText.setText(((currentIndex + 1) + "/" + actionSteps.size()));

        int progress = 0;
        if (actionSteps.size() == 0) {
            progress = 0;
        } else {
            // Integer percent of steps reached, one-based: index 2 of 8 gives 300 / 8 = 37.
            progress = ((currentIndex + 1) * 100) / actionSteps.size();
        }

        mainProgress.setProgress(progress);
    }


    /**
     * Sets the frame period for a step: 200 ms for action ids 15 and 33 and 1000 ms for all
     * others.
     */
    private void applyStepTiming(ExerciseAction step) {
        int action_id = step.actionId;

        if (action_id == 15 ||
                action_id == 33) {
            imageIntervalMs = 200;
        } else {
            imageIntervalMs = 1000;
        }
    }


    /**
     * 开始 休息阶段
     */
    public void startRestPhase() {

        // Marks the ring as animating; stopRestTimers clears the flag again.
        if (countdownRing != null) {
            countdownRing.animating = true;
        }

        // On a normal entry the rest or ready phrase, the next-exercise phrase and the step name
        // are queued (only when TTS is not muted), and the countdown restarts at 10.
        if (!isRestored) {
            soundOn = SettingsStore.isSoundEnabled(this);
            if (!TtsManager.getInstance(getApplicationContext()).isMuted(getApplicationContext())) {
                if (currentIndex == 0) {
                    TtsManager.getInstance(getApplicationContext()).speak(getApplicationContext(), translateText(getString(R.string.td_ready_to_go)), true);
                } else {
                    TtsManager.getInstance(getApplicationContext()).speak(getApplicationContext(), translateText(getString(R.string.td_have_a_rest)), true);
                }
                TtsManager.getInstance(getApplicationContext()).speak(getApplicationContext(), translateText(getString(R.string.td_the_next)), false);
                TtsManager.getInstance(getApplicationContext()).speak(getApplicationContext(), translateText(currentStepName), false);
            }
            restSeconds = 10;
            countdownRing.setElapsed(0);
        } else {
            // On a restore the ring resumes from the saved value; for example restSeconds 4 gives
            // elapsed 6.
            countdownRing.setElapsed(10 - restSeconds);
        }

        // Only the first step runs its countdown on its own; for later steps the timers wait until
        // the rest button calls startRestCountdown.
        if (currentIndex == 0) {
            if (restTickTimer == null) {
                restTickTimer = new Timer();
            } else {
                restTickTimer.cancel();
                restTickTimer = new Timer();
            }
            // Ticks every 30 ms, about 33 ring redraws a second, starting at once.
            restTickTimer.schedule(new TickTask(0), 0, 30);
            if (restSecondTimer == null) {
                restSecondTimer = new Timer();
            } else {
                restSecondTimer.cancel();
                restSecondTimer = new Timer();
            }
            // The first decrement comes after one full second, so the 10 is visible for a second
            // before it counts down.
            restSecondTimer.schedule(new CountdownTask(0), 1000, 1000);
        }
        // The rest button is shown on every rest entry; its listener hides it again when pressed.
        restFab.setVisibility(View.VISIBLE);
    }

    /**
     * 开始 休息倒计时结束之后就继续 运动阶段
     */
    private void startRestCountdown() {
        // Starts one above the label's 5 because the first decrement comes one second after
        // scheduling; the sequence is 5, 4, 3, 2, 1, 0, and 0 starts the action through message 2.
        restSeconds = 6;

        // The same cancel-and-recreate pattern as the other timers, since a cancelled Timer cannot
        // schedule again.
        if (restTickTimer == null) {
            restTickTimer = new Timer();
        } else {
            restTickTimer.cancel();
            restTickTimer = new Timer();
        }
        restTickTimer.schedule(new TickTask(0), 0, 30);

        if (restSecondTimer == null) {
            restSecondTimer = new Timer();
        } else {
            restSecondTimer.cancel();
            restSecondTimer = new Timer();
        }
        restSecondTimer.schedule(new CountdownTask(0), 1000, 1000);
    }

    private boolean nativeAdShown = false;

    /**
     * Stops the ring animation flag and both rest timers; it is called on every path from rest to
     * action and on destroy.
     */
    public void stopRestTimers() {
        if (countdownRing != null) {
            countdownRing.animating = false;
        }
        if (restTickTimer != null) {
            restTickTimer.cancel();
            restTickTimer = null;
        }
        if (restSecondTimer != null) {
            restSecondTimer.cancel();
            restSecondTimer = null;
        }
    }

    /**
     * 开始 运动开始计时，倒计时只跟秒数有关
     */
    public void startActionProgress(int totalSeconds) {
        // Sets the bar to full (max equal to progress) for the given total, then starts a 30 ms
        // redraw timer and a one-second countdown timer.
        actionProgress.setMax(totalSeconds);
        actionProgress.setProgress(totalSeconds);
        if (actionTimer == null) {
            actionTimer = new Timer();
        } else {
            actionTimer.cancel();
            actionTimer = new Timer();
        }
        // TickTask mode 1 sends message 1 about 33 times a second, so the bar and text follow
        // actionSecondsLeft closely.
        actionTimer.schedule(new TickTask(1), 0, 30);


        if (actionSecondTimer == null) {
            actionSecondTimer = new Timer();
        } else {
            actionSecondTimer.cancel();
            actionSecondTimer = new Timer();
        }
        // The first decrement is one second after start, so a 30-second step reaches 0 about 30
        // seconds later when it is not paused.
        actionSecondTimer.schedule(new CountdownTask(1), 1000, 1000);

    }

    /**
     * 结束 动作，就是结束 运动倒计时
     */
    public void stopActionTimers() {
        // Cancels both action timers; this is called before every new action countdown and when a
        // step ends.
        if (actionTimer != null) {
            actionTimer.cancel();
            actionTimer = null;
        }
        if (actionSecondTimer != null) {
            actionSecondTimer.cancel();
            actionSecondTimer = null;
        }
    }

    /**
     * 开始 当前屏幕
     */
    public void startCurrentImageTimer() {

        // Cycles frames on the action screen with the period read from imageIntervalMs at this
        // moment; the first frame is sent at once.
        if (currentImageTimer == null) {
            currentImageTimer = new Timer();
        } else {
            currentImageTimer.cancel();
            currentImageTimer = new Timer();
        }
        currentImageTimer.schedule(new CurrentImageTask(), 0, imageIntervalMs);
    }

    /**
     * 结束 当前屏幕
     */
    public void stopCurrentImageTimer() {
        if (currentImageTimer != null) {
            currentImageTimer.cancel();
            currentImageTimer = null;
        }
        if (currentImageTimer != null) {
            currentImageTimer.cancel();
            currentImageTimer = null;
        }
    }

    /**
     * 开始 下屏
     */
    public void startNextImageTimer() {
        // Cycles the preview of the upcoming step on the rest screen; the first frame is sent at
        // once.
        if (nextImageTimer == null) {
            nextImageTimer = new Timer();
        } else {
            nextImageTimer.cancel();
            nextImageTimer = new Timer();
        }
        nextImageTimer.schedule(new NextImageTask(), 0, imageIntervalMs);
    }

    /**
     * 结束 下屏
     */
    public void stopNextImageTimer() {
        if (nextImageTimer != null) {
            nextImageTimer.cancel();
            nextImageTimer = null;
        }
        if (nextImageTimer != null) {
            nextImageTimer.cancel();
            nextImageTimer = null;
        }
    }

    /**
     * Hides the native ad card until a cached ad is bound, acquires the wake lock, repairs the
     * ring if the countdown already reached 0, and loads the banner before trying a cached native
     * ad.
     */
    @Override
    protected void onResume() {
        actionAdCard.setVisibility(View.GONE);
        isResumed = true;
        wakeLock.acquire();

        // Check countdownRing
        if (countdownRing != null) {
            // The flag is raised only around setElapsed(10) and restored afterward, so a finished
            // countdown is redrawn at its end value without the ring being left marked as
            // animating.
            if (!countdownRing.animating && restSeconds == 0) {
                countdownRing.animating = true;
                countdownRing.setElapsed(10);
                countdownRing.animating = false;
            }
        }

        // soundOn is restored from settings because onPause forced it to false.
        soundOn = SettingsStore.isSoundEnabled(this);
        super.onResume();
        // The banner request runs before the native ad is bound; if a native ad binds afterwards,
        // nativeAdShown keeps the banner card hidden when the banner loads.
        loadBigAd();
        if (bigAdView != null) {
            bigAdView.resume();
        }
        cachedNativeAd = AdCache.getInstance(AdHelper.getNativeIdProvider()).obtainAd(this);
        if (cachedNativeAd != null) {
            bindNativeAd(cachedNativeAd);
        }
    }

    /**
     * Releases the wake lock, gives the cached native ad back to AdCache, and mutes sound effects;
     * the countdown timers keep running.
     */
    @Override
    protected void onPause() {

        try {
            // The release is wrapped because the platform throws when a wake lock that is not held
            // is released.
            wakeLock.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cachedNativeAd != null) {
            AdCache.getInstance(AdHelper.getNativeIdProvider()).recycleAd(cachedNativeAd);
        }
        isResumed = false;
        soundOn = false;
        super.onPause();
        if (bigAdView != null) {
            bigAdView.pause();
        }
    }

    /**
     * Cancels every timer first so that no task posts again, then sets destroyed, which stops the
     * image handlers, recycles the cached frames and tears down the banner.
     */
    @Override
    public void onDestroy() {

        if (restTickTimer != null) {
            restTickTimer.cancel();
            restTickTimer = null;
        }
        if (restSecondTimer != null) {
            restSecondTimer.cancel();
            restSecondTimer = null;
        }
        // The flag is set before the image timers are cancelled; a message already queued is then
        // ignored by the handlers.
        destroyed = true;
        stopActionTimers();
        stopRestTimers();
        stopCurrentImageTimer();
        stopNextImageTimer();
        stepListView = null;

        // Recycled bitmaps must not be drawn again; the handlers check destroyed, and loadBitmap
        // reloads any recycled entry.
        recycleBitmaps();

        try {
            if (bigAdView != null) {
                bigAdView.setAdListener(null);
                bigAdView.destroy();
                bigAdView = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }

        // Clears Glide's memory cache, which holds the ad cover image loaded in bindNativeAd.
        Glide.get(this).clearMemory();

        super.onDestroy();
    }

    /**
     * Shows the ready title and the up arrow; the home item is routed to onBackPressed in
     * onOptionsItemSelected.
     */
    @Override
    public void initListeners() {
        showTitle(getString(R.string.td_ready));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Failures, for example when there is no action bar, are only printed so that phase changes
     * still go on.
     */
    private void showTitle(String title) {
        try {
            getSupportActionBar().setTitle(title);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Home behaves like back; the voice item toggles TTS mute, and the sound item flips soundOn
     * and saves it. Each toggle refreshes the icons through invalidateOptionsMenu.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else if (item.getItemId() == R.id.action_person_sound) {
            TtsManager.getInstance(getApplicationContext()).toggleMute(getApplicationContext(), true);
            invalidateOptionsMenu();
        } else if (item.getItemId() == R.id.action_other_sound) {
            soundOn = !soundOn;
            SettingsStore.setSoundEnabled(this, soundOn);
            invalidateOptionsMenu();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Maps text through VoiceTextManager for speech and lowercases the result; a null translation
     * becomes an empty string, so TTS never receives null.
     */
    private String translateText(String text) {
        Log.e("-changeText-", text + "---" + VoiceTextManager.translate(text));
        String str = VoiceTextManager.translate(text);
        if (str != null) {
            str = str.toLowerCase();
        } else {
            str = "";
        }
        return str;
    }


    /**
     * Request 100 always ends this activity, and a result of 301 is passed on to this activity's
     * caller.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100) {
            if (resultCode == 301) {
                setResult(301);
            }
            finish();
        }
    }

    /**
     * Opens DayActivity with a slide-from-left transition and closes this session.
     */
    private void goToDayActivity() {
        Intent intent = new Intent(this, DayActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.td_slide_in_left, R.anim.td_slide_out_right);
        finish();
    }

    /**
     * Shows a cached native ad only when its title, body, icon URL and cover URL are all
     * non-empty; otherwise it returns and leaves the card hidden.
     */
    protected void bindNativeAd(CachedAd nativeAdHolder) {
        if (nativeAdHolder != null) {
            NativeAd nativeAd = nativeAdHolder.nativeAd;
            if (nativeAd != null) {
                if (TextUtils.isEmpty(nativeAd.getAdTitle())) {
                    return;
                }
                if (TextUtils.isEmpty(nativeAd.getAdBody())) {
                    return;
                }
                if (TextUtils.isEmpty(nativeAd.getAdIcon().getUrl())) {
                    return;
                }
                if (TextUtils.isEmpty(nativeAd.getAdCoverImage().getUrl())) {
                    return;
                }
                // Once set, the flag stops loadBigAd from requesting banners and stops an already
                // loaded banner from being shown.
                nativeAdShown = true;

                // Show Ad
                actionAdCard.setVisibility(View.VISIBLE);

                actionAdTitle.setText(nativeAd.getAdTitle());
                actionAdSubTitle.setText(nativeAd.getAdBody());
                Glide.with(this).load(nativeAd.getAdCoverImage().getUrl()).into(actionAdCover);
                actionAdButton.setText(nativeAd.getAdCallToAction());

                // Register view
                nativeAd.registerViewForInteraction(actionAdCard);


                // The banner card is hidden here because only one of the two ad cards is meant to
                // be visible.
                bigAdCard.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Requests a medium-rectangle banner when the manager's isEnabled is true,
     * ExerciseData.debugMode is false, TTS reports ready and no native ad has been shown; the card
     * appears only once the banner loads.
     */
    private void loadBigAd() {
        try {
            if (ThirtyDayManager.getInstance(getApplicationContext()).isEnabled && !ExerciseData.debugMode) {
                if (TtsManager.getInstance(getApplicationContext()).isReady() && !nativeAdShown) {
                    bigAdView = new AdView(this);
                    bigAdView.setAdUnitId(AdmobConfig.bigAdUnitId);
                    bigAdView.setAdSize(AdSize.MEDIUM_RECTANGLE);
                    if (bigAdView != null) {
                        // The layout is cleared before the new AdView is added, because a new
                        // AdView is created on every resume.
                        bigAdLayout.removeAllViews();
                        bigAdLayout.addView(bigAdView);
                        bigAdCard.setVisibility(View.GONE);
                    }
                    AdRequest.Builder builder = new AdRequest.Builder();
                    AdRequest request = builder.build();
                    bigAdView.loadAd(request);
                    // The listener is attached after loadAd; onAdLoaded shows the card only if no
                    // native ad was bound in the meantime.
                    bigAdView.setAdListener(new AdListener() {
                                                @Override
                                                public void onAdLoaded() {
                                                    if (!nativeAdShown) {
                                                        bigAdCard.setVisibility(View.VISIBLE);
                                                        Log.e("Ads big", "onAdLoaded");
                                                    }
                                                }

                                                @Override
                                                public void onAdFailedToLoad(int errorCode) {
                                                    Log.e("Ads big", "onAdFailedToLoad");
                                                }

                                                @Override
                                                public void onAdOpened() {
                                                    Log.e("Ads", "onAdOpened");
                                                }

                                                @Override
                                                public void onAdLeftApplication() {

                                                }

                                                @Override
                                                public void onAdClosed() {
                                                    Log.e("Ads", "onAdClosed");
                                                }
                                            }
                    );

                }
            }
        } catch (Error e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Runs once a second on a timer thread; mode 0 counts restSeconds for the ready and rest
     * countdowns, and mode 1 counts actionSecondsLeft for timed steps, speaking or beeping as each
     * value is reached.
     */
    public class CountdownTask extends TimerTask {

        /**
         * Chosen at construction: 0 for rest, 1 for action, matching the value passed in by the
         * start methods.
         */
        private int mode;

        public CountdownTask(int mode) {
            this.mode = mode;
        }

        @Override
        public void run() {
            // While paused no second is taken off, so the countdown continues from the same value
            // after resume.
            if (playState == pausedState) {
                return;
            }
            if (mode == 0) {
                // Stops at 0, so repeated ticks after the end keep the value at 0 instead of going
                // negative.
                if (restSeconds != 0) {
                    restSeconds--;
                }

                // first 第一次开始的时候，预备
                if (currentIndex == 0) {
                    // The ready countdown announces only 3, 2 and 1, by speech when TTS is not
                    // muted or else by the countdown sound if soundOn.
                    if (restSeconds <= 3 && restSeconds > 0) {
                        if (!TtsManager.getInstance(getApplicationContext()).isMuted(getApplicationContext())) {
                            TtsManager.getInstance(getApplicationContext()).speak(getApplicationContext(), translateText(restSeconds + ""), false);
                        } else {
                            Log.e("--otherSoundEnable-", soundOn + "--");
                            if (soundOn) {
                                SoundPlayer.getInstance(DoActionsActivity.this).play(SoundPlayer.DI);
                            }
                        }
                    }

                    // The start sound plays on the tick that reaches 0, while tickHandler message
                    // 0 moves to the action screen.
                    if (restSeconds == 0 && soundOn) {
                        SoundPlayer.getInstance(DoActionsActivity.this).play(SoundPlayer.WHISTLE);
                    }
                } else {
                    // 休息最后5秒倒数提示
                    if (restSeconds <= 5 && restSeconds > 0) {

                        // Rest lead-ins announce 5 down to 1, so every value shown on the 5" label
                        // is heard.
                        if (!TtsManager.getInstance(getApplicationContext()).isMuted(getApplicationContext())) {
                            TtsManager.getInstance(getApplicationContext()).speak(getApplicationContext(), translateText(restSeconds + ""), true);
                        } else {
                            Log.e("--otherSoundEnable1-", soundOn + "--");
                            if (soundOn) {
                                SoundPlayer.getInstance(DoActionsActivity.this).play(SoundPlayer.DI);
                            }
                        }
                    }

                    if (restSeconds == 0 && soundOn) {
                        SoundPlayer.getInstance(DoActionsActivity.this).play(SoundPlayer.WHISTLE);
                    }
                }
                // Message 2 is sent on every tick in mode 0; it updates the label and starts a
                // later step's action when restSeconds reaches 0.
                tickHandler.sendEmptyMessage(2);
            }
            if (mode == 1) {
                // The step's count is read again each tick so the halfway call uses the current
                // step.
                if (actionSecondsLeft != 0) {
                    actionSecondsLeft--;
                }
                if (currentIndex < actionSteps.size()) {
                    int count = actionSteps.get(currentIndex).count;
                    // Halfway uses integer division: 30 gives 15 and 25 gives 12; for a count of 1
                    // it falls on 0, the same tick as the finish sound.
                    if (actionSecondsLeft == count / 2) {
                        TtsManager.getInstance(getApplicationContext()).speak(getApplicationContext(), translateText(getString(R.string.td_v_half_time)), false);
                    }
                    // 运动倒数3秒
                    if (actionSecondsLeft <= 3 && actionSecondsLeft > 0) {
                        if (!TtsManager.getInstance(getApplicationContext()).isMuted(getApplicationContext())) {
                            TtsManager.getInstance(getApplicationContext()).speak(getApplicationContext(), translateText(actionSecondsLeft + ""), false);
                        } else {
                            if (soundOn) {
                                SoundPlayer.getInstance(DoActionsActivity.this).play(SoundPlayer.DI);
                            }
                        }
                    }
                    // At 0 the finish sound plays and message 1 is sent; its handler stops these
                    // timers, so this happens once per step.
                    if (actionSecondsLeft == 0) {
                        if (soundOn) {
                            SoundPlayer.getInstance(DoActionsActivity.this).play(SoundPlayer.DING);
                        }
                        tickHandler.sendEmptyMessage(1);
                    }
                }
            }
        }
    }

    /**
     * 倒计时界面刷新
     */
    public class TickTask extends TimerTask {
        /**
         * 0 makes each tick send message 0 (ready ring redraw), 1 makes it send message 1 (action
         * progress redraw).
         */
        private int mode;

        public TickTask(int mode) {
            this.mode = mode;
        }

        @Override
        public void run() {
            // Paused ticks send nothing, so neither the ring nor the progress bar is redrawn until
            // play resumes.
            if (playState == pausedState) {
                return;
            }
            if (mode == 0) {
                tickHandler.sendEmptyMessage(0);
            }
            if (mode == 1) {
                tickHandler.sendEmptyMessage(1);
            }
        }
    }

    /**
     * 开始 当前屏幕
     */
    public class CurrentImageTask extends TimerTask {

        /**
         * Skips the tick while paused; otherwise it asks the action-screen handler to draw the
         * next frame.
         */
        @Override
        public void run() {
            if (playState == pausedState) {
                return;
            }
            sendCurrentImage();
        }
    }

    /**
     * Bitmap cache keyed by asset path, shared by both image handlers and cleared only in
     * recycleBitmaps.
     */
    private HashMap<String, Bitmap> bitmapCache = new HashMap<>();

    /**
     * Returns the cached bitmap for the frame at the given index, loading it through
     * ThirtyDayUtils on the first use or after a recycle; an index outside imagePaths throws,
     * which the callers catch.
     */
    private synchronized Bitmap loadBitmap(int position) {
        String imagePath = imagePaths.get(position);
        Bitmap bitmap = bitmapCache.get(imagePath);
        // A recycled entry is replaced rather than returned, so a frame recycled earlier is
        // reloaded on demand.
        if (bitmap == null || bitmap.isRecycled()) {
            bitmap = ThirtyDayUtils.loadBitmap(this, imagePath);
            bitmapCache.put(imagePath, bitmap);
        }
        return bitmap;
    }

    /**
     * Recycles every cached bitmap and empties the map; it shares loadBitmap's lock, so the two
     * never run at the same time.
     */
    private synchronized void recycleBitmaps() {
        try {
            Iterator<String> keys = bitmapCache.keySet().iterator();
            while (keys.hasNext()) {
                Bitmap bitmap = bitmapCache.get(keys.next());
                if (bitmap != null) {
                    bitmap.recycle();
                }
            }
            // Clearing the map after recycling means a later loadBitmap finds no entry and loads
            // the frame afresh.
            bitmapCache.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
