package com.cylalor.thirtydaylib.support;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * 应用内切换语言；选择的序号保存在"langage_index"，-1表示跟随系统
 */
public class LanguageUtils {
    public static String[] languageNames = new String[]{"English", "Español", "Português", "Français",
            "Deutsch", "Italiano", "Русский", "Українська", "العربية", "日本語", "한국어", "简体中文", "繁體中文"};
    private static Locale[] locales = new Locale[]{Locale.ENGLISH, new Locale("es"), new Locale("pt"),
            Locale.FRENCH, Locale.GERMAN, Locale.ITALIAN, new Locale("ru"), new Locale("uk"), new Locale("ar"),
            Locale.JAPANESE, Locale.KOREAN, Locale.SIMPLIFIED_CHINESE, Locale.TRADITIONAL_CHINESE};

    public static void applyLanguage(Context context, int index) {
        Locale locale;
        if (index < 0 || index >= locales.length) {
            locale = Locale.getDefault();
        } else {
            locale = locales[index];
        }
        Resources res = context.getResources();
        Configuration config = res.getConfiguration();
        config.locale = locale;
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    /**
     * 保存的语言的名称，没有选择时为系统语言的名称
     */
    public static String getLanguageName(Context context) {
        int index = SettingsStore.getIntCompat(context, "langage_index", -1);
        if (index < 0 || index >= languageNames.length) {
            return Locale.getDefault().getDisplayLanguage();
        }
        return languageNames[index];
    }

    public static void setLanguageIndex(Context context, int index) {
        SettingsStore.putIntCompat(context, "langage_index", index);
    }
}
