package com.zj.lib.tts;

import android.content.Context;

import java.io.File;

/**
 * Drops the generated sound files of every language and the loaded voice list, so both are built
 * again on the next engine init (for example after the app language changes).
 */
public class TtsCache {

    private static TtsCache instance;

    public static synchronized TtsCache getInstance() {
        if (instance == null) {
            instance = new TtsCache();
        }
        return instance;
    }

    public void clearCache(Context context) {
        delete(new File(TtsFiles.getSoundDir(context, "tts")));
        VoiceManager.getInstance().clearVoices();
        VoiceConfigHolder.getInstance(context).reload();
    }

    private void delete(File file) {
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                delete(f);
            }
        }
        file.delete();
    }
}
