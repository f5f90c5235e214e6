/*
 * Base fragment that inflates the layout from getLayoutId, then calls initViews and initData once
 * the host activity has been created, so both run after the view exists. On every pause it returns
 * promoteAd, when set, to the shared native ad cache.
 */
package com.cylalor.thirtydaylib.base;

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
    public boolean isLoaded = false;
    protected CachedAd promoteAd;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getLayoutId(), container, false);
    }

    public abstract int getLayoutId();

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        initData();
    }

    /**
     * Returns null instead of throwing when the fragment has no view yet or it has been destroyed.
     */
    protected final View findView(int id) {
        return getView() != null ? getView().findViewById(id) : null;
    }

    public abstract void initViews();

    public abstract void initData();

    @Override
    public void onPause() {
        super.onPause();
        releaseAds();
    }

    public void releaseAds(){
        if(promoteAd != null){
            AdCache.getInstance(AdHelper.getNativeIdProvider()).recycleAd(promoteAd);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
