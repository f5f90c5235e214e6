/*
 * Builds and runs the settings screen: one list of section titles, toggles and action rows,
 * rebuilt from stored settings each time the screen resumes. Clicks are routed by each row's title
 * resource id to TTS helpers, sub-screens, a language picker, and Google Fit connect or
 * disconnect. Google Fit work builds a GoogleApiClient and connects it on a background thread. The
 * client's callbacks then write the stored flags, close the shared loading dialog and refresh the
 * list. The back key, the up arrow and a language change all leave through backToMain. A footer
 * shows the app version and counts rapid taps to switch a debug flag.
 */
package com.dralavia.thirtydayfitnesschallenge.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.Fitness;
import com.dralavia.thirtydayfitnesschallenge.MainTabActivity;
import com.dralavia.thirtydayfitnesschallenge.R;
import com.dralavia.thirtydayfitnesschallenge.adapter.SettingListAdapter;
import com.dralavia.thirtydayfitnesschallenge.base.BaseActivity;
import com.dralavia.thirtydayfitnesschallenge.common.AppConstant;
import com.dralavia.thirtydayfitnesschallenge.common.TtsConfig;
import com.dralavia.thirtydayfitnesschallenge.model.SettingItem;
import com.dralavia.thirtydayfitnesschallenge.service.GoogleFitService;
import com.dralavia.thirtydayfitnesschallenge.views.AlertDialogHelper;
import com.zj.lib.tts.TtsCache;
import com.zj.lib.tts.TtsManager;
import com.cylalor.thirtydaylib.ThirtyDayManager;
import com.cylalor.thirtydaylib.common.ExerciseData;
import com.cylalor.thirtydaylib.support.FeedbackUtils;
import com.cylalor.thirtydaylib.support.ErrorLogger;
import com.cylalor.thirtydaylib.support.IntentUtils;
import com.cylalor.thirtydaylib.support.LanguageUtils;
import com.cylalor.thirtydaylib.support.SettingsStore;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

/**
 * Acts as the list's own item click listener, registered in initList.
 */
public class SettingActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Backs the adapter directly, so it is cleared and refilled in place rather than replaced; the
     * adapter keeps seeing the same list instance.
     */
    private ArrayList<SettingItem> settingItems = new ArrayList<>();
    private ListView listView;
    private SettingListAdapter adapter;
    /**
     * Time of the previous tap on the version footer, compared with the next tap to decide whether
     * it counts as rapid.
     */
    private long lastClickTime;
    /**
     * Running count of rapid footer taps; it is reset to 0 only when it reaches 19.
     */
    private int clickCount;
    /**
     * Holds at most one loading dialog, because showLoading dismisses any earlier one before
     * showing a new one.
     */
    private ProgressDialog progressDialog;
    private boolean enabled = true;
    /**
     * Holds the client from the most recent connect or disconnect request; the callbacks of that
     * client read this field rather than a local copy.
     */
    private GoogleApiClient googleApiClient = null;
    /**
     * Created while the activity is constructed on the main thread, so runnables posted to it from
     * connectClient's worker thread run on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    public static boolean settingChanged = false;
    private void bindListView() {
        listView = (ListView) findViewById(R.id.setting_list);
    }

    /**
     * Rebuilds every row from current stored state, in display order, then notifies the adapter.
     * It runs on each resume, after each toggle and from the Google Fit callbacks. Type 5 rows
     * carry only a title and open a section. Type 2 rows carry a checked state. Type 0 rows carry
     * an icon and sometimes a summary.
     */
    private void loadSettingItems() {
        // Clearing first keeps repeated calls from appending duplicate rows.
        settingItems.clear();
        SettingItem item;

        // Workout
        item = new SettingItem();
        item.setType(5);
        item.setTitleId(R.string.setting_workout);
        item.setTitle(getString(R.string.setting_workout));
        settingItems.add(item);

        // audio
        item = new SettingItem();
        item.setType(2);
        item.setTitleId(R.string.sound);
        item.setTitle(getString(R.string.sound));
        item.setIcon(R.drawable.icon_03);
        // The checked state is read back from the manager on every rebuild, so a toggle saved in
        // onItemClick shows once the list is rebuilt.
        item.setChecked(ThirtyDayManager.getInstance(getApplicationContext()).isExerciseAudioEnabled());
        settingItems.add(item);

        // tts voice
        item = new SettingItem();
        item.setType(2);
        item.setTitleId(R.string.tts_voice);
        item.setTitle(getString(R.string.tts_voice));
        item.setIcon(R.drawable.icon_setting_tts_voice);
        item.setChecked(ThirtyDayManager.getInstance(getApplicationContext()).isCountdownAudioEnabled());
        // The last row of a section hides its divider; the next section title follows it.
        item.setShowDivider(false);
        settingItems.add(item);

        // tts option title
        item = new SettingItem();
        item.setType(5);
        item.setTitleId(R.string.tts_option);
        item.setTitle(getString(R.string.tts_option));
        settingItems.add(item);
        // These three rows exist only on API 14 and above, so later rows shift position on older
        // devices; onItemClick matches by title id, so the shift does not change which action
        // runs.
        if (Build.VERSION.SDK_INT >= 14) {
            // tts test
            item = new SettingItem();
            item.setType(0);
            item.setTitleId(R.string.tts_test);
            item.setTitle(getString(R.string.tts_test));
            item.setIcon(R.drawable.icon_10);
            settingItems.add(item);

            // select tts
            item = new SettingItem();
            item.setType(0);
            item.setTitleId(R.string.select_tts);
            item.setTitle(getString(R.string.select_tts));
            item.setIcon(R.drawable.icon_06);
            item.setSummary(TtsManager.getEngineLabel(SettingActivity.this));
            settingItems.add(item);

            // install more tts
            item = new SettingItem();
            item.setType(0);
            item.setTitleId(R.string.download_tts);
            item.setTitle(getString(R.string.download_tts));
            item.setIcon(R.drawable.icon_09);
            settingItems.add(item);
        }

        // tts name
        item = new SettingItem();
        item.setType(0);
        item.setTitleId(R.string.tts_name);
        item.setTitle(getString(R.string.tts_name));
        item.setIcon(R.drawable.icon_12);
        // The stored voice language is either empty, a language code, or a language and country
        // joined by a hyphen. For example, "en-US" splits into two parts, builds Locale("en",
        // "US") and, with an English UI locale, shows "English - United States".
        String voice = TtsManager.getVoiceLanguage(SettingActivity.this);
        // An empty stored value shows the localized default label instead of a language name.
        if (voice.equals("")) {
            item.setSummary(getString(R.string.default_text));
        } else {
            String[] value = voice.split("-");
            Locale l2 = getResources().getConfiguration().locale;
            if (value.length == 1) {
                Locale l = new Locale(value[0]);
                item.setSummary(l.getDisplayLanguage(l2));
            } else if (value.length > 1) {
                Locale l = new Locale(value[0], value[1]);
                item.setSummary(l.getDisplayLanguage(l2) + " - " + l.getDisplayCountry(l2));
            } else {
                item.setSummary(voice);
            }
        }
        settingItems.add(item);

        // install tts data
        item = new SettingItem();
        item.setType(0);
        item.setTitleId(R.string.tts_data);
        item.setTitle(getString(R.string.tts_data));
        item.setIcon(R.drawable.icon_13);
        settingItems.add(item);

        // device tts setting
        item = new SettingItem();
        item.setType(0);
        item.setTitleId(R.string.device_tts_setting);
        item.setTitle(getString(R.string.device_tts_setting));
        item.setIcon(R.drawable.icon_14);
        item.setShowDivider(false);
        settingItems.add(item);

        // General
        item = new SettingItem();
        item.setType(5);
        item.setTitleId(R.string.setting_general);
        item.setTitle(getString(R.string.setting_general));
        settingItems.add(item);

        // google fit
        item = new SettingItem();
        item.setType(2);
        item.setTitleId(R.string.syn_with_google_fit);
        item.setTitle(getString(R.string.syn_with_google_fit));
        item.setIcon(R.drawable.icon_15);
        // Reflects the stored google_fit_option flag, which only the Google Fit connect and
        // disconnect callbacks write.
        item.setChecked(SettingsStore.getBoolean(SettingActivity.this, "google_fit_option", false));
        settingItems.add(item);

        item = new SettingItem();
        item.setType(0);
        item.setTitleId(R.string.setting_fit_health_data);
        item.setTitle(getString(R.string.setting_fit_health_data));
        item.setIcon(R.drawable.icon_24);
        settingItems.add(item);

        // remind
        item = new SettingItem();
        item.setType(0);
        item.setTitleId(R.string.remind_tip);
        item.setTitle(getString(R.string.remind_tip));
        item.setIcon(R.drawable.icon_11);
        settingItems.add(item);

        item = new SettingItem();
        item.setType(0);
        item.setTitleId(R.string.set_units);
        item.setTitle(getString(R.string.set_units));
        item.setIcon(R.drawable.ic_metric);
        settingItems.add(item);

        // Languages
        item = new SettingItem();
        item.setType(0);
        item.setTitleId(R.string.language_txt);
        item.setTitle(getString(R.string.language_txt));
        item.setIcon(R.drawable.icon_17);
        item.setSummary(LanguageUtils.getLanguageName(SettingActivity.this));
        settingItems.add(item);

        // Support us
        item = new SettingItem();
        item.setType(5);
        item.setTitleId(R.string.set_support_us);
        item.setTitle(getString(R.string.set_support_us));
        settingItems.add(item);

        item = new SettingItem();
        item.setType(0);
        item.setTitleId(R.string.rate_us);
        item.setTitle(getString(R.string.rate_us));
        item.setIcon(R.drawable.icon_21);
        settingItems.add(item);

        item = new SettingItem();
        item.setType(0);
        item.setTitleId(R.string.feedback);
        item.setTitle(getString(R.string.feedback));
        item.setIcon(R.drawable.icon_22);
        settingItems.add(item);

        item = new SettingItem();
        item.setType(0);
        item.setTitleId(R.string.privacy_policy);
        item.setTitle(getString(R.string.privacy_policy));
        item.setIcon(R.drawable.icon_policy);
        settingItems.add(item);

        // Needed because the list was changed in place; without it the ListView would keep drawing
        // stale rows.
        adapter.notifyDataSetChanged();
    }

    /**
     * Creates the adapter before onResume first calls loadSettingItems, which relies on a non-null
     * adapter. The footer is added before setAdapter because older Android versions reject
     * addFooterView after an adapter is set.
     */
    private void initList() {
        adapter = new SettingListAdapter(SettingActivity.this,
                settingItems);
        listView.addFooterView(createVersionView());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    private void openReminderSettings() {
        Intent intent = new Intent();
        intent.setClass(SettingActivity.this, SettingReminder.class);
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view must be bound before initList uses it; the list stays empty until onResume
        // fills it.
        bindListView();
        initList();
    }

    @Override
    public void onResume() {
        // Rebuilding on every resume picks up changes made on screens opened from here, such as
        // reminders, units or the TTS engine choice.
        loadSettingItems();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Request code 3 comes from the Google Fit resolution started in connectGoogleFit's failure
     * listener.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        if (requestCode == 2) {
            // When TtsManager reports a successful check result, the stored voice language is
            // cleared and the test text is spoken with the current engine.
            if (TtsManager.getInstance(this).handleCheckResult(this,
                    resultCode, data)) {
                //成功安装了TTS引擎后
                TtsManager.clearVoiceLanguage(SettingActivity.this);
                TtsManager.getInstance(SettingActivity.this)
                        .speakTestText(TtsConfig.testText);
            }
        } else if (requestCode == 3 && resultCode == RESULT_OK) {
            connectGoogleFit();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // backToMain finishes this screen and opens the main tab, and the key is then still passed
        // to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backToMain();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Any earlier dialog is closed first, so only one dialog is tracked and hideLoading can always
     * reach it. Making it cancelable lets the user dismiss it if a callback never arrives.
     */
    protected void showLoading() {
        hideLoading();
        progressDialog = ProgressDialog.show(SettingActivity.this, null, getString(R.string.loading));
        progressDialog.setCancelable(true);
    }

    /**
     * The reference is cleared only when a showing dialog is dismissed. Any exception from
     * dismissing is printed and ignored, so callers never have to guard this call.
     */
    protected void hideLoading() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @SuppressLint("NewApi")
    @Override
    public void onItemClick(AdapterView<?> ad, View view, int position, long arg3) {
        // The footer sits at position settingItems.size(), so this check keeps footer taps out.
        // For example, with 20 rows, position 20 is the version view and is skipped.
        if (position < settingItems.size()) {
            SettingItem item = (SettingItem) settingItems.get(position);
            // Actions are chosen by title resource id rather than position, so adding, removing or
            // reordering rows in loadSettingItems keeps each action attached to its row.
            int title = item.getTitleId();

            if (title == R.string.tts_voice) {
                ErrorLogger.logEvent(SettingActivity.this, "Setting", "点击Countdown with audio", "");
                // Each toggle flips the row, saves the new value, then rebuilds the list from the
                // saved value.
                item.setChecked(!item.isChecked());
                ThirtyDayManager.getInstance(getApplicationContext()).setCountdownAudioEnabled(item.isChecked());
                loadSettingItems();
            } else if (title == R.string.sound) {
                ErrorLogger.logEvent(SettingActivity.this, "Setting", "点击Exercise with audio", "");

                item.setChecked(!item.isChecked());
                ThirtyDayManager.getInstance(getApplicationContext()).setExerciseAudioEnabled(item.isChecked());
                loadSettingItems();
            } else if (title == R.string.tts_test) {
                ErrorLogger.logEvent(SettingActivity.this, "Setting", "点击测试TTS引擎", "");

                TtsManager.getInstance(SettingActivity.this).speakTestText(
                        TtsConfig.testText);
            } else if (title == R.string.select_tts) {
                ErrorLogger.logEvent(SettingActivity.this, "Setting", "点击切换TTS引擎", "");

                TtsManager.getInstance(SettingActivity.this)
                        .selectEngine(SettingActivity.this);
            } else if (title == R.string.download_tts) {
                ErrorLogger.logEvent(SettingActivity.this, "Setting", "点击更多TTS引擎", "");

                TtsManager.openStoreSearch(SettingActivity.this);
            } else if (title == R.string.tts_name) {
                ErrorLogger.logEvent(SettingActivity.this, "Setting", "点击tts_name", "");
                // After a voice language is picked, the TTS engine is shut down and started again.
                // A one-shot ready callback speaks the test text and then clears itself, so later
                // ready events stay silent.
                TtsManager.getInstance(SettingActivity.this).selectVoiceLanguage(
                        SettingActivity.this, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                TtsManager.getInstance(SettingActivity.this).shutdownTts();
                                TtsManager.getInstance(SettingActivity.this).initTts(true);
                                TtsManager.getInstance(SettingActivity.this).callback = new TtsManager.Callback() {
                                    @Override
                                    public void onReady() {
                                        TtsManager.getInstance(SettingActivity.this)
                                                .speakTestText(TtsConfig.testText);
                                        TtsManager.getInstance(SettingActivity.this).callback = null;
                                    }
                                };
                                // Rebuilds the list so the tts_name summary shows the newly chosen
                                // language.
                                loadSettingItems();
                            }
                        });
            } else if (title == R.string.tts_data) {
                ErrorLogger.logEvent(SettingActivity.this, "Setting", "点击下载TTS数据", "");
                TtsManager.openInstallTtsData(SettingActivity.this);
            } else if (title == R.string.device_tts_setting) {
                ErrorLogger.logEvent(SettingActivity.this, "Setting", "点击系统TTS设置", "");
                TtsManager.openTtsSettings(SettingActivity.this);
            } else if (title == R.string.remind_tip) {
                ErrorLogger.logEvent(SettingActivity.this, "Setting", "点击提醒设置", "");
                openReminderSettings();
            } else if (title == R.string.language_txt) {
                ErrorLogger.logEvent(SettingActivity.this, "Setting", "点击Languages", "");
                // Defaults to -1 when no index is stored, and is passed as the dialog's initially
                // checked item.
                int languageIndex = SettingsStore.getIntCompat(SettingActivity.this, "langage_index", -1);

                try {
                    AlertDialogHelper.AlertDialogBuilder builder = new AlertDialogHelper.AlertDialogBuilder(SettingActivity.this);
                    builder.setSingleChoiceItems(LanguageUtils.languageNames, languageIndex,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Order matters. The new index is saved, cached speech and
                                    // exercise data are dropped, the locale is applied, and only
                                    // then are categories reloaded, so they and the main screen
                                    // rebuild in the new language.
                                    LanguageUtils.setLanguageIndex(SettingActivity.this, which);
                                    dialog.dismiss();

                                    //清除ttscache
                                    TtsCache.getInstance().clearCache(getApplicationContext());
                                    // 清除缓存
                                    ThirtyDayManager.getInstance(getApplicationContext()).clearCache();
                                    Log.e("--cache clera--", "-cache clera-");
                                    LanguageUtils.applyLanguage(getApplicationContext(), which);
                                    ThirtyDayManager.getInstance(getApplicationContext()).loadCategories();
                                    AppConstant.dataLoaded = false;
                                    // Leaving to the main tab rebuilds it in the newly applied
                                    // language.
                                    backToMain();
                                }
                            });
                    builder.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (title == R.string.screen_on) {
                ErrorLogger.logEvent(SettingActivity.this, "Setting", "点击Keep the screen on", "");

                item.setChecked(!item.isChecked());
                SettingsStore.putBoolean(SettingActivity.this, "keep_screen_on", item.isChecked());
                loadSettingItems();
            } else if (title == R.string.rate_us) {
                ErrorLogger.logEvent(SettingActivity.this, "Setting", "点击Rate us", "");
                // ActivityNotFoundException is caught so a device with no app able to open the
                // link just stays on this screen.
                try {
                    IntentUtils.getInstance().openUrl(SettingActivity.this, "https://play.google.com/store/apps/details?id=com.dralavia.thirtydayfitnesschallenge");
                } catch (ActivityNotFoundException anfe) {
                    anfe.printStackTrace();
                }
            } else if (title == R.string.feedback) {
                ErrorLogger.logEvent(SettingActivity.this, "Setting", "点击Feedback", "");
                FeedbackUtils.sendFeedback(SettingActivity.this);
            } else if (title == R.string.privacy_policy) {
                // The policy screen is started and this screen is finished, so back from the
                // policy does not return here.
                openPrivacyPolicy();
            } else if (title == R.string.syn_with_google_fit) {
                ErrorLogger.logEvent(SettingActivity.this, "Setting", "点击GoogleFit", "");

                // The loading dialog is closed later by the async connect or disconnect path, or
                // below when Play Services is not available or its check fails.
                showLoading();
                // The row's checked state shows the current connection, so an unchecked row
                // connects and a checked row disconnects. The row is not flipped here; the
                // callbacks save the flag and refresh it.
                if (!item.isChecked()) {
                    //链接GoogleFit
                    try {
                        // Connects only when Play Services reports SUCCESS; any other status,
                        // Exception or Error closes the dialog at once so it is not left open.
                        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(SettingActivity.this) == ConnectionResult.SUCCESS) {
                            connectGoogleFit();
                        } else {
                            hideLoading();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        hideLoading();
                    } catch (Error e) {
                        e.printStackTrace();
                        hideLoading();
                    }
                } else {
                    //断开与GoogleFit的链接
                    disconnectGoogleFit();
                }
                // Rebuilds from the stored flag, which is unchanged until a callback runs, so the
                // row keeps its old state for now.
                loadSettingItems();
            } else if (title == R.string.setting_fit_health_data) {
                startActivity(new Intent(this, FitActivity.class));
            } else if (title == R.string.set_units) {
                startActivity(new Intent(this, UnitActivity.class));
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    public void initViews() {

    }

    @Override
    public void initListeners() {
        // Sets the screen title and shows the up arrow, which onOptionsItemSelected handles.
        getSupportActionBar().setTitle(getString(R.string.setting));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void initData() {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        // The up arrow leaves the same way as the back key; returning true marks the event as
        // handled.
        if (item.getItemId() == android.R.id.home) {
            backToMain();
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Finishes this screen before starting the main tab with EXTRA_FRESH_START false, so back navigation
     * does not return here.
     */
    private void backToMain() {
        finish();
        Intent i = new Intent(SettingActivity.this,MainTabActivity.class);
        // The extra is set to false before the main tab is started.
        i.putExtra(MainTabActivity.EXTRA_FRESH_START, false);
        startActivity(i);
    }

    private void openPrivacyPolicy() {
        Intent intent = new Intent(SettingActivity.this, PrivacyPolicyActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Builds the footer text as "Version " + versionName + the optional "version" property from
     * the assets file config.properties, with no separator. For example, versionName "2.1" and
     * property "b7" give "Version 2.1b7". If the asset is missing, buildInfo stays empty. If the
     * package lookup fails, the text stays "Version ".
     */
    private View createVersionView() {
        TextView tv = new TextView(this);
        tv.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        tv.setTextColor(getResources().getColor(R.color.green));
        tv.setText("Version ");
        try {
            Properties properties = new Properties();
            try {
                AssetManager assetManager = getAssets();
                InputStream inputStream = assetManager.open("config.properties");
                try {
                    properties.load(inputStream);
                } finally {
                    // Closing in finally releases the asset stream even when load throws.
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            String buildInfo = "";
            if (properties.containsKey("version")) {
                buildInfo = properties.getProperty("version");
            }
            tv.setText("Version " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName + buildInfo);
        } catch (Exception e) {
            ErrorLogger.logError(this, "MainActivity2", e, false);
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
        // Tapping the version quickly toggles debug mode
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap counts only if it comes within 500 ms of the previous one. The very first
                // tap never counts, because lastClickTime starts at 0. A slow tap does not reset
                // the count. So the count reaches 9, turning the flag on, at the tenth tap of an
                // unbroken rapid run. At 19 it turns off and restarts from 0. Each threshold fires
                // once per cycle because the count rises by one.
                long time = System.currentTimeMillis();
                if (time - lastClickTime < 500) {
                    clickCount++;
                    if (clickCount == 9) {
                        AppConstant.debugMode = true;
                        ExerciseData.debugMode = true;
                        Toast.makeText(SettingActivity.this, "debugMode on", Toast.LENGTH_LONG).show();
                    }
                    if (clickCount == 19) {
                        clickCount = 0;
                        AppConstant.debugMode = false;
                        ExerciseData.debugMode = false;
                        Toast.makeText(SettingActivity.this, "debugMode off", Toast.LENGTH_LONG).show();
                    }
                }
                lastClickTime = time;
            }
        });
        tv.setGravity(Gravity.CENTER);
        return tv;
    }

    /**
     * Builds a client with the Sessions and History APIs and activity and body write scopes, then
     * connects it off the main thread. On success the authed and option flags are saved as true,
     * the row is checked, and GoogleFitService is started. A failure that has a resolution
     * launches it with request code 3, which onActivityResult answers by calling this method
     * again.
     */
    private void connectGoogleFit() {
        // Google api client
        GoogleApiClient.Builder clientBuilder = new GoogleApiClient.Builder(
                SettingActivity.this);
        clientBuilder.addApi(Fitness.SESSIONS_API);
        clientBuilder.addScope(new Scope(
                "https://www.googleapis.com/auth/fitness.activity.write"));
        clientBuilder.addApi(Fitness.HISTORY_API);
        clientBuilder
                .addScope(new Scope("https://www.googleapis.com/auth/fitness.body.write"));
        clientBuilder
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(Bundle bundle) {
                        // Connected to google fit
                        SettingsStore.putBoolean(SettingActivity.this,
                                "google_fit_authed", true);
                        // The client is used only to confirm access here, so it is disconnected
                        // right after the flag is saved.
                        googleApiClient.disconnect();
                        SettingsStore
                                .putBoolean(SettingActivity.this, "google_fit_option", true);
                        // Runs after google_fit_option is saved as true, so the rebuild inside
                        // shows the row checked.
                        loadAdmob(true);
                        hideLoading();
                        Toast.makeText(
                                SettingActivity.this.getApplicationContext(),
                                getString(R.string.connect_to_google_fit_successfully),
                                Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(SettingActivity.this,
                                GoogleFitService.class);
                        startService(intent);
                    }
                    @Override
                    public void onConnectionSuspended(int i) {
                        hideLoading();
                    }
                });

        clientBuilder
                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(
                            ConnectionResult connectionResult) {
                        if (connectionResult.hasResolution()) {
                            // Marked as not authed before the resolution UI opens, so an abandoned
                            // resolution leaves the flag false.
                            SettingsStore.putBoolean(SettingActivity.this,
                                    "google_fit_authed", false);
                            try {
                                connectionResult.startResolutionForResult(
                                        SettingActivity.this, 3);
                            } catch (IntentSender.SendIntentException e) {
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(SettingActivity.this.getApplicationContext(),
                                    getString(R.string.connect_to_google_fit_failed),
                                    Toast.LENGTH_SHORT).show();
                            hideLoading();
                        }
                    }
                });
        // Assigned before connecting so that onConnected, which reads the field, disconnects this
        // same client.
        googleApiClient = clientBuilder.build();
        connectClient(googleApiClient);
    }

    /**
     * Builds a client with only the Config API. Once it connects, it asks Fitness to disable
     * access. On success both stored flags are cleared and the row is unchecked; on failure a
     * toast is shown. The client is disconnected after either result.
     */
    private void disconnectGoogleFit() {
        try {
            GoogleApiClient.Builder clientBuilder = new GoogleApiClient.Builder(
                    SettingActivity.this);
            clientBuilder.addApi(Fitness.CONFIG_API);
            clientBuilder
                    .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                        @Override
                        public void onConnected(Bundle bundle) {
                            try {
                                // Uses the field, which already holds the client built below,
                                // because it is assigned before connectClient starts the
                                // connection.
                                Fitness.ConfigApi.disableFit(
                                        googleApiClient).setResultCallback(
                                        new ResultCallback() {
                                            @Override
                                            public void onResult(Result result) {
                                                // The result of disableFit is a Status, so the cast
                                                // lets isSuccess decide which branch runs.
                                                handleDisableStatus((Status) result);
                                            }

                                            public void handleDisableStatus(
                                                    Status status) {
                                                hideLoading();
                                                if (status.isSuccess()) {
                                                    SettingsStore
                                                            .putBoolean(
                                                                    SettingActivity.this,
                                                                    "google_fit_authed",
                                                                    false);
                                                    SettingsStore
                                                            .putBoolean(
                                                                    SettingActivity.this,
                                                                    "google_fit_option",
                                                                    false);

                                                    Toast.makeText(
                                                            SettingActivity.this
                                                                    .getApplicationContext(),
                                                            getString(R.string.disconnect_to_google_fit_successfully),
                                                            Toast.LENGTH_SHORT)
                                                            .show();

                                                    // Runs after google_fit_option is saved as false, so
                                                    // the rebuild inside shows the row unchecked.
                                                    loadAdmob(false);

                                                } else {
                                                    Toast.makeText(
                                                            SettingActivity.this
                                                                    .getApplicationContext(),
                                                            getString(R.string.disconnect_to_google_fit_failed),
                                                            Toast.LENGTH_SHORT)
                                                            .show();
                                                }
                                                googleApiClient.disconnect();
                                            }
                                        });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onConnectionSuspended(int i) {
                            hideLoading();
                        }
                    });

            clientBuilder
                    .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                        @Override
                        public void onConnectionFailed(
                                ConnectionResult result) {
                            // This message is a literal rather than a string resource, so it is
                            // not translated.
                            Toast.makeText(
                                    SettingActivity.this
                                            .getApplicationContext(),
                                    "Disconnect from Google Fit Failed",
                                    Toast.LENGTH_SHORT).show();
                            hideLoading();
                        }
                    });

            googleApiClient = clientBuilder.build();
            connectClient(googleApiClient);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * blockingConnect cannot run on the main thread, so it runs on a new thread and waits up to 60
     * seconds. Whatever it returns, the loading dialog is then closed through the main-thread
     * handler. The client's own callbacks, not this result, report success or failure.
     */
    private void connectClient(final GoogleApiClient client) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                ConnectionResult result = client.blockingConnect(60,
                        TimeUnit.SECONDS);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                    }
                });
            }
        });
        thread.start();
    }

    /**
     * Returns the first row whose title id equals the argument, or null when no row matches.
     */
    private SettingItem findSettingItem(int settingType) {
        if (settingItems != null) {
            for (SettingItem item : settingItems) {
                if (item.getTitleId() == settingType) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Marks the Google Fit row and rebuilds the list. The rebuild replaces the rows with ones read
     * from the stored google_fit_option flag. Both callers save that flag first, so the row ends
     * up matching the flag.
     */
    private void loadAdmob(boolean enabled) {
        SettingItem item = findSettingItem(R.string.syn_with_google_fit);
        if (item != null) {
            item.setChecked(enabled);
            loadSettingItems();
        }
    }
}
