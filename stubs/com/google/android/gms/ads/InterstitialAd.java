// Stand-in for Google Mobile Ads (play-services-ads, pre-20 API) InterstitialAd: the code only declares a
// field of this type, so it offers nothing beyond construction.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

    public InterstitialAd(Context context) {
    }
}
