/*
 * Collects the phrases to be spoken from string resources and from ThirtyDayUtils' action counts
 * and names, and returns them lowercased with duplicates removed. While doing so it fills the
 * static translations map that translate reads. In normal mode each default text maps to itself.
 * In test mode the default texts are paired by position with a fixed comma-separated English list.
 * The map starts empty, so translate gives null for every text until loadVoices has run.
 */
package com.cylalor.thirtydaylib.common;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.cylalor.thirtydaylib.R;
import com.cylalor.thirtydaylib.support.ThirtyDayUtils;
import com.zj.lib.tts.provider.VoiceListProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Builds the phrase list for speech and a map from default text to the text to speak. The map and
 * resultTip are static, so each loadVoices call replaces them for the whole process.
 */
public class VoiceTextManager implements VoiceListProvider {

    public static VoiceTextManager instance;

    /**
     * The method is synchronized on the class, so two threads calling it at once cannot each
     * create an instance.
     */
    synchronized public static VoiceTextManager getInstance() {
        if (instance == null) {
            instance = new VoiceTextManager();
        }
        return instance;
    }

    /**
     * Keys are the default texts in their resource case. Values are either the same text or the
     * test-mode phrase at the same position.
     */
    public static HashMap<String,String> translations=new HashMap<>();

    /**
     * This holds the prompt for the result of a voice test. It stays empty until the first
     * loadVoices call.
     */
    public static String resultTip="";

    /**
     * The order matters: eight fixed phrases, then action counts, then rest sounds, then action
     * names. Test mode relies on this order by matching positions.
     */
    private ArrayList<String>getDefaultTexts(Context context, Resources res) {
        ArrayList<String> texts = new ArrayList<>();
        texts.add(res.getString(R.string.td_do_the_exercise));
        texts.add(res.getString(R.string.td_tts_have_a_rest));
        texts.add(res.getString(R.string.td_have_a_rest));
        texts.add(res.getString(R.string.td_the_next));
        texts.add(res.getString(R.string.td_ready_to_go));
        texts.add(context.getString(R.string.td_seconds));
        texts.add(context.getString(R.string.td_congratulations));
        texts.add(res.getString(R.string.td_v_half_time));
        // The action counts start at position 8, right after the eight fixed phrases, so the test
        // list's numbers must follow the same order.
        texts.addAll(ThirtyDayUtils.getActionCounts(context));
        String[] restSounds=res.getStringArray(R.array.td_rest_sound);
        texts.addAll(Arrays.asList(restSounds));
        texts.addAll(ThirtyDayUtils.getActionNames(context));
        return texts;
    }

    public ArrayList<String> loadVoices(Context context,boolean test,Resources res) {
        ArrayList<String> texts = new ArrayList<>();

        // The test flag is logged at error level on every call.
        Log.e("-defaultText-","+"+test);
        if (!test) {
            texts.addAll(getDefaultTexts(context,res));
            // The map is cleared before refilling, so no entry from the previous mode survives. A
            // text that appears twice becomes one key.
            translations.clear();
            for(int i=0;i<texts.size();i++){
                translations.put(texts.get(i),texts.get(i));
            }
            resultTip=res.getString(R.string.td_test_result_tip);
        } else {
            try {
                // Test mode: each default text is mapped to a fixed English phrase
                ArrayList<String> defaultTexts = getDefaultTexts(context,res);
                String testContent = "do the exercise," +
                        "Press next when you are ready," +
                        "Take a rest,the next," +
                        "Ready to go,seconds," +
                        "Congratulations,Half the time," +
                        "165,11,72,53,180,36,125,23,82,54,95,42,90,17," +
                        "55,21,7,84,29,13,30,19,145,120,47,43,3,48,27,70,105,275," +
                        "32,38,9,24,40,31,12,66,63,140,68,45,110,115,33,80,28,230,50," +
                        "6,15,220,56,26,200,25,58,60,46,14,16,170,75,160,20,155,8,44,130,65,22,5," +
                        "135,4,175,34,76,18,39,85,35,100,74,10,250,150,1,2,3,4,5," +
                        "ABDOMINAL CRUNCHES,LEG RAISES,SIT-UPS,PLANK,REVERSE CRUNCHES,SIDE PLANK,LONG ARM CRUNCH," +
                        "RUSSIAN TWIST,BICYCLE CRUNCHES,COBRAS,BIRD DOG,BRIDGE,MOUNTAIN CLIMBER,CROSS ARM CRUNCHES," +
                        "ONE LEG BRIDGE,JUMPING JACKS,STRAIGHT-ARM PLANK,WALL PUSH-UPS,TRICEPS DIPS," +
                        "STEP-UP ONTO CHAIR,PUSH-UPS,SQUATS,SIDE LUNGES,PUSH-UP & ROTATION,ALTERNATING LUNGES," +
                        "WIDE ARM PUSH-UPS,BURPEES,CURTSY LUNGES,INCLINE PUSH-UPS,SIDE PLANK RIGHT,DIAMOND PUSH-UPS," +
                        "SPLIT SQUAT RIGHT,SPLIT SQUAT LEFT,HIGH STEPPING,KNEE PUSH-UPS,SIDE PLANK LEFT," +
                        "WALL SIT,LEFT LUNGE KNEE HOPS,RIGHT LUNGE KNEE HOPS,DECLINE PUSH-UPS,JUMPING SQUATS," +
                        "ONE LEG PUSH-UPS,STAGGERED PUSH-UPS,BACKWARD LUNGE WITH FRONT KICK RIGHT,BACKWARD " +
                        "LUNGE WITH FRONT KICK LEFT,SPIDERMAN PUSH-UPS," +
                        "HINDU PUSH-UPS,DONKEY KICKS RIGHT,BUTT BRIDGE,DONKEY KICKS LEFT,FIRE HYDRANT RIGHT," +
                        "FIRE HYDRANT LEFT,FROGGY GLUTE LIFTS,REVERSE FLUTTER KICKS," +
                        "STANDING GLUTE KICKBACKS,PLIE SQUATS,SUMO SQUAT CALF,GLUTE KICK BACK," +
                        "SIDE-LYING LEG LIFT,SUMO SQUAT & LEG RAISES,HIP BRIDGE & LEG LIFT," +
                        "ARM CIRCLES,PUNCHES,FLOOR TRICEP DIPS," +
                        "ARM RAISES,CHEST PRESS PULSE,DIAGONAL PLANK,REVERSE PUSH-UPS,PLANK TAPS," +
                        "BOX PUSH-UPS";
                // split breaks on every comma, so no phrase in testContent may contain one.
                // "BACKWARD " and "LUNGE WITH…" are joined by string concatenation into a single
                // phrase, not split into two.
                String[] testResults = testContent.split(",");
                texts.addAll(Arrays.asList(testResults));
                translations.clear();
                for(int i=0;i<testResults.length;i++){
                    translations.put(defaultTexts.get(i),texts.get(i));
                }
                resultTip="Did you hear the test voice?";
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The caller receives lowercased, deduplicated phrases in an order that does not follow
        // the input.
        return toDistinctLowercase(texts);
    }

    /**
     * Returns null for any text not in the map. Keys keep their case, so lowercased phrases from
     * loadVoices may not match.
     */
    public static String translate(String text){
        // An empty string is returned only when the field itself has been set to null. A missing
        // key still yields null from get.
        if(null!=translations){
            return translations.get(text);
        }else{
            return "";
        }
    }

    /**
     * The HashMap keys do the deduplication, so the output follows hash iteration order. For
     * example, ["Plank", "PLANK", "plank"] becomes ["plank"]. toLowerCase uses the default locale,
     * so the results depend on the device language; under a Turkish locale, for example, "I"
     * becomes a dotless "ı".
     */
    public static ArrayList<String> toDistinctLowercase(ArrayList<String> arrayList) {
        ArrayList<String> resultArrayList = new ArrayList<>();
        HashMap<String,String> result=new HashMap<>();
        for(String item:arrayList){
            result.put(item.toLowerCase(),item.toLowerCase());
        }
        for(String item:result.keySet()){
            resultArrayList.add(item);
        }
        return resultArrayList;
    }
}
