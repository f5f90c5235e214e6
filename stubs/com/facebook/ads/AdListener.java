// Stand-in for Facebook Audience Network 4.x AdListener: the three callbacks of an ad's load and click.
package com.facebook.ads;

public interface AdListener {

    void onError(Ad ad, AdError error);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);
}
