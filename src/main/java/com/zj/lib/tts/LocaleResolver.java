package com.zj.lib.tts;

import android.content.Context;

import java.util.Locale;

/**
 * Turns the "voice_language" value ("eng-USA", "en-US", "deu" or "") into a Locale and the name of
 * the folder that holds its sound files. The codes are mapped as in VoiceManager.refreshVoices.
 */
class LocaleResolver {

    /**
     * Returns a code like "en_US". An empty or unmapped value gives the app's current locale.
     */
    public static String getLocaleCode(Context context, String voiceLanguage) {
        Locale locale = context.getResources().getConfiguration().locale;
        String[] loc = voiceLanguage == null ? new String[0] : voiceLanguage.split("-");
        if (loc.length > 0 && !loc[0].equals("")) {
            String lang = loc[0].length() > 2 ? LanguageCodeMap.toTwoLetterCode(loc[0].toLowerCase()) : loc[0].toLowerCase();
            String country = "";
            if (loc.length > 1) {
                country = loc[1].length() > 2 ? CountryCodeMap.toAlpha2(loc[1].toUpperCase()) : loc[1].toUpperCase();
            }
            if (lang != null) {
                locale = new Locale(lang, country == null ? "" : country);
            }
        }
        return locale.toString();
    }

    public static Locale resolve(Context context, String voiceLanguage) {
        String[] code = getLocaleCode(context, voiceLanguage).split("_");
        return code.length > 1 ? new Locale(code[0], code[1]) : new Locale(code[0]);
    }

    /**
     * A null code names the folder of the engine's default voice.
     */
    public static String toFolderName(String localeCode) {
        return localeCode == null ? "default" : localeCode;
    }
}
