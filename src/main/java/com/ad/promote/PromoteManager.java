/*
 * Keeps one process-wide manager that chooses between a market promoter and a web promoter, based
 * on the strategy PromoteStrategy returns. showAds stores the category, key and random flag that
 * later lookups pass to MarketPromoter.getInstance and WebPromoter.getInstance, then loads the
 * promoters that the strategy allows. tryShow then shows one of them and, in mixed mode,
 * alternates which one is tried first.
 */
package com.ad.promote;

import android.app.Activity;
import android.content.Context;

import com.cc.promote.a.MarketPromoter;
import com.cc.promote.a.PromoteCallback;
import com.cc.promote.a.PromoteStrategy;
import com.cc.promote.a.WebPromoter;

import java.util.Random;

public class PromoteManager {

    private static PromoteManager instance;
    private boolean useRandomMode = false;
    /**
     * promoteId and packageKey stay null until showAds runs, so setCallback or preload called
     * earlier look up promoters with null.
     */
    private String promoteId;
    private String packageKey;
    private int lastIndex = 0;

    public static synchronized PromoteManager getInstance() {
        if (instance == null) {
            instance = new PromoteManager();
        }
        return instance;
    }

    public void show(Activity activity, String category, String key) {
        showAds(activity, category, key, false);
    }

    public void showAds(Activity activity, String category, String key, boolean random) {
        promoteId = category;
        packageKey = key;
        useRandomMode = random;
        Random r = new Random();
        // Starts the alternation at 0 or 1, so the first mixed-mode tryShow may try either
        // promoter first.
        lastIndex = r.nextInt(2);
        boolean showMarket = false;
        boolean showWeb = false;

        // 0: 仅Market, 1: 仅Web, 2: 两者混合
        int strategy = PromoteStrategy.getInstance().getStrategy(activity);
        if (strategy == 0 || strategy == 2) {
            showMarket = true;
        }
        if (strategy == 1 || strategy == 2) {
            showWeb = true;
        }

        // A strategy other than 0, 1 or 2 loads neither promoter here, although tryShow falls back
        // to the market one.
        if (showMarket) {
            getMarketPromoter(activity).load(activity);
        }

        if (showWeb) {
            getWebPromoter(activity).load(activity);
        }
    }

    private MarketPromoter getMarketPromoter(Context context) {
        return MarketPromoter.getInstance(context.getApplicationContext(), promoteId, useRandomMode);
    }

    private WebPromoter getWebPromoter(Context context) {
        return WebPromoter.getInstance(context.getApplicationContext(), packageKey);
    }

    public boolean tryShow(Activity activity) {
        boolean success = false;
        int strategy = PromoteStrategy.getInstance().getStrategy(activity);
        if (strategy == 0) {
            success = getMarketPromoter(activity).show(activity);
        } else if (strategy == 1) {
            success = getWebPromoter(activity).show(activity);
        } else if (strategy == 2) {
            // 混合模式下轮流优先展示
            if (lastIndex == 0) {
                success = getMarketPromoter(activity).show(activity);
                if (!success) {
                    success = getWebPromoter(activity).show(activity);
                }
                // lastIndex flips whether or not the first choice succeeded: with 0, market is
                // tried and web only if it fails, and the next call tries web first.
                lastIndex = 1;
            } else {
                success = getWebPromoter(activity).show(activity);
                if (!success) {
                    success = getMarketPromoter(activity).show(activity);
                }
                lastIndex = 0;
            }
        } else {
            success = getMarketPromoter(activity).show(activity);
        }
        return success;
    }

    public void setCallback(Activity activity, PromoteCallback callback) {
        getMarketPromoter(activity).setCallback(callback);
        getWebPromoter(activity).setCallback(callback);
    }

    public void preload(Context context) {
        getMarketPromoter(context).preload();
        getWebPromoter(context).preload();
    }
}
