/*
 * Gives fragments a fixed setup. The view is inflated from getLayoutId without being attached, and
 * once the host activity exists, initViews and initData run in that order. findView looks up
 * children of the fragment's view and returns null before that view exists. On every pause, the
 * held native ad, if any, is handed back to the AdCache.
 */
package com.dralavia.thirtydayfitnesschallenge.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cc.promote.ads.AdCache;
import com.cc.promote.ads.CachedAd;
import com.cylalor.thirtydaylib.support.ads.AdHelper;

public abstract class BaseFragment extends Fragment {
    protected CachedAd nativeAd;
    public boolean hasLoaded = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        initData();
    }

    public abstract int getLayoutId();

    public abstract void initViews();

    public abstract void initData();

    /**
     * The cast is unchecked; if T does not match the found view, the ClassCastException surfaces
     * where the caller assigns the result.
     */
    protected final <T extends View> T findView(int resId) {
        return getView() != null ? (T) getView().findViewById(resId) : null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Runs on every pause, so a native ad does not stay held while the fragment is in the
        // background.
        releaseAd();
    }

    public void releaseAd() {
        if (nativeAd != null) {
            AdCache.getInstance(AdHelper.getNativeIdProvider()).recycleAd(nativeAd);
        }
    }
}
