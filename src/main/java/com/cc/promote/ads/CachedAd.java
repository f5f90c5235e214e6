/*
 * Holds one loaded native ad with its bitmaps and load time.
 */
package com.cc.promote.ads;

import android.graphics.Bitmap;

import com.facebook.ads.NativeAd;

public class CachedAd {
	public NativeAd nativeAd;
	public Bitmap iconBitmap;
	public Bitmap imageBitmap;
	public long timestamp;
}
