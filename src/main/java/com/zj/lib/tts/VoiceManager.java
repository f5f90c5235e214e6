/*
 * Holds one shared voice list and two readiness flags, and reloads the list from a
 * VoiceListProvider that must be set beforehand. For the app list, refreshVoices parses the
 * voice_language preference into a Locale and switches the resources configuration to it, so the
 * provider reads resources in that language. It then loads and deduplicates the list and puts the
 * earlier locale back. The system list is loaded with no locale change.
 */
package com.zj.lib.tts;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.zj.lib.tts.provider.VoiceListProvider;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;

class VoiceManager {

    private static VoiceManager instance = null;

    public static VoiceManager getInstance() {

        if (instance == null) {
            instance = new VoiceManager();
        }

        return instance;
    }

    /**
     * ready: the engine has a language set. ttsReady: the generated sound files cover the voice
     * list. TtsManager keeps both through the accessors below.
     */
    public boolean ready;
    public boolean ttsReady;

    private ArrayList<String> voices;
    /**
     * Without a source, refreshVoices loads nothing and the stored list stays as it was.
     */
    VoiceListProvider voiceSource;

    VoiceManager() {
        this.ready = false;
        this.ttsReady = false;

        this.voices = null;
    }

    public void refreshVoices(Context context, boolean systemList) {

        if(!systemList){

            Configuration overrideConf = context.getResources().getConfiguration();
            // Taken as a separate Locale before overrideConf.locale is replaced, so the original
            // can be put back afterwards.
            Locale actualLocale = new Locale(overrideConf.locale.getLanguage(), overrideConf.locale.getCountry(), overrideConf.locale.getVariant());
            Locale targetLocale = null;

            String langStr = TtsPrefs.getString(context, "voice_language", "");

            if(!langStr.equals("")) {
                String[] loc = langStr.split("-");

                // Examples: "fr" gives Locale fr, "eng" gives en through LanguageCodeMap, and an
                // unmapped three-letter code such as "xyz" leaves targetLocale null.
                if(loc.length == 1) {
                    if(loc[0].length() > 2) {
                        String lang = LanguageCodeMap.toTwoLetterCode(loc[0].toLowerCase());
                        if(lang != null) {
                            targetLocale = new Locale(lang);
                        }
                    } else if(!loc[0].equals("")) {
                        targetLocale = new Locale(loc[0].toLowerCase());
                    }
                } else if(loc.length > 1) {
                    // With a three-letter language, the country goes through CountryCodeMap
                    // whatever its length. An unmapped language drops the whole override, while an
                    // unmapped country keeps the language alone.
                    if(loc[0].length() > 2) {
                        String lang = LanguageCodeMap.toTwoLetterCode(loc[0].toLowerCase());
                        String country = CountryCodeMap.toAlpha2(loc[1].toUpperCase());

                        if(country == null) {
                            if(lang != null) {
                                targetLocale = new Locale(lang);
                            }
                        } else {
                            if(lang != null) {
                                targetLocale = new Locale(lang, country);
                            }
                        }
                    } else {
                        // Example: "en-us" gives Locale en with country US; a two-letter country
                        // is only uppercased, while a longer one goes through CountryCodeMap.
                        String country = loc[1].length() > 2 ? CountryCodeMap.toAlpha2(loc[1].toUpperCase()) : loc[1].toUpperCase();
                        // An input like "en-" splits to a single element, so this branch only sees
                        // an empty second part when more parts follow, as in "en--x". An unmapped
                        // three-letter country also keeps the language alone.
                        if(loc[1].equals("") || country == null) {
                            if(!loc[0].equals("")) {
                                targetLocale = new Locale(loc[0].toLowerCase());
                            }
                        } else {
                            if(!loc[0].equals("")) {
                                targetLocale = new Locale(loc[0].toLowerCase(), country);
                            }
                        }
                    }
                }
            }

            // Override locale to read voice easily.
            if(targetLocale != null) {
                // When targetLocale is null the configuration is left as it is, and the provider
                // reads the current locale.
                overrideConf.locale = targetLocale;
                context.getResources().updateConfiguration(overrideConf, null);
            }

            Resources res = context.getResources();
            ArrayList<String> loaded = null;
            if(voiceSource != null) {
                loaded = voiceSource.loadVoices(context, systemList, res);
                storeVoices(loaded);
            }

            // reset original locale
            overrideConf.locale = actualLocale;
            // Runs whether or not an override was made, and restores the locale captured at the
            // start.
            context.getResources().updateConfiguration(overrideConf, null);

        } else {
            ArrayList<String> loaded = null;
            if (voiceSource != null) {
                loaded = voiceSource.loadVoices(context, systemList, context.getResources());
                storeVoices(loaded);
            }
        }
   }

    private void storeVoices(ArrayList<String> loaded) {
        if(loaded != null) {
            HashSet<String> unique = new HashSet<String>();
            // A HashSet drops repeats but does not keep order, so ["a","b","a"] stores two entries
            // in no set order. A null result keeps the previous list.
            unique.addAll(loaded);
            this.voices = new ArrayList<String>();
            this.voices.addAll(unique);
        }
    }

    public ArrayList<String> getVoices() {
        // Returns the stored list itself, which is null before the first load and after
        // clearVoices.
        return voices;
    }

    public void setVoiceSource(VoiceListProvider voiceSource) {
        this.voiceSource = voiceSource;
    }

    public boolean isReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public boolean isTtsReady() {
        return ttsReady;
    }

    public void setTtsReady(boolean ttsReady) {
        this.ttsReady = ttsReady;
    }

    /**
     * Forgets the loaded list; the next refreshVoices loads it again.
     */
    public void clearVoices() {
        this.voices = null;
    }
}
