/*
 * Wraps Android's TextToSpeech in a process-wide singleton that picks an engine, starts it with a
 * saved or fallback language, and speaks text. Calling initTTS or initTts does one of two things.
 * If TtsPrefs holds a saved engine, it rebuilds that engine, and a progress dialog fed by
 * ProgressRunnable runs until InitListener reports. Otherwise it lists the installed engines so
 * the user can pick one. A pick starts the engine's voice-data check, whose activity result must
 * be passed to handleCheckResult; that stores the voices and rebuilds the engine. Every member
 * shares one Context, which each getInstance call replaces. Readiness lives in VoiceManager, and
 * callers can wait for it through the single callback field.
 */
package com.zj.lib.tts;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.speech.tts.TextToSpeech.EngineInfo;
import android.speech.tts.UtteranceProgressListener;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zj.lib.tts.provider.VoiceListProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TtsManager {

    /**
     * The single instance. getEngine reads it statically, so the synthesis service can reach the
     * engine without holding a TtsManager.
     */
    private static TtsManager sInstance;

    private TtsManager(Context context) {
        setContext(context);
    }

    /**
     * Creates the instance on the first call, and on every call swaps in the given context. Prefs,
     * dialogs and the progress thread then use whichever context called last, and it stays until
     * another call replaces it.
     */
    public synchronized static TtsManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new TtsManager(context);
        }
        sInstance.setContext(context);
        return sInstance;
    }

    /**
     * Opens a store search for text-to-speech apps. The first intent is bound to the store package
     * com.android.vending. If no activity handles it, the same URL is sent unbound, so any app
     * that views http links can take it. An ActivityNotFoundException from that second attempt
     * propagates to the caller.
     */
    public static void openStoreSearch(Context context) {
        try {
            Intent setIntent = new Intent();
            setIntent.setAction(Intent.ACTION_VIEW);
            setIntent.setData(Uri.parse("http://play.google.com/store/search?q="
                    + "text to speech"));
            setIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            setIntent.setPackage("com.android.vending");
            context.startActivity(setIntent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Intent setIntent = new Intent();
            setIntent.setAction(Intent.ACTION_VIEW);
            setIntent.setData(Uri.parse("http://play.google.com/store/search?q="
                    + "text to speech"));
            setIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(setIntent);
        }
    }

    /**
     * The app hands over its Google Analytics id once at start, before the first event.
     */
    public static void setTrackingId(String trackingId) {
        AnalyticsHelper.setTrackingId(trackingId);
    }

    /**
     * The app registers the source of the phrases it speaks.
     */
    public static void setVoiceSource(VoiceListProvider voiceSource) {
        VoiceManager.getInstance().setVoiceSource(voiceSource);
    }

    /**
     * The engine as it is now, for the synthesis service; null before init.
     */
    static TextToSpeech getEngine() {
        return sInstance == null ? null : sInstance.tts;
    }

    /**
     * Label of the engine saved by one of the engine choosers; it is empty until a choice has been
     * stored.
     */
    public static String getEngineLabel(Context context) {
        return TtsPrefs.getString(context, "tts_engine_lable", "");
    }

    public static String getVoiceLanguage(Context context) {
        return TtsPrefs.getString(context, "voice_language", "");
    }

    /**
     * Writes the same empty value the prefs return when unset. The next InitListener run then
     * resolves its locale from an empty string through LocaleResolver.
     */
    public static void clearVoiceLanguage(Context context) {
        TtsPrefs.putString(context, "voice_language", "");
        VoiceConfigHolder.getInstance(context).reload();
    }

    /**
     * Targets the saved engine by its package name. If no activity answers, only the stack trace
     * is printed.
     */
    public static void openInstallTtsData(Context context) {
        try {
            Intent installTTSDataIntent = new Intent();
            installTTSDataIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
            installTTSDataIntent.setPackage(
                    TtsPrefs.getString(context, "tts_engine_name", ""));
            installTTSDataIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(installTTSDataIntent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开设置页
     */
    public static void openTtsSettings(Context context) {
        // Opens the system TTS settings by their action string; a missing handler only prints the
        // stack trace.
        try {
            Intent setTtsSettings = new Intent();
            setTtsSettings.setAction("com.android.settings.TTS_SETTINGS");
            setTtsSettings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(setTtsSettings);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Not synchronized itself. getInstance calls it under the class lock, but a direct call
     * replaces the context without any lock.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    public boolean enabled = true;
    /**
     * Used for prefs, dialogs and UI-thread posts. Progress updates, the ready callback and the
     * data checks need it to be an Activity. The init dialog and the not-hear dialog need an
     * AppCompatActivity.
     */
    private Context context;

    /**
     * Null until initTts builds it. It becomes null again after shutdownTts, after the
     * no-saved-engine listing, or after the init dialog's cancel, and the next initTts call builds
     * a new one.
     */
    private TextToSpeech tts;

    /**
     * Set true after each speak call. The utterance listeners set it back to false when the engine
     * reports done or error.
     */
    private static volatile boolean speaking = false;

    /**
     * Activity started by the positive button of the no-TTS tip. initTTS sets it; while it is
     * null, that button only records that the tip was shown.
     */
    private Class<?> targetActivityClass = null;


    @SuppressLint("NewApi")
    public synchronized TextToSpeech initTts(boolean checkData) {
        boolean finish = false;
        if (tts == null) {
            // Cleared before building, so speak stays silent until InitListener marks the new
            // engine ready.
            VoiceManager.getInstance().setReady(false);
            // This first instance uses the default engine and has no init listener. It is shut down
            // and replaced below once an engine is saved, or used only to list engines.
            tts = new TextToSpeech(context.getApplicationContext(), null);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                final String enginePackageName = TtsPrefs.getString(context, "tts_engine_name", "");
                final String engineLable = TtsPrefs.getString(context, "tts_engine_lable", "");
                // Both values must be non-empty; every chooser in this class writes the two
                // together.
                if (!enginePackageName.equals("") && !engineLable.equals("")) {
                    showInitDialog();
                    // The start time is static; InitListener reads it to report the init duration
                    // in whole seconds.
                    initStartTime = System.currentTimeMillis();
                    Log.v("TTSInit", "TTSInit Start time=" + initStartTime);
                    // The thread advances the progress bar on a timer until InitListener stops it,
                    // independent of the engine's real progress.
                    progressRunnable = new ProgressRunnable();
                    progressThread = new Thread(progressRunnable);
                    progressThread.start();
                    AnalyticsHelper.sendEvent(context, "TTS", "初始化", "开始");
                    // The default-engine instance is shut down before the saved engine replaces
                    // it, so only one engine connection is held.
                    tts.shutdown();
                    tts = new TextToSpeech(context.getApplicationContext(), new InitListener(), enginePackageName);
                    if (tts == null) {
                        AnalyticsHelper.sendEvent(context, "TTS", "初始化", "创建TTS对象返回null");
                    }
                    Log.v("TTSInit", "TTSInit After TextToSpeech");
                } else {
                    // getEngines must be read before shutdownTts, which also sets tts to null.
                    // This branch therefore returns null, and callers see no engine until a choice
                    // is made and its data-check result arrives.
                    final List<EngineInfo> engines = tts.getEngines();
                    shutdownTts();
                    final int size = engines.size();
                    // With several engines the user must pick. The dialog is not cancelable, and
                    // finish keeps the loading spinner up until the data-check result comes back.
                    if (size > 1) {
                        finish = true;
                        final String[] engineNames = new String[size];
                        for (int i = 0; i < size; i++) {
                            engineNames[i] = engines.get(i).label;
                        }
                        try {
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setTitle(R.string.ttslib_tts_engine_list_title);
                            builder.setCancelable(false);
                            builder.setSingleChoiceItems(engineNames, -1, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    final EngineInfo engine = engines.get(which);
                                    TtsPrefs.putString(context, "tts_engine_lable", engine.label);
                                    TtsPrefs.putString(context, "tts_engine_name", engine.name);
                                    AnalyticsHelper.sendEvent(context, "TTS", "Engine", engine.name);
                                    // The data check runs only through an Activity, because its
                                    // result comes back with request code 2 and the activity must
                                    // pass it to handleCheckResult.
                                    if (checkData && context instanceof Activity) {
                                        checkTtsData((Activity) context, engine.name);
                                    }
                                    dialog.dismiss();
                                }
                            });
                            builder.create();
                            builder.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (size == 1) {
                        finish = true;
                        final EngineInfo engine = engines.get(0);
                        TtsPrefs.putString(context, "tts_engine_lable", engine.label);
                        TtsPrefs.putString(context, "tts_engine_name", engine.name);
                        AnalyticsHelper.sendEvent(context, "TTS", "Engine", engine.name);
                        if (checkData && context instanceof Activity) {
                            getInstance(context).checkTtsData((Activity) context, engine.name);
                        }
                    }
                }
            }
        } else {
            Log.v("TTSInit", "tts instance is not null");
        }
        // Hides the spinner unless a chooser or data check is still pending. In the saved-engine
        // branch the init dialog has taken over the display.
        if (!finish) {
            hideLoading();
        }
        return tts;
    }


    /**
     * Guards shutdownTts against the language setup on InitListener's worker thread. initTts
     * synchronizes on the instance instead, so the two are separate locks.
     */
    private Object lock = new Object();

    /**
     * Calling it with no engine only logs. If shutdown throws, the exception is printed and the
     * assignment to null is skipped.
     */
    public void shutdownTts() {
        synchronized (lock) {
            try {
                if (tts != null) {
                    tts.shutdown();
                    tts = null;
                }
                Log.e("tts", "destroy tts");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Starts the engine's voice-data check for a result with request code 2. An empty package adds
     * no package filter, which is how initTTS calls it before ICS. With no handler, the no-TTS tip
     * shows with the OK label.
     */
    public void checkTtsData(Activity activity, String enginePackageName) {
        try {
            Intent checkIntent = new Intent();
            checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
            if (!enginePackageName.equals("")) {
                checkIntent.setPackage(enginePackageName);
            }
            activity.startActivityForResult(checkIntent, 2);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            showNoTtsTip(activity, false);
        }
    }

    /**
     * Turns the check result into the voice_config pref that selectVoiceLanguage reads. A pass
     * stores result success, with data holding the deduplicated voice array as a string; any other
     * code stores result failed. It returns true only for a pass that carries a voice list. A pass
     * without the availableVoices extra returns false before writing, so the previous config
     * stays.
     */
    private boolean parseVoiceData(Context context, int resultCode, Intent data) {
        boolean hasData = false;
        JSONObject jo = new JSONObject();
        if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
            ArrayList<String> availableVoices = (ArrayList<String>) data.getSerializableExtra("availableVoices");
            if (availableVoices == null) {
                return hasData;
            }
            JSONArray ja = new JSONArray();
            // A voice is dropped when a kept voice has the same number of dash parts and the same
            // first part, plus the same second part when there are two or more. For example,
            // en-US-female then en-US-male keeps only en-US-female. en-US and en-GB are both kept,
            // and en and en-US are both kept because their part counts differ.
            for (String availableVoice : availableVoices) {
                boolean has = false;
                try {
                    for (int j = 0; j < ja.length(); j++) {
                        String keptVoice = ja.getString(j);
                        String[] keptParts = keptVoice.split("-");
                        String[] voiceParts = availableVoice.split("-");
                        if (keptParts.length != voiceParts.length) {
                            continue;
                        } else {
                            if (keptParts.length == 1) {
                                if (keptParts[0].equals(voiceParts[0])) {
                                    has = true;
                                    break;
                                } else {
                                    continue;
                                }
                            } else if (keptParts.length > 1) {
                                if (keptParts[0].equals(voiceParts[0]) && keptParts[1].equals(voiceParts[1])) {
                                    has = true;
                                    break;
                                } else {
                                    continue;
                                }
                            } else {
                                continue;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!has) {
                    ja.put(availableVoice);
                }
            }
            try {
                jo.put("result", "success");
                jo.put("data", ja.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            hasData = true;
        } else {
            try {
                jo.put("result", "failed");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        TtsPrefs.putString(context, "voice_config", jo.toString());
        return hasData;
    }

    /**
     * Shows at most once until the pref is cleared: either button sets show_no_tts_tip, and later
     * calls return without a dialog. openSetting only chooses the positive label; both labels run
     * the same action.
     */
    public void showNoTtsTip(final Context context, final boolean openSetting) {
        final boolean tipShowed = TtsPrefs.getBoolean(context, "show_no_tts_tip", false);
        if (!tipShowed) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.ttslib_tip);
            builder.setMessage(R.string.ttslib_no_tts_engine);
            builder.setPositiveButton(openSetting ? R.string.ttslib_setting : android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    TtsPrefs.putBoolean(context, "show_no_tts_tip", true);
                    // If targetActivityClass isn't declared, the launch fails and a toast repeats
                    // the no-engine message instead.
                    if (targetActivityClass != null) {
                        try {
                            Intent intent = new Intent(context, targetActivityClass);
                            context.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                            Toast.makeText(context, context.getString(R.string.ttslib_no_tts_engine), Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    TtsPrefs.putBoolean(context, "show_no_tts_tip", true);
                }
            });
            builder.create();
            builder.show();
        }
    }

    /**
     * Progress dialog for an engine rebuild; it is created only when the context is an
     * AppCompatActivity.
     */
    AlertDialog initDialog;

    /**
     * Dismisses any earlier init dialog first, so at most one is tracked. Cancel shuts the engine
     * down without taking lock and interrupts the progress thread. If InitListener later reports
     * success, it finds tts null and sends the tts=null failure event.
     */
    private void showInitDialog() {
        if (context instanceof AppCompatActivity) {
            dismissInitDialog();
            try {
                initDialog = new AlertDialog.Builder(context)
                        .setTitle(R.string.ttslib_initialize_tts)
                        .setView(R.layout.ttslib_dialog_cancelableprogress)
                        .setPositiveButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (tts != null) {
                                    tts.shutdown();
                                    tts = null;
                                }
                                if (progressThread != null) {
                                    progressThread.interrupt();
                                    progressThread = null;
                                }
                                AnalyticsHelper.sendEvent(context, "TTS", "初始化对话框", "点击Cancel");
                            }
                        })
                        .setCancelable(false)
                        .create();
                if (context instanceof AppCompatActivity) {
                    AppCompatActivity activity = (AppCompatActivity) context;
                    if (!activity.isFinishing()) {
                        initDialog.show();
                        AnalyticsHelper.sendEvent(context, "TTS", "初始化对话框", "弹出");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Skips dismissal while the activity is finishing, and prints any exception raised by a window
     * that is already gone.
     */
    private void dismissInitDialog() {
        try {
            if (initDialog != null && initDialog.isShowing()) {
                if (context instanceof AppCompatActivity) {
                    AppCompatActivity activity = (AppCompatActivity) context;
                    if (!activity.isFinishing()) {
                        initDialog.dismiss();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private ProgressRunnable progressRunnable;
    private Thread progressThread;

    /**
     * Runs on the UI thread through runOnUiThread posts. It finds views by the progress and
     * progress_number ids in ttslib_dialog_cancelableprogress, so that layout must keep both ids.
     * The text shows progress over the bar's maximum, such as 42/100 when the max is 100.
     */
    private void updateProgress(int progress) {
        if (initDialog != null && initDialog.isShowing()) {
            ProgressBar mainProgressBar = (ProgressBar) initDialog.findViewById(R.id.progress);
            mainProgressBar.setProgress(progress);

            TextView progressNumber = (TextView) initDialog.findViewById(R.id.progress_number);
            String format = "%1d/%2d";
            progressNumber.setText(String.format(format, progress, mainProgressBar.getMax()));
        }
    }

    private static long initStartTime;

    /**
     * Progress slows as it rises: 19 one-second steps to 19, 20 steps of 1.5 s to 39, 20 of 2 s to
     * 59, and 21 of 2.5 s to 80. That is about 141.5 s in all, after which the bar jumps to 100
     * and the dialog closes even if init is still running. A stop request ends the creep with four
     * half-second steps instead.
     */
    private class ProgressRunnable implements Runnable {
        private final int maxProgress = 80;
        private int progress = 0;
        /**
         * Volatile because InitListener sets it from other threads while run polls it once per
         * step.
         */
        private volatile boolean stopRequested = false;
        private int lastProgress = 0;

        public ProgressRunnable() {
        }

        public void setStopped(boolean stopped) {
            this.stopRequested = stopped;
        }

        @Override
        public void run() {
            try {
                // 检查线程是否被中断
                if (!Thread.currentThread().isInterrupted()) {

                    // 正常的循环逻辑
                    while (progress < maxProgress && !stopRequested) {
                        // The counter rises before the sleep, so the sleep length depends on the
                        // new value: step 20 already sleeps 1.5 s.
                        progress++;
                        if (progress < 20) {
                            Thread.sleep(1000L);
                        } else if (progress >= 20 && progress < 40) {
                            Thread.sleep(1500L);
                        } else if (progress >= 40 && progress < 60) {
                            Thread.sleep(2000L);
                        } else {
                            Thread.sleep(2500L);
                        }

                        if (context instanceof Activity) {
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    updateProgress(progress);
                                }
                            });
                        }
                        lastProgress = progress;
                    }

                    // Worked example: stopped with lastProgress 30, each of the first three steps
                    // adds (100-30)/4 = 17 by integer division, giving 47, 64 and 81. The fourth
                    // step sets 100, about 2 s in all.
                    if (stopRequested) {
                        for (int i = 0; i < 4; i++) {
                            if (i < 3) {
                                progress += ((100 - lastProgress) / 4);
                            } else {
                                progress = 100;
                            }
                            if (context instanceof Activity) {
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        updateProgress(progress);
                                    }
                                });
                            }
                            Thread.sleep(500L);
                        }
                    }

                    // Reached both after a stop and when 80 is hit unstopped, so the dialog closes
                    // at 100 in either case unless the thread was interrupted.
                    if (context instanceof Activity) {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateProgress(100);
                                dismissInitDialog();
                            }
                        });
                    }
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Init callback for the saved-engine rebuild. All work moves to a new thread, so onInit
     * returns at once and the language checks and service start run off the callback thread.
     */
    private class InitListener implements TextToSpeech.OnInitListener {

        public void onInit(final int status) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Stopping the progress first lets the dialog play its closing steps while the
                    // language is being set.
                    if (progressRunnable != null) {
                        progressRunnable.setStopped(true);
                    }

                    if (status == TextToSpeech.SUCCESS) {
                        Log.e("TTSInit", "finish");
                        try {
                            if (tts != null) {
                                String voiceLanguage = TtsPrefs.getString(context, "voice_language", "");
                                // The locale comes from LocaleResolver applied to the saved
                                // voice_language, which may be empty.
                                final Locale locale = LocaleResolver.resolve(context, voiceLanguage);
                                int result;
                                // Held so shutdownTts cannot shut the engine between the
                                // availability check and setLanguage.
                                synchronized (lock) {
                                    result = tts.isLanguageAvailable(locale);
                                    // Any of the three availability results counts. Missing-data
                                    // and not-supported results fall through to the English
                                    // fallback.
                                    if (result == TextToSpeech.LANG_AVAILABLE
                                            || result == TextToSpeech.LANG_COUNTRY_AVAILABLE
                                            || result == TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE) {
                                        tts.setLanguage(locale);
                                        tts.setSpeechRate(1.f);
                                        tts.setPitch(1.f);
                                        VoiceManager.getInstance().setReady(true);
                                        VoiceManager.getInstance().refreshVoices(context, false);
                                        Log.e("TTSInit", "success:" + locale.getLanguage());
                                    } else {
                                        // 实在不行了，就用英文
                                        int englishResult = tts.isLanguageAvailable(Locale.ENGLISH);
                                        if (englishResult == TextToSpeech.LANG_AVAILABLE
                                                || englishResult == TextToSpeech.LANG_COUNTRY_AVAILABLE
                                                || englishResult == TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE) {
                                            tts.setLanguage(Locale.ENGLISH);
                                            tts.setSpeechRate(1.f);
                                            tts.setPitch(1.f);
                                            VoiceManager.getInstance().setReady(true);
                                            Log.e("TTSInit", "use default:" + Locale.ENGLISH);
                                        }
                                        // refreshVoices runs with true on this path whether or not
                                        // English was set. If English is also unavailable, ready
                                        // stays false and speak stays silent.
                                        VoiceManager.getInstance().refreshVoices(context, true);
                                    }
                                }
                                // The synthesis service starts after any successful init, even
                                // when neither language could be set.
                                Intent intent = new Intent(context, SynthesizeAllTtsSoundsService.class);
                                context.startService(intent);
                                AnalyticsHelper.sendEvent(context, "TTS", "初始化", "成功");
                                // Elapsed time in whole seconds: 12,400 ms becomes 12.4, which
                                // rounds to 12 and is sent as 12s.
                                long elapsedTime = Math.round((float) (System.currentTimeMillis() - initStartTime) / 1000.f);
                                Log.v("TTSInit", "TTSInit End time=" + System.currentTimeMillis());
                                Log.v("TTSInit", "TTSInit Elapse time=" + elapsedTime + "ms");
                                AnalyticsHelper.sendEvent(context, "TTS", "初始化耗时-秒", elapsedTime + "s");
                            } else {
                                AnalyticsHelper.sendEvent(context, "TTS", "初始化", "失败-tts=null");
                            }
                        } catch (Exception e) {
                            AnalyticsHelper.sendException(context, "Exception-1", e, false);
                            String errorMsg = "";
                            if (!TextUtils.isEmpty(e.getMessage())) {
                                errorMsg = e.getMessage();
                            }
                            AnalyticsHelper.sendEvent(context, "TTS", "初始化", "失败-ex=" + errorMsg);
                        }
                    } else {
                        Log.e("TTSInit", "failed");
                        AnalyticsHelper.sendEvent(context, "TTS", "初始化", "失败-status=" + status);
                    }
                    // The ready callback runs on the UI thread only for an Activity context,
                    // whatever the init status, so a waiter set by speakTestText also fires after
                    // a failed init.
                    if (context instanceof Activity) {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressRunnable.setStopped(true);
                                runCallback();
                            }
                        });
                    }
                }
            }).start();
        }
    }

    /**
     * The callback is a single public field, so a later assignment replaces an earlier waiter.
     */
    private void runCallback() {
        if (callback != null) {
            callback.onReady();
        }
    }

    public interface Callback {
        void onReady();
    }

    public Callback callback;
    private ProgressDialog loadingDialog;

    /**
     * Hides any current spinner first, so only one is tracked. It can be cancelled with back, and
     * exceptions from creating or showing it are printed.
     */
    protected void showLoading() {
        hideLoading();
        try {
            Log.v("testTTS", "showLoading context=" + context.toString());
            loadingDialog = new ProgressDialog(context);
            loadingDialog.setMessage(context.getString(R.string.ttslib_loading));
            loadingDialog.setCancelable(true);
            loadingDialog.setIndeterminate(true);
            loadingDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The field is nulled only when the dialog was showing. A dialog the user already cancelled
     * stays referenced until the next showLoading replaces it.
     */
    protected void hideLoading() {
        try {
            Log.v("testTTS", "hideLoading indeterminateProgressDialog != null ?" + (loadingDialog != null));
            if (loadingDialog != null && loadingDialog.isShowing()) {
                Log.v("testTTS", "hideLoading indeterminateProgressDialog.isShowing() ?" + (loadingDialog.isShowing()));
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Entry point: remembers the tip target and shows the spinner. On ICS and later it builds or
     * chooses an engine with the data check enabled; before ICS it goes straight to a data check
     * with no package filter. initTts, handleCheckResult or the chooser path later hides the
     * spinner.
     */
    public void initTTS(Class<?> targetActivityClass) {
        Log.v("TTSInit", "start initTTS");
        this.targetActivityClass = targetActivityClass;
        showLoading();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            initTts(true);
        } else if (context instanceof Activity) {
            checkTtsData((Activity) context, "");
        }
    }


    /**
     * Unlike isReady, this reflects whether TtsFiles reports sound generation complete. It stores
     * that into VoiceManager before reading it back.
     */
    public boolean isAvailable() {
        VoiceManager.getInstance().setTtsReady(TtsFiles.isSoundGenerationComplete(context));
        return VoiceManager.getInstance().isTtsReady();
    }

    public boolean isReady() {
        return VoiceManager.getInstance().isReady();
    }

    public boolean isMuted(Context context) {
        return TtsPrefs.getBoolean(context, "tts_mute", false);
    }

    /**
     * Flips the stored mute flag, which speak reads on every call.
     */
    public void toggleMute(Context context, boolean sendEvent) {
        boolean muted = !isMuted(context);
        TtsPrefs.putBoolean(context, "tts_mute", muted);
        if (sendEvent) {
            AnalyticsHelper.sendEvent(context, "TTS", "静音", String.valueOf(muted));
        }
    }

    /**
     * Text is lowercased and also used as the utterance id. Nothing is spoken until init has set
     * VoiceManager ready, nor while muted.
     */
    public void speak(Context context, String text, boolean clearPrevious) {
        // Null or empty text becomes an empty string, which is still passed to the engine once it
        // is ready.
        String finalText = "";
        if (!TextUtils.isEmpty(text)) {
            finalText = text.toLowerCase();
        }

        // May start an engine build as a side effect. Right after a shutdown the new engine is not
        // ready yet, so that call speaks nothing.
        TextToSpeech tts = initTts(false);
        if (tts != null) {
            if (VoiceManager.getInstance().isReady() && !isMuted(context)) {
                try {
                    int result;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // The lowercased text doubles as the utterance id, so identical texts
                        // share an id in the listener logs.
                        result = tts.speak(finalText, clearPrevious ? TextToSpeech.QUEUE_FLUSH : TextToSpeech.QUEUE_ADD, null, finalText);
                    } else {
                        HashMap<String, String> map = new HashMap<>();
                        map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, finalText);
                        result = tts.speak(finalText, clearPrevious ? TextToSpeech.QUEUE_FLUSH : TextToSpeech.QUEUE_ADD, map);
                    }
                    // Set even when speak returned an error. The progress listener is registered
                    // again after the speak call on each call.
                    speaking = true;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                            @Override
                            public void onStart(String utteranceId) {
                                Log.e("TTSUtils", "onStart " + utteranceId);
                            }

                            @Override
                            public void onDone(String utteranceId) {
                                Log.e("TTSUtils", "onDone " + utteranceId);
                                speaking = false;
                            }

                            @Override
                            public void onError(String utteranceId) {
                                Log.e("TTSUtils", "onError " + utteranceId);
                                speaking = false;
                            }
                        });
                    } else {
                        tts.setOnUtteranceCompletedListener(new TextToSpeech.OnUtteranceCompletedListener() {
                            @Override
                            public void onUtteranceCompleted(String utteranceId) {
                                Log.e("TTSUtils", "onUtteranceCompleted " + utteranceId);
                                speaking = false;
                            }
                        });
                    }
                    // The result only selects the analytics label and the log flag; a failure is
                    // neither retried nor returned.
                    if (result == TextToSpeech.SUCCESS) {
                        AnalyticsHelper.sendEvent(context, "TTS", "TTSSpeak播放", "成功");
                    } else {
                        AnalyticsHelper.sendEvent(context, "TTS", "TTSSpeak播放", "失败");
                    }
                    Log.e("TTSInit", "speak:" + text + "/" + (result == TextToSpeech.SUCCESS));
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The caller hands in the activity's result code of the voice data check. With voice data, the
     * engine is rebuilt, so a newly chosen engine takes over.
     */
    public boolean handleCheckResult(Context context, int resultCode, Intent data) {
        // With data, shutting down first makes initTts rebuild from the engine just saved by a
        // chooser. Without data, the spinner is hidden and the tip shows with the settings label.
        boolean hasData = parseVoiceData(context, resultCode, data);
        if (hasData) {
            shutdownTts();
            initTts(true);
        } else {
            hideLoading();
            showNoTtsTip(context, true);
        }
        return hasData;
    }

    /**
     * When the engine is not ready, it is rebuilt and a one-shot callback queues the test. The
     * callback is assigned after initTts returns, and InitListener reads it only in a later
     * UI-thread post. With no saved engine, initTts shows a chooser instead, so the callback waits
     * for the rebuild that follows handleCheckResult.
     */
    public void speakTestText(final String text) {
        Log.v("testTTS", "text=" + text);
        if (VoiceManager.getInstance().isReady()) {
            new TestSpeakTask().execute(text);
        } else {
            shutdownTts();
            initTts(true);
            callback = new Callback() {
                @Override
                public void onReady() {
                    new TestSpeakTask().execute(text);
                    callback = null;
                }
            };
        }
    }

    /**
     * Shows the spinner on the UI thread, runs a blocking speak test on a worker thread, then
     * shows the yes/no result dialog.
     */
    private class TestSpeakTask extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            Log.v("testTTS", "showLoading");
            showLoading();
        }

        protected Void doInBackground(String... strings) {
            return doSpeakTest(strings);
        }

        protected void onPostExecute(Void result) {
            onTestDone(result);
        }


        protected void onTestDone(Void result) {
            hideLoading();
            showTestResultDialog();
            Log.v("testTTS", "hideLoading");
        }

        /**
         * Waits 3 s, speaks with QUEUE_FLUSH (dropping queued utterances and ignoring mute and
         * readiness), then waits 3 s more. That is about 6 s in all, or 3 s with no text or no
         * engine. initTts here runs on the worker thread and shares the instance lock with
         * UI-thread callers.
         */
        protected Void doSpeakTest(String... strings) {
            if (strings != null && strings.length >= 1) {
                Log.v("testTTS", "doInBackground-" + System.currentTimeMillis());
                TextToSpeech tts = initTts(false);
                if (tts != null) {
                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    tts.speak(strings[0], TextToSpeech.QUEUE_FLUSH, null);
                    Log.v("TTSInit", "speak test tts text:" + strings[0]);
                }
            }
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Log.v("testTTS", "doInBackground--" + System.currentTimeMillis());
            return null;
        }
    }

    /**
     * Yes only closes the dialog; No opens the not-hear dialog with its store and engine buttons.
     */
    private void showTestResultDialog() {
        hideLoading();
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(R.string.ttslib_test_result_tip);
            builder.setPositiveButton(R.string.ttslib_yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(R.string.ttslib_no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    showNotHearDialog();
                }
            });
            builder.create();
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The store button repeats openStoreSearch's two-step intent. The engine button lists engines
     * from initTts(true), which may itself show the first-run chooser and return null. A pick
     * saves the engine and starts a data check whose result must reach handleCheckResult. The
     * dialog shows only for an AppCompatActivity, and any exception ends the method without a
     * trace.
     */
    private void showNotHearDialog() {
        try {
            TTSLibNotHearDialog dialog = new TTSLibNotHearDialog();
            dialog.setOnStoreClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    AnalyticsHelper.sendEvent(context, "听不见声音", "点击更多TTS引擎", "");
                    try {
                        Intent setIntent = new Intent();
                        setIntent.setAction(Intent.ACTION_VIEW);
                        setIntent.setData(Uri.parse("http://play.google.com/store/search?q="
                                + "text to speech"));
                        setIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        setIntent.setPackage("com.android.vending");
                        context.startActivity(setIntent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                        Intent setIntent = new Intent();
                        setIntent.setAction(Intent.ACTION_VIEW);
                        setIntent.setData(Uri.parse("http://play.google.com/store/search?q="
                                + "text to speech"));
                        setIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(setIntent);
                    }
                }
            });
            dialog.setOnSelectEngineClickListener(new View.OnClickListener() {
                @SuppressLint("NewApi")
                @Override
                public void onClick(View v) {
                    AnalyticsHelper.sendEvent(context, "听不见声音", "点击选择TTS引擎", "");
                    TextToSpeech tts = initTts(true);
                    if (tts != null) {
                        final List<EngineInfo> engines = tts.getEngines();
                        final int size = engines.size();
                        if (size > 0) {
                            final String[] engineNames = new String[size];

                            for (int i = 0; i < size; i++) {
                                engineNames[i] = engines.get(i).label;
                            }

                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setTitle(R.string.ttslib_tts_engine_list_title);
                            builder.setSingleChoiceItems(engineNames, -1, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    final EngineInfo engine = engines.get(which);
                                    TtsPrefs.putString(context, "tts_engine_lable", engine.label);
                                    TtsPrefs.putString(context, "tts_engine_name", engine.name);
                                    AnalyticsHelper.sendEvent(context, "TTS", "Engine", engine.name);
                                    showLoading();
                                    if (context instanceof Activity) {
                                        checkTtsData((Activity) context, engine.name);
                                    }
                                    dialog.dismiss();
                                }
                            });
                            builder.create();
                            builder.show();
                        }
                    }
                }
            });
            if (context instanceof AppCompatActivity) {
                dialog.show(((AppCompatActivity) context).getSupportFragmentManager(), "TTSLibNotHearDialog");
            }
        } catch (Exception e) {
        }
    }

    /**
     * Same chooser as the not-hear dialog. The dialog and prefs use the passed context, while
     * showLoading and the initTts it calls use the instance context. With no saved engine, initTts
     * shows its own chooser and returns null, so this method shows nothing. The spinner started by
     * a pick stays until handleCheckResult.
     */
    @SuppressLint("NewApi")
    public void selectEngine(final Context context) {
        TextToSpeech tts = initTts(true);
        if (tts != null) {
            final List<EngineInfo> engines = tts.getEngines();
            final int size = engines.size();
            if (size > 0) {
                final String[] engineNames = new String[size];

                for (int i = 0; i < size; i++) {
                    engineNames[i] = engines.get(i).label;
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(R.string.ttslib_tts_engine_list_title);
                builder.setSingleChoiceItems(engineNames, -1, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final EngineInfo engine = engines.get(which);
                        TtsPrefs.putString(context, "tts_engine_lable", engine.label);
                        TtsPrefs.putString(context, "tts_engine_name", engine.name);
                        AnalyticsHelper.sendEvent(context, "TTS", "Engine", engine.name);
                        showLoading();
                        if (context instanceof Activity) {
                            checkTtsData((Activity) context, engine.name);
                        }
                        dialog.dismiss();
                    }
                });
                builder.create();
                builder.show();
            }
        }
    }

    /**
     * Lets the user pick one of the voices stored by parseVoiceData. If no usable voice list
     * exists, it opens the system's install-data screen instead.
     */
    public void selectVoiceLanguage(final Context context, final DialogInterface.OnClickListener listener) {
        final String configStr = TtsPrefs.getString(context, "voice_config", "");
        try {
            // An empty or unparsable config throws here, and the outer handler opens the
            // install-data screen.
            JSONObject jsonObject = new JSONObject(configStr);
            // A failed check sends the user to install voice data with no package set, so the
            // system picks the handler; a toast shows if none exists.
            if (configStr.equals("") || jsonObject.getString("result").equals("failed")) {
                try {
                    Intent intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    Toast.makeText(context, context.getString(R.string.ttslib_no_tts_engine), Toast.LENGTH_LONG).show();
                }
            } else {
                String voiceLanguage = TtsPrefs.getString(context, "voice_language", "");
                try {
                    // data holds the array as a string, so it needs this second parse.
                    final JSONArray voices = new JSONArray(jsonObject.getString("data"));
                    String[] voiceLables = new String[voices.length()];
                    int checkedItem = -1;
                    for (int i = 0; i < voices.length(); i++) {
                        final String voice = voices.optString(i);
                        if (voice.equals(voiceLanguage)) {
                            checkedItem = i;
                        }
                        // en becomes the language name in the UI locale, such as English, and
                        // en-US adds the country, such as English - United States. The checked
                        // item is the voice equal to the saved voice_language, or none.
                        String[] parts = voice.split("-");
                        Locale currentLocale = context.getResources().getConfiguration().locale;
                        if (parts.length == 1) {
                            voiceLables[i] = new Locale(parts[0]).getDisplayLanguage(currentLocale);
                        } else if (parts.length > 1) {
                            Locale voiceLocale = new Locale(parts[0], parts[1]);
                            voiceLables[i] = voiceLocale.getDisplayLanguage(currentLocale) + " - " +
                                    voiceLocale.getDisplayCountry(currentLocale);
                        } else {
                            voiceLables[i] = "";
                        }
                        Log.e("voice", i + "/" + voiceLables[i]);
                    }
                    new AlertDialog.Builder(context)
                            .setSingleChoiceItems(voiceLables, checkedItem, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    try {
                                        // Saves the raw voice string as parseVoiceData wrote it,
                                        // so it matches checkedItem next time. The listener then
                                        // receives the same dialog and index.
                                        TtsPrefs.putString(context, "voice_language", voices.getString(which));
                                        AnalyticsHelper.sendEvent(context, "Setting", "点击切换tts语言", "" + voices.getString(which));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    VoiceConfigHolder.getInstance(context).reload();
                                    if (listener != null) {
                                        listener.onClick(dialog, which);
                                    }
                                }
                            })
                            .show();
                } catch (JSONException e) {
                    // A success config whose data is not a JSON array also ends on the install
                    // screen; a missing handler there is only printed.
                    e.printStackTrace();
                    try {
                        Intent intent = new Intent();
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException e2) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            try {
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                context.startActivity(intent);
            } catch (ActivityNotFoundException e2) {
                e2.printStackTrace();
            }
        }
    }

}
