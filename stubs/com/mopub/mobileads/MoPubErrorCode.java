// Stand-in for MoPub SDK 4.x MoPubErrorCode: why an ad did not load or play.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NO_FILL
}
