package com.zj.lib.tts.provider;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;

/**
 * Supplies the phrases the app speaks. res is already switched to the voice language when
 * systemList is false; systemList true asks for the list that goes with the engine's fallback
 * language.
 */
public interface VoiceListProvider {
    ArrayList<String> loadVoices(Context context, boolean systemList, Resources res);
}
