/*
 * Shows a privacy policy page inside a WebView, with a progress bar that disappears once loading
 * reaches 100 percent. Links tapped inside the page load in the same WebView instead of leaving
 * the app. A static flag can make the page also open once in an external viewer. Back and the up
 * button both start SettingActivity and finish this one.
 */
package com.dralavia.thirtydayfitnesschallenge.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.dralavia.thirtydayfitnesschallenge.R;
import com.dralavia.thirtydayfitnesschallenge.base.BaseActivity;

public class PrivacyPolicyActivity extends BaseActivity {
    /**
     * Static, so it outlives any single instance. It is reset right after use, so only one launch
     * opens the external viewer.
     */
    private static boolean openInBrowser = false;
    private WebView webView;
    private ProgressBar progressBar;

    @Override
    public void initListeners() {
        getSupportActionBar().setTitle(getString(R.string.privacy_policy));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressBar = findViewById(R.id.progressBar);
        webView = findViewById(R.id.webView);
        WebChromeClient webChromeClient = new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Intermediate progress values leave the bar visible. It is hidden after the first
                // full load and never shown again.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        };
        webView.setWebChromeClient(webChromeClient);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true after loading the URL here keeps navigation inside this WebView.
                view.loadUrl(url);
                return true;
            }
        });

        WebSettings settings = webView.getSettings();
        settings.setSavePassword(false); // ---turn off password caching---
        settings.setSaveFormData(false); // ---turn off caching of form data---
        String privacyUrl = "http://www.fitness-app.example/privacypolicy.html";
        webView.loadUrl(privacyUrl);

        if (openInBrowser) {
            // The WebView still loads the page even when it is also handed off to the external
            // viewer.
            openUrl(privacyUrl);
            openInBrowser = false;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_webview;
    }

    @Override
    public void initViews() {

    }

    @Override
    public void initData() {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            goBack();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning true consumes the key, so the default back handling never runs and
            // SettingActivity is always started.
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void goBack() {
        startActivity(new Intent(this, SettingActivity.class));
        finish();
    }

    public void openUrl(String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets the viewer run in its own task, apart from this activity's.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(uri);
        startActivity(intent);
    }
}
