// Stand-in for MoPub SDK 4.x MoPubReward: the reward of a watched video; never given here, as videos
// never fill.
package com.mopub.common;

public final class MoPubReward {

    private MoPubReward() {
    }
}
