package com.cc.promote.a;

import android.content.Context;

import com.cc.promote.config.AdConfigStore;

/**
 * Which in-house source PromoteManager uses, as the ad config's "show" field sets it.
 */
public class PromoteStrategy {

    private static PromoteStrategy instance;

    public static synchronized PromoteStrategy getInstance() {
        if (instance == null) {
            instance = new PromoteStrategy();
        }
        return instance;
    }

    /**
     * 0: 仅Market, 1: 仅Web, 2: 两者混合
     */
    public int getStrategy(Context context) {
        return AdConfigStore.getShow(context);
    }
}
