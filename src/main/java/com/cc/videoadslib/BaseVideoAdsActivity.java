/*
 * Activity base class that passes each lifecycle callback and back press to the shared
 * RewardedVideoManager, which hands them on to MoPub. It does so only when videoAdsEnabled is
 * true. Each override calls super first.
 */
package com.cc.videoadslib;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class BaseVideoAdsActivity extends AppCompatActivity {

    /**
     * Off by default. onCreate reads it right after super.onCreate, so a subclass must set it in a
     * field initializer or constructor; setting it later in onCreate skips the manager's onCreate.
     */
    protected boolean videoAdsEnabled = false;

    @Override
    protected void onCreate(Bundle bundle) {

        super.onCreate(bundle);

        if (videoAdsEnabled) {
            RewardedVideoManager.getInstance().onCreate(this);
        }
    }

    @Override
    protected void onPause() {

        super.onPause();

        if (videoAdsEnabled) {
            RewardedVideoManager.getInstance().onPause(this);
        }
    }

    @Override
    protected void onResume() {

        super.onResume();

        if (videoAdsEnabled) {
            RewardedVideoManager.getInstance().onResume(this);
        }
    }

    @Override
    protected void onStart() {

        super.onStart();

        if (videoAdsEnabled) {
            RewardedVideoManager.getInstance().onStart(this);
        }
    }

    @Override
    protected void onRestart() {

        super.onRestart();

        if (videoAdsEnabled) {
            RewardedVideoManager.getInstance().onRestart(this);
        }
    }

    @Override
    protected void onStop() {

        super.onStop();

        if (videoAdsEnabled) {
            RewardedVideoManager.getInstance().onStop(this);
        }
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        if (videoAdsEnabled) {
            RewardedVideoManager.getInstance().onDestroy(this);
        }
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();

        if (videoAdsEnabled) {
            RewardedVideoManager.getInstance().onBackPressed(this);
        }
    }
}
