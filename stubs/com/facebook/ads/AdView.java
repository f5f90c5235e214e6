// Stand-in for Facebook Audience Network 4.x AdView: a banner view whose ads never fill; loadAd posts
// onError(this, AdError.NO_FILL) on the main thread.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout implements Ad {

    private final String placementId;
    private final AdSize adSize;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile AdListener adListener;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        this.adSize = adSize;
    }

    public String getPlacementId() {
        return placementId;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** The answer comes later on the main thread and goes to the listener set at that time. */
    public void loadAd() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                AdListener listener = adListener;
                if (listener != null) {
                    listener.onError(AdView.this, AdError.NO_FILL);
                }
            }
        });
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        adListener = null;
        removeAllViews();
    }
}
