// Stand-in for Google Mobile Ads (play-services-ads, pre-20 API) AdRequest: a request carries nothing.
package com.google.android.gms.ads;

public final class AdRequest {

    /** Error code handed to AdListener.onAdFailedToLoad when no ad is available. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {
        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
