/*
 * Shows bundled HTML instructions in a WebView that is created in code and placed inside a layout
 * container. initData picks a language-specific asset file from the saved language setting and
 * falls back to the English file when that asset cannot be opened. loadUrl shows a progress bar
 * until the page finishes loading.
 */
package com.dralavia.thirtydayfitnesschallenge.fragment;

import android.annotation.SuppressLint;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.dralavia.thirtydayfitnesschallenge.R;
import com.dralavia.thirtydayfitnesschallenge.base.BaseFragment;
import com.cylalor.thirtydaylib.support.ErrorLogger;
import com.cylalor.thirtydaylib.support.LanguageUtils;
import com.cylalor.thirtydaylib.support.SettingsStore;

import java.io.IOException;
import java.io.InputStream;

public class InfoFragment extends BaseFragment {

	private final String baseUrl = "file:///android_asset/html/";

	private ProgressBar loadingBar;
	private LinearLayout contentLayout;
	private WebView webView;

	@Override
	public int getLayoutId() {
		return R.layout.fragment_instruction_tab;
	}

	@Override
	public void initViews() {
		contentLayout = (LinearLayout) findView(R.id.webview);
		// The WebView is built in code and fills the container found under R.id.webview.
		webView = new WebView(getActivity());
		webView.setLayoutParams(new ViewGroup.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		contentLayout.addView(webView);

		loadingBar = (ProgressBar) findView(R.id.progress_bar);
	}

	@Override
	public void initData() {
		String url = getInstructionUrl();
		loadUrl(url);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void loadUrl(String url) {
		if (null != loadingBar) {
			loadingBar.setVisibility(View.VISIBLE);
		}

		webView.removeAllViews();
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return false;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				if (null != loadingBar) {
					loadingBar.setVisibility(View.GONE);
				}
				super.onPageFinished(view, url);
			}

		});
		webView.loadUrl(url);
	}

	private String getInstructionUrl() {
		String url;
		// The saved index, or -1 when none is stored, is applied first. The language is then read
		// from the resources' configuration locale.
		int langIndex = SettingsStore.getInt(getActivity(), "langage_index",
				-1);
		LanguageUtils.applyLanguage(getActivity(), langIndex);
		String lang = getResources().getConfiguration().locale.getLanguage();
		// Chinese is split by country: CN gives zh-CN, and any other country, including an empty
		// one, gives zh-TW. Other languages are used as they are, so "de" gives
		// instruction_de.html.
		if (lang.equals("zh")) {
			String country = getResources().getConfiguration().locale.getCountry();
			if (country.equals("CN")) {
				lang = "zh-CN";
			} else {
				lang = "zh-TW";
			}
		}
		Log.e("--lan==", lang + "--");
		String filename = "instruction";
		url = baseUrl + filename + "_" + lang + ".html";// instruction_en,instruction_zh

		InputStream is = null;

		try {
			is = getResources().getAssets().open("html/" + filename + "_" + lang + ".html");
			if (is == null) {
				url = baseUrl + filename + "_en.html";
			}
		} catch (IOException e) {
			e.printStackTrace();
			url = baseUrl + filename + "_en.html";
		}

		if (is != null) {
			try {
				// The probe stream is closed here, and a failure to close is only logged.
				is.close();
			} catch (IOException e) {
				ErrorLogger.logError(getActivity(),"IOException-3", e,false);
			}
		}
		return url;
	}
}
