// Stand-in for Facebook Audience Network 4.x Ad: what NativeAd and AdView have in common, as
// handed to AdListener.
package com.facebook.ads;

public interface Ad {
}
