/*
 * Gets and sets a view's alpha, going through ViewProxy.wrap when ViewProxy.NEEDS_PROXY is true
 * and calling the View methods directly otherwise.
 */
package com.ui.alpha;

import android.view.View;

import com.ui.alpha.proxy.ViewProxy;

public final class ViewAlphaHelper {

    /**
     * Keeps the direct View.getAlpha and setAlpha calls in their own class, reached only when no
     * proxy is needed.
     */
    private static final class ViewAlphaDirect {

        static float getAlpha(View view) {
            return view.getAlpha();
        }

        static void setAlpha(View view, float alpha) {
            view.setAlpha(alpha);
        }
    }

    public static float getAlpha(View view) {
        if (ViewProxy.NEEDS_PROXY) {
            return ViewProxy.wrap(view).getAlpha();
        }
        else {
            return ViewAlphaDirect.getAlpha(view);
        }
    }

    public static void setAlpha(View view, float alpha) {
        if (ViewProxy.NEEDS_PROXY) {
            ViewProxy.wrap(view).setAlpha(alpha);
        }
        else {
            ViewAlphaDirect.setAlpha(view, alpha);
        }
    }
}
