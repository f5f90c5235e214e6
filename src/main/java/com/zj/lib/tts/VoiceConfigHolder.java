package com.zj.lib.tts;

import android.content.Context;

import java.io.File;

/**
 * Keeps the sound folder of the current voice language. reload is called whenever
 * "voice_language" changes.
 */
class VoiceConfigHolder {

    private static VoiceConfigHolder instance;

    private final Context context;
    private String folder;

    private VoiceConfigHolder(Context context) {
        this.context = context.getApplicationContext();
        reload();
    }

    public static synchronized VoiceConfigHolder getInstance(Context context) {
        if (instance == null) {
            instance = new VoiceConfigHolder(context);
        }
        return instance;
    }

    public void reload() {
        folder = LocaleResolver.toFolderName(LocaleResolver.getLocaleCode(context,
                TtsPrefs.getString(context, "voice_language", "")));
    }

    public String getSoundDir(Context context) {
        return TtsFiles.getLangDir(context, folder);
    }

    /**
     * The .stts files generated so far for the current voice language.
     */
    public File[] getSoundFiles(Context context) {
        return new File(getSoundDir(context)).listFiles();
    }
}
