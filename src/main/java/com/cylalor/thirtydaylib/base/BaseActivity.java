/*
 * Base screen that sets up its layout and optional toolbar, then on every resume fills the
 * ad_layout container with ads. A house promotion banner is shown first, then a cached native ad,
 * an AdMob banner or a Facebook banner is tried, chosen by the stored ad type; whichever network
 * ad loads clears the container and takes its place. Subclasses supply the layout id and the
 * initViews, initData and initListeners steps, which onCreate calls in that order after
 * setContentView. Every pause tears all ads down through releaseAds and the next resume rebuilds
 * them through loadAds, so ad views never outlive one visible period.
 */
package com.cylalor.thirtydaylib.base;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ad.promote.BannerPromoter;
import com.cc.promote.config.AdConfigStore;
import com.cc.promote.ads.AdCache;
import com.cc.promote.ads.CachedAd;
import com.cc.promote.ads.NewTaskContextWrapper;
import com.cc.promote.ads.TimedBannerAd;
import com.cc.promote.model.AdConfig;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.zj.lib.tts.TtsManager;
import com.cylalor.thirtydaylib.R;
import com.cylalor.thirtydaylib.ThirtyDayManager;
import com.cylalor.thirtydaylib.common.AppState;
import com.cylalor.thirtydaylib.common.ExerciseData;
import com.cylalor.thirtydaylib.support.ErrorLogger;
import com.cylalor.thirtydaylib.support.IntentUtils;
import com.cylalor.thirtydaylib.support.ads.AdHelper;
import com.cylalor.thirtydaylib.support.ads.AdmobConfig;

public abstract class BaseActivity extends AppCompatActivity {
    //wide screen layout supported
    public boolean isWideScreen = true;
    //admob
    protected AdView adView;
    /**
     * Looked up again from R.id.ad_layout on each loadAds call; when it is null the screen has no
     * ad slot and nothing is requested. Every loader replaces the container's children rather than
     * adding beside them.
     */
    public LinearLayout adLayout;
    //fan ad
    protected TimedBannerAd fanAdView;
    //promote ad
    private BannerPromoter bannerPromoter;
    //ad type
    protected int adType = 2;//0, fan first, 1 admob first, 2 only admob, 3, fan only
    /**
     * Guards teardown: releaseAds and the Facebook error callback both hold it, so an error-driven
     * destroy and fallback does not interleave with a pause-driven release.
     */
    private Object adLock = new Object();
    //timing check
    public StringBuffer timingLog = new StringBuffer();
    /**
     * Set in onCreate and cleared on the first resume, so timingLog is sent at most once per
     * onCreate.
     */
    public long startTime = 0;
    /**
     * Native ad taken from the shared AdCache; it stays set from the moment it is obtained until
     * releasePromoteAds hands it back.
     */
    protected CachedAd promoteAd;
    public boolean adsLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //timing check
        startTime = System.currentTimeMillis();

        // The simple class name is stored in AppState as the current screen; a failure here is
        // only printed so that creation goes on.
        try {
            AppState.getInstance().name = getClass().getSimpleName();

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The layout must be set before any findViewById; the toolbar becomes the action bar only
        // when the layout contains R.id.toolbar.
        setContentView(getLayoutId());
        toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        WindowManager wm = getWindowManager();
        Display display = wm.getDefaultDisplay();
        // Width is in pixels, so a display 320 px wide or narrower clears isWideScreen, which
        // stays true otherwise.
        int width = display.getWidth();
        if (width <= 320) {
            isWideScreen = false;
        }

        // These hooks run after the content view and toolbar exist, so subclasses can look up
        // views in initViews.
        initViews();
        initData();
        initListeners();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Screen tracking is wrapped so that neither an Exception nor an Error from the analytics
        // call can stop onStart.
        try {
            ErrorLogger.trackScreen(this, getClass().getSimpleName());
        } catch (Exception e) {
            e.printStackTrace();
        }catch (Error e1){
            e1.printStackTrace();
        }

    }

    /**
     * Layout resource passed to setContentView in onCreate.
     */
    public abstract int getLayoutId();
    public abstract void initViews();
    public abstract void initData();
    public abstract void initListeners();

    /**
     * Runs on every resume and does nothing unless the manager reports ads enabled, debug mode is
     * off and the TTS engine is ready. Worked case: stored type 1 with Facebook enabled first asks
     * the cache for a native ad; if none is there, AdMob is requested with fallback, and an AdMob
     * failure then loads a Facebook banner with no further fallback.
     */
    public void loadAds() {
        //检测广告状态，负责加载
        if (ThirtyDayManager.getInstance(getApplicationContext()).isEnabled && !ExerciseData.debugMode && TtsManager.getInstance(this).isReady()) {
            //是否存在广告布局
            adLayout = findViewById(R.id.ad_layout);
            if (adLayout != null) {
                //加载banner广告
                loadPromoteBanner(this);
                adType = AdConfigStore.getAdType(this);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    adType = 2;//只能加载admob
                }
                // Types 0, 1 and 3 involve Facebook; type 2 or any other value never touches the
                // native ad cache.
                boolean canLoadFan = (adType == 1 || adType == 0 || adType == 3) && AdHelper.isFanEnabled(this);
                //try a cached native ad first
                if(canLoadFan){
                    promoteAd = AdCache.getInstance(AdHelper.getNativeIdProvider()).obtainAd(this);
                    if(promoteAd != null){
                        // A cached native ad ends the method, so no banner network is requested on
                        // this resume.
                        loadNativeAd(promoteAd);
                        return;
                    }
                }

                //load ad provider
                switch (adType) {
                    // The boolean says whether a failure may fall back to the other network; every
                    // fallback call passes false, so at most one fallback happens per resume.
                    case 0:
                        loadFanBanner(true);
                        break;
                    case 1:
                        loadAdmobBanner(true);//admob 优先加失败再加fan，所以需要设置成true
                        break;
                    case 2:
                        loadAdmobBanner(false);
                        break;
                    case 3:
                        loadFanBanner(false);
                        break;
                    // Unknown types are handled like type 2.
                    default:
                        loadAdmobBanner(false);
                        break;
                }
            }
        }
    }

    //自家广告
    private void loadPromoteBanner(final Activity aty) {
        // An existing promoter is reused after its bitmap is recycled; a new one is created only
        // when none exists yet.
        if (null != bannerPromoter) {
            bannerPromoter.recycleBitmap();
        } else {
            bannerPromoter = new BannerPromoter();
        }

        final String key = AdConfigStore.getSelfAds(aty);
        // The promotion is shown only when a non-empty self-ads key is stored; the click listener
        // captures the activity passed in.
        if (!key.equals("")) {
            bannerPromoter.setListener(new BannerPromoter.BannerClickListener() {
                @Override
                public void onBannerClick(AdConfig adConfig) {
                    if (adConfig != null) {
                        // The open intent is tried first; if starting it throws, the fallback
                        // intent for the same download URL is started instead, and the click event
                        // is logged either way.
                        try {
                            Intent marketIntent = IntentUtils.buildOpenIntent(aty, adConfig.downloadUrl);
                            aty.startActivity(marketIntent);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Intent browserIntent = IntentUtils.buildFallbackIntent(aty, adConfig.downloadUrl);
                            aty.startActivity(browserIntent);
                        }

                        ErrorLogger.logEvent(aty, "自家广告", "banner", adConfig.title, null);
                    }
                }
            });
            bannerPromoter.showBanner(aty, key, adLayout);
        }
    }

    /**
     * Requests an AdMob smart banner. When config disables AdMob, or building the request throws
     * an Exception or Error, the Facebook banner is tried only if failToFan is set.
     */
    private void loadAdmobBanner(final boolean failToFan) {
        Log.e("ads", "loadAdmob:" + failToFan);
        if(AdmobConfig.isAdmobDisabled(this)){
            if(failToFan){
                loadFanBanner(false);
            }
            return;
        }
        try {
            // The view is built on the application context and is added to adLayout only once an
            // ad arrives, so nothing shows while it loads.
            adView = new AdView(getApplicationContext());
            adView.setAdUnitId(AdmobConfig.bannerAdUnitId);
            adView.setAdSize(AdSize.SMART_BANNER);
            AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
            adView.loadAd(adRequestBuilder.build());
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    Log.e("Ads", "onAdLoaded");
                    try {
                        // adView is null after destroyAdmobBanner, so a load callback arriving
                        // after a release does not attach a destroyed view.
                        if (adView != null) {
                            adLayout.removeAllViews();
                            ViewGroup.LayoutParams layoutParams = adLayout.getLayoutParams();
                            // The container is resized to the smart banner's pixel size for this
                            // activity before the view is added.
                            layoutParams.width = AdSize.SMART_BANNER.getWidthInPixels(BaseActivity.this);
                            layoutParams.height = AdSize.SMART_BANNER.getHeightInPixels(BaseActivity.this);
                            adLayout.setLayoutParams(layoutParams);
                            adLayout.addView(adView);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }catch (Error e1){
                        e1.printStackTrace();
                    }
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    Log.e("Ads", "onAdFailedToLoad");
                    // A failed load falls back only in admob-first mode.
                    if (failToFan) {
                        loadFanBanner(false);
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

        } catch (Error e){
            e.printStackTrace();
            if (failToFan) {
                loadFanBanner(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (failToFan) {
                loadFanBanner(false);
            }
        }
    }

    /**
     * Tears down every ad source: empties the container, detaches and recycles the house promoter,
     * destroys both banner views and returns any cached native ad. It is called from onPause, so
     * each resume starts with no ads.
     */
    public void releaseAds(){
        synchronized (adLock){
            if(adLayout != null){
                adLayout.removeAllViews();
            }
            if(bannerPromoter != null){
                bannerPromoter.setListener(null);
                bannerPromoter.recycleBitmap();
            }
            destroyFanAd();
            destroyAdmobBanner();
            releasePromoteAds();
        }
    }

    public void releasePromoteAds(){
        if(promoteAd != null){
            // promoteAd is cleared so that a later pause does not give the same ad back again.
            AdCache.getInstance(AdHelper.getNativeIdProvider()).recycleAd(promoteAd);
            promoteAd = null;
        }
    }
    /**
     * The listener is detached before destroy, and adView is set to null so onResume, onPause and
     * the load callback skip it afterwards.
     */
    public void destroyAdmobBanner(){
        try {
            if(adView != null){
                adView.setAdListener(null);
                adView.destroy();
                adView = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadAds();

        if(adView != null){
            adView.resume();
        }

        // Reports timingLog only when more than 3000 ms have passed between onCreate and the
        // first resume.
        if (startTime > 0 && (System.currentTimeMillis() - startTime) > 3000) {
            ErrorLogger.logEvent(this, "耗时检查", "界面加载", timingLog.toString());
            Log.e("GA", timingLog.toString());
        }
        // Cleared on every resume, so later resumes never report, even when the first resume was
        // fast.
        startTime = 0;
    }

    /**
     * Set in onCreate; null when the layout has no R.id.toolbar.
     */
    private Toolbar toolbar;
    @Override
    protected void onPause() {
        super.onPause();
        // The banner is paused first, then releaseAds destroys it in the same pass.
        if(adView != null){
            adView.pause();
        }

        releaseAds();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }



    /**
     * Requests a Facebook banner through TimedBannerAd. If Facebook is disabled, or construction
     * or loadAd throws, AdMob is tried only when failToAdmob is set.
     */
    private void loadFanBanner(final boolean failToAdmob) {
        Log.e("ads", "loadFan:" + failToAdmob);
        if(!AdHelper.isFanEnabled(this)){
            if(failToAdmob){
                loadAdmobBanner(false);
            }
            return;
        }

        try {
            // The activity is wrapped in NewTaskContextWrapper before it is handed to the banner;
            // placement id and size come from AdHelper.
            fanAdView = new TimedBannerAd(new NewTaskContextWrapper(this), AdHelper.getBannerPlacementId(), AdHelper.getBannerSize(getApplicationContext()));
            if (fanAdView != null) {
                fanAdView.setAdListener(new com.facebook.ads.AdListener() {
                    @Override
                    public void onError(Ad ad, AdError adError) {
                        Log.e("fan ad", adError.getErrorMessage() + "");
                        // Destroy and fallback run under adLock, the same lock releaseAds uses, so
                        // the fallback request starts only after the failed view is gone.
                        synchronized (adLock){
                            destroyFanAd();
                            if (failToAdmob) {
                                loadAdmobBanner(false);
                            }
                        }
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        Log.e("fan ad", "onAdLoaded");
                        try {
                            if (null != fanAdView) {
                                // The timeout is cancelled as soon as an ad arrives, before the
                                // view is attached.
                                fanAdView.cancelTimeout();
                                adLayout.removeAllViews();
                                ViewGroup.LayoutParams layoutParams = adLayout.getLayoutParams();
                                // Width is the full screen width in pixels; height converts the
                                // banner height from dp and rounds to the nearest pixel: 50 dp at
                                // density 2.625 gives 131.25 + 0.5, truncated to 131.
                                layoutParams.width = getResources().getDisplayMetrics().widthPixels;
                                layoutParams.height = (int) (AdHelper.getBannerSize(getApplicationContext()).getHeight() * (BaseActivity.this.getResources().getDisplayMetrics().density) + 0.5f);
                                adLayout.setLayoutParams(layoutParams);
                                adLayout.addView(fanAdView);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }catch (Error e1){
                            e1.printStackTrace();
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
            if (failToAdmob) {
                loadAdmobBanner(false);
            }
        }catch (Error e1){
            e1.printStackTrace();
            if (failToAdmob) {
                loadAdmobBanner(false);
            }
        }
    }
    /**
     * Does nothing when no Facebook banner exists; otherwise it detaches the listener, destroys
     * the view and clears the field, so later calls do nothing.
     */
    public void destroyFanAd(){
        if (fanAdView != null) {
            fanAdView.setAdListener(null);
            fanAdView.destroy();
            fanAdView = null;
        }
    }

    /**
     * Builds a banner-sized view from R.layout.td_native_ad_banner for a cached native ad and puts
     * it in adLayout. The height uses the same dp-to-pixel rounding as the Facebook banner and the
     * width is the full screen width, so both formats fill the same slot. Any exception is only
     * logged.
     */
    protected void loadNativeAd(CachedAd promoteAd) {
        Log.e("ads", "loadNativeAds");
        try {
            NativeAd nativeAd = promoteAd.nativeAd;
            LayoutInflater inflater = LayoutInflater.from(BaseActivity.this);
            View nativeAdView = inflater.inflate(R.layout.td_native_ad_banner, null);

            int height = (int) (AdHelper.getBannerSize(getApplicationContext()).getHeight() * (BaseActivity.this.getResources().getDisplayMetrics().density) + 0.5f);
            int width = BaseActivity.this.getResources().getDisplayMetrics().widthPixels;
            ViewGroup.LayoutParams nativeAdLayoutParams = new ViewGroup.LayoutParams(width, height);//banner
            nativeAdView.setLayoutParams(nativeAdLayoutParams);

            ImageView nativeAdIcon = nativeAdView.findViewById(R.id.icon);
            ViewGroup.LayoutParams iconLayoutParams = nativeAdIcon.getLayoutParams();
            // The icon is square, with each side equal to the banner height.
            iconLayoutParams.height = height;
            iconLayoutParams.width = height;
            nativeAdIcon.setLayoutParams(iconLayoutParams);
            RelativeLayout nativeAdMedia = nativeAdView.findViewById(R.id.native_layout);
            TextView nativeAdTitle = nativeAdView.findViewById(R.id.title);
            TextView nativeAdBody = nativeAdView.findViewById(R.id.url);
            Button nativeAdCallToAction = nativeAdView.findViewById(R.id.btn_click);

            // A cached bitmap is used while it exists and is not recycled; otherwise the icon is
            // downloaded into the view.
            if(promoteAd.iconBitmap != null && !promoteAd.iconBitmap.isRecycled()){
                nativeAdIcon.setImageBitmap(promoteAd.iconBitmap);
            }else{
                NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), nativeAdIcon);
            }

            String title = nativeAd.getAdTitle();
            nativeAdTitle.setText(title);
            String body = nativeAd.getAdBody();
            // Body text and the call-to-action button are hidden when null or empty instead of
            // being shown blank.
            if(null == body || body.equals("")){
                nativeAdBody.setVisibility(View.GONE);
            }else{
                nativeAdBody.setText(body);
            }

            String downName = nativeAd.getAdCallToAction();
            if(null == downName || downName.equals("")){
                nativeAdCallToAction.setVisibility(View.GONE);
            }else{
                nativeAdCallToAction.setText(downName);
            }


            ImageView adChoicesView = nativeAdView.findViewById(R.id.adchoice);
            // The ad-choices icon opens the Facebook ad-choices page in a browser; if starting it
            // fails, the error is only printed.
            adChoicesView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setData(Uri.parse("https://m.facebook.com/ads/ad_choices"));
                        BaseActivity.this.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }
            });

            //expand layout taking the right width
            adLayout.removeAllViews();
            ViewGroup.LayoutParams layoutParams = adLayout.getLayoutParams();
            layoutParams.width = BaseActivity.this.getResources().getDisplayMetrics().widthPixels;
            layoutParams.height = (int) (AdHelper.getBannerSize(getApplicationContext()).getHeight() * (BaseActivity.this.getResources().getDisplayMetrics().density) + 0.5f);
            adLayout.setLayoutParams(layoutParams);
            adLayout.addView(nativeAdView);

            //attach
            nativeAd.setAdListener(new com.facebook.ads.AdListener() {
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

            // Attach the Relative Layout container that contains all the UI components of the ad.
            nativeAd.registerViewForInteraction(nativeAdMedia);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("loadNativeAds", "caught exeption=" + e.getStackTrace().toString());
        }
    }

}
