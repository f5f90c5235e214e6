package com.cylalor.thirtydaylib.support.ads;

import android.content.Context;

/**
 * AdMob的广告位id（由ThirtyDayManager.init传入），以及崩溃后关闭AdMob的开关
 */
public class AdmobConfig {
    public static String bannerAdUnitId;
    public static String bigAdUnitId;

    public static boolean isAdmobDisabled(Context context) {
        return context.getSharedPreferences("td_ads", Context.MODE_PRIVATE).getBoolean("admob_disabled", false);
    }

    /**
     * 广告相关的崩溃后调用，之后不再加载AdMob
     */
    public static void disableAds(Context context) {
        context.getSharedPreferences("td_ads", Context.MODE_PRIVATE).edit().putBoolean("admob_disabled", true).commit();
    }
}
