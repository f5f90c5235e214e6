/*
 * Plays short cue sounds from a shared SoundPool. load fills a map from the WHISTLE, DING and DI
 * indices to pool sample ids, and play looks up an index and plays it at the current music-stream
 * volume. getInstance lazily builds one instance from the first context it receives, and
 * changeSound swaps which raw file backs DI.
 */
package com.cylalor.thirtydaylib.support;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.cylalor.thirtydaylib.R;

import java.util.HashMap;
import java.util.Map;

public class SoundPlayer {
    public static int WHISTLE = 0;
    public static int DING = 1;
    public static int DI = 2;

    private SoundPool alertPool;
    private SoundPool soundPool;
    private Map<Integer, Integer> soundIds;
    private AudioManager audioManager;
    private int diVersion = 0;

    private static SoundPlayer instance;

    public SoundPlayer(Context ctx) {
        load(ctx);
    }

    public synchronized static SoundPlayer getInstance(Context ctx) {
        if (instance == null) {
            instance = new SoundPlayer(ctx);
        }

        return instance;
    }

    public void load(Context ctx) {
        try {
            // If any construction step throws, the error is printed and the fields not yet set
            // stay null, which makes play a no-op.
            soundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
            soundIds = new HashMap<Integer, Integer>();
            soundIds.put(WHISTLE, soundPool.load(ctx, R.raw.td_whistle, 1));
            soundIds.put(DING, soundPool.load(ctx, R.raw.td_ding, 1));
            soundIds.put(DI, soundPool.load(ctx, R.raw.td_di, 1));

            audioManager = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);

            alertPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }

    }
    /**
     * Each call unloads the current DI sample and loads the other one into the pool.
     */
    public void changeSound(Context ctx){
        soundPool.unload(soundIds.get(DI));
        if(diVersion==0){
            soundIds.put(DI, soundPool.load(ctx, R.raw.td_di_2, 1));
            diVersion=1;
        }else{
            soundIds.put(DI, soundPool.load(ctx, R.raw.td_di, 1));
            diVersion=0;
        }

    }
    /**
     * index must be a key in soundIds; any other value gets null from the map, and unboxing it
     * throws NullPointerException. SoundPool loads samples asynchronously, so a play right after
     * load may not sound yet.
     */
    public void play(int index) {
        if (soundPool != null && soundPool != null && soundIds != null && audioManager != null) {
            soundPool.play(soundIds.get(index), audioManager.getStreamVolume(AudioManager.STREAM_MUSIC),
                    audioManager.getStreamVolume(AudioManager.STREAM_MUSIC), 1, 0, 1.0f);
        }
    }
}
