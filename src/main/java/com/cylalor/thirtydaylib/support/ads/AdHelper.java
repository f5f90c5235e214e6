package com.cylalor.thirtydaylib.support.ads;

import android.content.Context;

import com.cc.promote.ads.PlacementIdProvider;
import com.cylalor.thirtydaylib.ThirtyDayManager;
import com.facebook.ads.AdSize;

/**
 * Facebook广告的placement id（由ThirtyDayManager.init传入）：fanBannerIds[0]是banner，
 * fanNativeIds是原生广告，轮流使用
 */
public class AdHelper {
    private static int nativeIndex = 0;

    private static PlacementIdProvider provider = new PlacementIdProvider() {
        @Override
        public String getPlacementId() {
            String[] ids = ThirtyDayManager.fanNativeIds;
            if (ids == null || ids.length == 0) {
                return "";
            }
            String id = ids[nativeIndex % ids.length];
            nativeIndex++;
            return id;
        }
    };

    public static PlacementIdProvider getNativeIdProvider() {
        return provider;
    }

    public static String getBannerPlacementId() {
        String[] ids = ThirtyDayManager.fanBannerIds;
        if (ids == null || ids.length == 0) {
            return "";
        }
        return ids[0];
    }

    /**
     * 平板用90高的banner
     */
    public static AdSize getBannerSize(Context context) {
        if (context.getResources().getConfiguration().smallestScreenWidthDp >= 600) {
            return AdSize.BANNER_HEIGHT_90;
        }
        return AdSize.BANNER_HEIGHT_50;
    }

    /**
     * 有placement id时才加载Facebook广告
     */
    public static boolean isFanEnabled(Context context) {
        return ThirtyDayManager.fanBannerIds != null && ThirtyDayManager.fanBannerIds.length > 0;
    }
}
