package com.ui.alpha.proxy;

import android.view.View;

import com.nineoldandroids.view.animation.AnimatorProxy;

/**
 * Hands the view properties on to NineOldAndroids' AnimatorProxy, which emulates them with an
 * animation on Android versions before 3.0.
 */
public final class ViewProxy {

    public static final boolean NEEDS_PROXY = AnimatorProxy.NEEDS_PROXY;

    public static AnimatorProxy wrap(View view) {
        return AnimatorProxy.wrap(view);
    }

    private ViewProxy() {
    }
}
