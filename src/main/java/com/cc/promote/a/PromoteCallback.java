package com.cc.promote.a;

/**
 * Events of an in-house interstitial shown by MarketPromoter or WebPromoter.
 */
public interface PromoteCallback {

    void onAdLoaded();

    void onAdFailed();

    void onAdClosed();

    void onAdClicked();
}
