/*
 * Loads the stored moreapp page in an off-screen WebView and later shows that same view full
 * screen in a dialog. preload creates a fresh WebView whose client sets loaded and reports
 * onAdLoaded when the page finishes, or drops the view and reports failure on an error. show needs
 * loaded, hands the view to the dialog and clears both fields, so each loaded page is shown once.
 * Links tapped in the page are not followed in place but opened as external VIEW intents and
 * tracked as clicks, and closing the dialog detaches and destroys the view.
 */
package com.cc.promote.a;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.ad.promote.R;
import com.cc.promote.config.AdConfigStore;
import com.cc.promote.util.PromoteTracker;

/**
 * 网页推广插屏：展示配置中 moreapp 地址的网页，点击其中的链接用外部应用打开
 */
public class WebPromoter {

    private static WebPromoter instance;

    private Context context;
    private String key;
    private PromoteCallback callback;

    /**
     * The view of the newest preload; the client compares against it, so events from an older
     * replaced view are ignored.
     */
    private WebView webView;
    /**
     * True from the first finished load of the current view until show or an error.
     */
    private boolean loaded = false;

    /**
     * One instance; each call takes the latest package key.
     */
    public static synchronized WebPromoter getInstance(Context context, String key) {
        if (instance == null) {
            instance = new WebPromoter();
        }
        instance.context = context;
        instance.key = key;
        return instance;
    }

    public void setCallback(PromoteCallback callback) {
        this.callback = callback;
    }

    public void load(Activity activity) {
        preload();
    }

    /**
     * Loads the stored moreapp page; the callback hears loaded when the page has finished, failed
     * when no page is stored or it can't be loaded.
     */
    public void preload() {
        loaded = false;
        String url = AdConfigStore.getMoreApp(context);
        // An empty moreapp value fails at once without creating a view.
        if (url.equals("")) {
            if (callback != null) {
                callback.onAdFailed();
            }
            return;
        }
        webView = new WebView(context);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // onPageFinished may fire more than once for a page, such as after redirects; the
                // flag keeps onAdLoaded to one call per view.
                if (view == webView && !loaded) {
                    loaded = true;
                    if (callback != null) {
                        callback.onAdLoaded();
                    }
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // An error on the current view drops it, so show returns false until the next
                // preload.
                if (view == webView) {
                    loaded = false;
                    webView = null;
                    if (callback != null) {
                        callback.onAdFailed();
                    }
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading the link itself; the link goes to
                // whichever app handles VIEW for it.
                if (callback != null) {
                    callback.onAdClicked();
                }
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    // NEW_TASK is needed because the stored context may not be an activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The package key is the label, with a fixed placement name.
                PromoteTracker.getInstance().sendClick(context, key, "web推广");
                return true;
            }
        });
        webView.loadUrl(url);
    }

    /**
     * Shows the loaded page over the activity; false when no page has loaded.
     */
    public boolean show(Activity activity) {
        if (!loaded || webView == null || activity == null || activity.isFinishing()) {
            return false;
        }
        // Taking the view and clearing the fields means another show needs a new preload.
        final WebView showView = webView;
        loaded = false;
        webView = null;
        try {
            final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            dialog.setContentView(R.layout.promote_web);
            FrameLayout layout = (FrameLayout) dialog.findViewById(R.id.promote_web_layout);
            // Index 0 makes the page the first child, so the layout's other children draw over it.
            layout.addView(showView, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            dialog.findViewById(R.id.promote_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    ((ViewGroup) showView.getParent()).removeView(showView);
                    // The view is detached and destroyed only here, so each shown WebView is
                    // released when its dialog closes.
                    showView.destroy();
                    if (callback != null) {
                        callback.onAdClosed();
                    }
                }
            });
            dialog.show();
            PromoteTracker.getInstance().sendImpression(activity, key, "web推广");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
