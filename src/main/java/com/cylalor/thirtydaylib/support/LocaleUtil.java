package com.cylalor.thirtydaylib.support;

import android.content.Context;

import java.util.Locale;

public class LocaleUtil {

    /**
     * 当前语言是否从右往左书写
     */
    public static boolean isRtl(Context context) {
        String lang = getLanguage(context);
        return lang.equals("ar") || lang.equals("fa") || lang.equals("iw") || lang.equals("he")
                || lang.equals("ur");
    }

    /**
     * 次数是否写在动作名称前面，如"20 x name"
     */
    public static boolean isCountFirst(Context context) {
        return isRtl(context);
    }

    private static String getLanguage(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        return locale == null ? "" : locale.getLanguage();
    }
}
