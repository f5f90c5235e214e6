package com.zj.lib.tts;

import android.app.IntentService;
import android.content.Intent;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Started after each successful engine init. Writes every phrase of the voice list to its .stts
 * file in the folder of the current voice language, with the engine TtsManager has just set up.
 * Phrases that already have a file are skipped.
 */
public class SynthesizeAllTtsSoundsService extends IntentService {

    public SynthesizeAllTtsSoundsService() {
        super("SynthesizeAllTtsSoundsService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        TextToSpeech tts = TtsManager.getEngine();
        List<String> voices = VoiceManager.getInstance().getVoices();
        if (tts == null || voices == null) {
            return;
        }
        String dir = VoiceConfigHolder.getInstance(this).getSoundDir(this);
        int count = 0;
        for (String text : new ArrayList<>(voices)) {
            File file = new File(dir, TtsFiles.encodeName(text) + ".stts");
            if (file.exists()) {
                continue;
            }
            int result;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                result = tts.synthesizeToFile(text, null, file, text);
            } else {
                HashMap<String, String> map = new HashMap<>();
                map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, text);
                result = tts.synthesizeToFile(text, map, file.getAbsolutePath());
            }
            if (result == TextToSpeech.SUCCESS) {
                count++;
            }
        }
        Log.v("TTSInit", "synthesize stts files=" + count + ",total=" + voices.size());
        AnalyticsHelper.sendEvent(this, "TTS", "合成语音文件", count + "/" + voices.size());
    }
}
