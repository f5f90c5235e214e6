/*
 * Gives every screen a common lifecycle. onCreate applies the saved language, records the screen
 * name and sets the layout from getLayoutId. It then attaches an optional toolbar and calls
 * initViews, initData and initListeners in that order. Each onResume runs loadAds, which passes
 * several gate checks, shows a house banner, and then shows either a cached native ad or a network
 * banner chosen by adType, with an optional one-step fallback to the other network. onPause pauses
 * and tears down all ad views, so ads are rebuilt on every resume, and adLock keeps that teardown
 * from interleaving with the banner error callback.
 */
package com.dralavia.thirtydayfitnesschallenge.base;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ad.promote.BannerPromoter;
import com.cc.promote.ads.AdCache;
import com.cc.promote.ads.CachedAd;
import com.cc.promote.ads.NewTaskContextWrapper;
import com.cc.promote.ads.TimedBannerAd;
import com.cc.promote.config.AdConfigStore;
import com.cc.promote.model.AdConfig;
import com.cc.videoadslib.BaseVideoAdsActivity;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.dralavia.thirtydayfitnesschallenge.MainTabActivity;
import com.dralavia.thirtydayfitnesschallenge.R;
import com.dralavia.thirtydayfitnesschallenge.common.AppConstant;
import com.zj.lib.tts.TtsManager;
import com.cylalor.thirtydaylib.ThirtyDayManager;
import com.cylalor.thirtydaylib.common.AppState;
import com.cylalor.thirtydaylib.support.ads.AdHelper;
import com.cylalor.thirtydaylib.support.ads.AdmobConfig;
import com.cylalor.thirtydaylib.support.ErrorLogger;
import com.cylalor.thirtydaylib.support.IntentUtils;
import com.cylalor.thirtydaylib.support.LanguageUtils;
import com.cylalor.thirtydaylib.support.SettingsStore;

public abstract class BaseActivity extends BaseVideoAdsActivity {
    /**
     * Reused across loads; its bitmap is recycled before each reload and on teardown.
     */
    private BannerPromoter promoteView;
    public LinearLayout adContainer;
    protected AdView admobView;
    protected TimedBannerAd fanAdView;
    protected CachedAd nativeAd;
    private Toolbar toolbar;
    /**
     * Starts as 2 (admob only) and is overwritten from the stored ad config each time loadAds
     * passes its gates.
     */
    protected int adType = 2;
    /**
     * Guards destroyAds against the banner onError callback, which also destroys the banner and
     * may start a fallback load.
     */
    private Object adLock = new Object();

    /**
     * Read only in onResume, where its text is sent as a timing event.
     */
    public StringBuffer timingLog = new StringBuffer();
    /**
     * Set in onCreate and reset to 0 once the timing event is sent, so each activity instance
     * reports at most once.
     */
    public long startTime = 0l;
    public boolean adsLoaded = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // MainTabActivity switches ads off globally every time it is created. loadAds then returns
        // early until showAds is set true elsewhere.
        if (this instanceof MainTabActivity) {
            AppConstant.showAds = false;
        }

        // Start point of the load-time check made in onResume.
        startTime = System.currentTimeMillis();
        int lang_index = SettingsStore.getIntCompat(this, "langage_index", -1);
        LanguageUtils.applyLanguage(this, lang_index);
        Log.e("--set languate--", "---set languate-" + getResources().getConfiguration().locale.getLanguage());

        // Failure to record the screen name is caught so that creation continues.
        try {
            AppState.getInstance().name = getClass().getSimpleName();
        } catch (Exception e) {
            e.printStackTrace();
        }

        io.fabric.sdk.android.Fabric.with(this, new com.crashlytics.android.Crashlytics());

        // The content view must exist before the toolbar lookup and before the subclass init hooks
        // run.
        setContentView(getLayoutId());

        // The toolbar is optional; layouts without R.id.toolbar keep the default action bar.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }

        // Subclass hooks run in this fixed order, after the content view and toolbar are in place.
        initViews();
        initData();
        initListeners();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Error is caught as well as Exception, so a screen-tracking failure cannot crash onStart.
        try {
            com.cylalor.thirtydaylib.support.ErrorLogger.trackScreen(this, this.getClass().getSimpleName());
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    /**
     * Layout resource that onCreate sets as the content view.
     */
    public abstract int getLayoutId();

    public abstract void initViews();

    public abstract void initData();

    public abstract void initListeners();

    /**
     * Called from every onResume. It returns without loading anything unless the manager is
     * enabled, ads are not blocked, TTS is ready, showAds is true and the layout contains
     * R.id.ad_layout.
     */
    public void loadAds() {
        if (!ThirtyDayManager.getInstance(getApplicationContext()).isEnabled) {
            return;
        }

        {
            if (AppConstant.adsBlocked) {
                return;
            }

            // Ads wait for the TTS engine; if it is not ready, a later resume retries.
            if (!TtsManager.getInstance(this).isReady()) {
                return;
            }
            Log.e("---show_ad-", AppConstant.showAds + "==");
            if (!AppConstant.showAds)
                return;

            // Looked up on each call; screens without this container get no ads at all.
            adContainer = (LinearLayout) findViewById(R.id.ad_layout);
            if (adContainer == null)
                return;

            // 加载自家广告
            loadPromoteAd(this);
            // 加载国外广告

            adType = AdConfigStore.getAdType(this);

            // Below Honeycomb (API 11) the stored type is forced to 2, which means admob only.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                adType = 2;
            }
            // For types 0, 1 and 3, when the native network is enabled, a cached native ad takes
            // precedence and skips the network banner. For example, adType 1 with a cached ad
            // calls showNativeAd and makes no admob request.
            if ((adType == 1 || adType == 0
                    || adType == 3) && AdHelper.isFanEnabled(this)) {

                nativeAd = AdCache.getInstance(AdHelper.getNativeIdProvider()).obtainAd(this);
                if (nativeAd != null) {
                    showNativeAd(nativeAd);
                    return;
                }
            }
            // 0: facebook, then admob on failure; 1: admob, then facebook on failure; 2: admob only; 3: facebook only
            switch (adType) {
                case 0:
                    loadFanAd(true);
                    break;
                case 1:
                    loadAdmob(true);
                    break;
                case 2:
                    loadAdmob(false);
                    break;
                case 3:
                    loadFanAd(false);
                    break;

                // Any unknown type behaves like 2.
                default:
                    loadAdmob(false);
                    break;
            }
        }
    }

    /**
     * 加载自家广告
     */
    private void loadPromoteAd(final Activity activity) {
        // 加载自家广告
        if (promoteView != null) {
            // Frees the previous banner bitmap before the same promoter shows a new one.
            promoteView.recycleBitmap();
        } else {
            promoteView = new BannerPromoter();
        }
        String bannerId = AdConfigStore.getSelfAds(activity);
        // An empty id means no house banner is configured, and the container is left to the
        // network ads.
        if (!bannerId.equals("")) {
            promoteView.setListener(new BannerPromoter.BannerClickListener() {
                @Override
                public void onBannerClick(AdConfig ad) {
                    // Taps that carry no ad config are ignored.
                    if (ad != null) {
                        try {
                            Intent intent = IntentUtils.buildOpenIntent(activity, ad.downloadUrl);
                            activity.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // If the first intent cannot be started, a fallback intent for the
                            // same URL is tried; if that fails too, the tap does nothing.
                            try {
                                Intent intent = IntentUtils.buildFallbackIntent(activity, ad.downloadUrl);
                                activity.startActivity(intent);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                        // The click event is logged after the intent attempts, whether or not
                        // either one started.
                        ErrorLogger.logEvent(activity, "\u81ea\u5bb6\u5e7f\u544a", "banner", ad.title, null);
                    }
                }
            });

            // Draws into adContainer, which loadAds sets before calling this method.
            promoteView.showBanner(activity, bannerId, adContainer);
        }
    }

    /**
     * When fallback is true, a disabled config, a thrown exception or a load failure hands over to
     * loadFanAd(false). Passing false stops any further bounce: adType 1 gives loadAdmob(true),
     * which on failure calls loadFanAd(false), and a failure there ends the chain.
     */
    private void loadAdmob(final boolean fallback) {
        Log.e("ads", "loadAdmob:" + fallback);
        if (AdmobConfig.isAdmobDisabled(this)) {
            if (fallback) {
                loadFanAd(false);
            }
            return;
        }

        try {
            // Built with the application context rather than the activity.
            admobView = new AdView(getApplicationContext());
            admobView.setAdUnitId(AdmobConfig.bannerAdUnitId);
            admobView.setAdSize(AdSize.SMART_BANNER);
            AdRequest.Builder builder = new AdRequest.Builder();
            AdRequest adRequest = builder.build();
            admobView.loadAd(adRequest);
            admobView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    Log.e("Ads", "onAdLoaded");

                    try {
                        // destroyAdmob (run from onPause) nulls admobView. A load result that
                        // arrives after that point is not added to the container.
                        if (admobView != null) {
                            adContainer.removeAllViews();
                            ViewGroup.LayoutParams params = adContainer.getLayoutParams();
                            // The container is sized to the smart banner's pixel dimensions for
                            // this activity.
                            params.width = AdSize.SMART_BANNER.getWidthInPixels(BaseActivity.this);
                            params.height = AdSize.SMART_BANNER.getHeightInPixels(BaseActivity.this);
                            adContainer.setLayoutParams(params);
                            adContainer.addView(admobView);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } catch (Error e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    Log.e("Ads", "onAdFailedToLoad");
                    if (fallback) {
                        loadFanAd(false);
                    }
                }

                @Override
                public void onAdOpened() {
                    Log.e("Ads", "onAdOpened");
                }

                @Override
                public void onAdLeftApplication() {

                }

                @Override
                public void onAdClosed() {
                    Log.e("Ads", "onAdClosed");
                }
            });
        } catch (Error e) {
            e.printStackTrace();
            if (fallback) {
                loadFanAd(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (fallback) {
                loadFanAd(false);
            }
        }
    }

    /**
     * Teardown order: clear the container, detach and free the house banner, destroy both network
     * banners, then hand back the native ad. All of this runs under adLock.
     */
    public void destroyAds() {
        synchronized (adLock) {
            if (adContainer != null) {
                adContainer.removeAllViews();
            }

            if (promoteView != null) {
                promoteView.setListener(null);
                promoteView.recycleBitmap();
            }

            destroyFanAd();
            destroyAdmob();
            releaseNativeAd();
        }
    }

    /**
     * Hands the native ad back to the AdCache obtained with the same id provider that loadAds
     * uses.
     */
    public void releaseNativeAd() {
        if (nativeAd != null) {
            AdCache.getInstance(AdHelper.getNativeIdProvider()).recycleAd(nativeAd);
        }
    }

    /**
     * The listener is detached before destroy so that late callbacks no longer reach this
     * activity. Nulling the field makes the checks in onResume and onAdLoaded skip it.
     */
    public void destroyAdmob() {
        try {
            if (admobView != null) {
                admobView.setAdListener(null);
                admobView.destroy();
                admobView = null;
            }
        } catch (
                Exception e
                )

        {
            e.printStackTrace();
        } catch (
                Error e
                )

        {
            e.printStackTrace();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Ads load on every resume because onPause destroys them.
        loadAds();

        // loadAds may have just created a fresh AdView; resume it if so.
        if (admobView != null) {
            admobView.resume();
        }
        // Reports only when more than 3000 ms have passed since onCreate. A resume at 3500 ms logs
        // and zeroes startTime. A resume at 1200 ms logs nothing and leaves startTime set, so a
        // later resume past 3 s still reports.
        if (startTime > 0 && System.currentTimeMillis() - startTime > 3 * 1000) {
            startTime = 0l;
            ErrorLogger.logEvent(this, "耗时检查", "界面加载", timingLog.toString());
            Log.e("GA", timingLog.toString());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (admobView != null) {
            admobView.pause();
        }
        // Everything is destroyed on pause, not only paused, and is rebuilt in the next onResume.
        destroyAds();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Mirrors loadAdmob: with fallback true, a disabled network, a thrown exception or onError
     * hands over to loadAdmob(false).
     */
    private void loadFanAd(final boolean fallback) {
        Log.e("ads", "loadFan:" + fallback);

        if (!AdHelper.isFanEnabled(this)) {
            if (fallback) {
                loadAdmob(false);
            }
            return;
        }
        try {
            // Placement id and banner size both come from AdHelper; the activity is wrapped in
            // NewTaskContextWrapper.
            fanAdView = new TimedBannerAd(new NewTaskContextWrapper(this), AdHelper
                    .getBannerPlacementId(), AdHelper.getBannerSize(getApplicationContext()));
            if (fanAdView != null) {
                fanAdView.setAdListener(new com.facebook.ads.AdListener() {
                    @Override
                    public void onError(Ad ad, AdError adError) {
                        Log.e("fan ad", "" + adError.getErrorMessage());
                        // Held so that destroying this banner and starting the fallback cannot
                        // overlap destroyAds.
                        synchronized (adLock) {
                            destroyFanAd();
                            if (fallback) {
                                loadAdmob(false);
                            }
                        }
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        Log.e("fan ad", "onAdLoaded");
                        try {
                            if (fanAdView != null) {
                                // The banner's timeout is stopped once it has loaded, before it is
                                // placed in the container.
                                fanAdView.cancelTimeout();
                                adContainer.removeAllViews();
                                ViewGroup.LayoutParams params = adContainer.getLayoutParams();
                                params.width = getResources().getDisplayMetrics().widthPixels;
                                // The height in dp is converted to pixels and rounded to the
                                // nearest pixel. For example, 50 dp at density 2.0 gives 50 * 2.0
                                // + 0.5 = 100.5, which truncates to 100 px.
                                params.height = (int) (AdHelper.getBannerSize(getApplicationContext()).getHeight() * getResources().getDisplayMetrics().density + 0.5F);
                                adContainer.setLayoutParams(params);
                                adContainer.addView(fanAdView);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } catch (Error e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        Log.e("fan ad", "onAdClicked");
                    }
                });

                fanAdView.loadAd();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (fallback) {
                loadAdmob(false);
            }
        } catch (Error e) {
            e.printStackTrace();
            if (fallback) {
                loadAdmob(false);
            }
        }
    }

    public void destroyFanAd() {
        if (fanAdView != null) {
            fanAdView.setAdListener(null);
            fanAdView.destroy();
            fanAdView = null;
        }
    }

    /**
     * 展示Native Ad
     *
     * @param cachedAd
     */
    protected void showNativeAd(final CachedAd cachedAd) {
        Log.e("ads", "loadNativeAds");

        try {
            NativeAd mNativeAd = cachedAd.nativeAd;
            LayoutInflater inflater = LayoutInflater.from(this);
            // Inflated with no parent, so the layout params are set explicitly on the next lines.
            View adView = inflater.inflate(R.layout.native_ad_banner, null);

            int height = (int) (AdHelper.getBannerSize(getApplicationContext()).getHeight() * getResources().getDisplayMetrics().density + 0.5F);
            int width = getResources().getDisplayMetrics().widthPixels;
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, height);
            adView.setLayoutParams(params);

            ImageView adIcon = (ImageView) adView.findViewById(R.id.icon);
            ViewGroup.LayoutParams iconParams = adIcon.getLayoutParams();
            // The icon is a square whose side equals the banner height.
            iconParams.height = height;
            iconParams.width = height;
            adIcon.setLayoutParams(iconParams);
            RelativeLayout mediaView = (RelativeLayout) adView.findViewById(R.id.native_layout);
            TextView adTitle = (TextView) adView.findViewById(R.id.title);
            TextView adBody = (TextView) adView.findViewById(R.id.url);
            Button adCallToAction = (Button) adView.findViewById(R.id.btn_click);

            // A prefetched bitmap is used when it is still valid; otherwise the icon is downloaded
            // into the view.
            if (cachedAd.iconBitmap != null && !cachedAd.iconBitmap.isRecycled()) {
                adIcon.setImageBitmap(cachedAd.iconBitmap);
            } else {
                NativeAd.downloadAndDisplayImage(mNativeAd.getAdIcon(), adIcon);
            }

            adTitle.setText(mNativeAd.getAdTitle());
            String bodyText = mNativeAd.getAdBody();
            // An empty or null body or call-to-action hides its view instead of leaving a blank
            // slot.
            if (bodyText != null && !bodyText.equals("")) {
                adBody.setText(bodyText);
            } else {
                adBody.setVisibility(View.GONE);
            }

            String actionStr = mNativeAd.getAdCallToAction();
            if (actionStr != null && !actionStr.equals("")) {
                adCallToAction.setText(actionStr);
            } else {
                adCallToAction.setVisibility(View.GONE);
            }

            ImageView adChoice = (ImageView) adView.findViewById(R.id.adchoice);
            // The ad-choices icon opens a browsable VIEW intent. If no app can handle it, the
            // exception is printed and the tap does nothing.
            adChoice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent i = new Intent();
                        i.setAction(Intent.ACTION_VIEW);
                        i.addCategory(Intent.CATEGORY_BROWSABLE);
                        i.setData(Uri.parse("https://m.facebook.com/ads/ad_choices"));
                        startActivity(i);
                    } catch (
                            Exception e
                            )

                    {
                        e.printStackTrace();
                    }
                }
            });

            // The container is cleared and sized the same way as for the network banner.
            adContainer.removeAllViews();
            ViewGroup.LayoutParams container_params = adContainer.getLayoutParams();
            container_params.width = getResources().getDisplayMetrics().widthPixels;
            container_params.height = (int) (AdHelper.getBannerSize(getApplicationContext()).getHeight() * getResources().getDisplayMetrics().density + 0.5F);
            adContainer.setLayoutParams(container_params);
            adContainer.addView(adView);

            mNativeAd.setAdListener(new com.facebook.ads.AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    Log.e("loadNativeAds", "AdListener onError = " + adError.getErrorCode());
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    Log.e("loadNativeAds", "AdListener onAdLoaded");
                }

                @Override
                public void onAdClicked(Ad ad) {
                    Log.e("loadNativeAds", "AdListener onAdLoaded onAdClicked");
                }
            });

            // Only mediaView is registered, so the native ad handles clicks on that layout.
            mNativeAd.registerViewForInteraction(mediaView);
        } catch (
                Exception e
                )

        {
            e.printStackTrace();
            Log.e("loadNativeAds", "caught exeption=" + e.getStackTrace().toString());
        }

    }

}
