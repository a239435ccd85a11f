/*
 * Displays a usage-instructions web page, built from the configured base URL plus a fixed path, in
 * a WebView under a white action bar with no right-hand button.
 */
package com.evdeza;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evdeza.util.Constant;
import com.zalreza.R;

public class RedBagUse extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.balance_instruction_webview);

		initView();

	}

	private void initView() {
		WebView webView = (WebView) findViewById(R.id.webView);
		String url = Constant.getBaseUrl().concat("/moblieHTML5/LuckyMoney/red.html");
		webView.loadUrl(url);
		// Returning true after loading the URL itself keeps every followed link inside this
		// WebView instead of handing it to another app.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		WebSettings webSetting = webView.getSettings();
		webSetting.setJavaScriptEnabled(true);
		// Uses cached content even when it is stale, and goes to the network only when nothing is
		// cached.
		webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
	}

	@Override
	protected void setCustomActionBar() {
		super.setCustomActionBar();
		mActionBar.getCustomView().setBackgroundColor(getResources().getColor(R.color.white));
		mBackButton.setImageResource(R.drawable.backarrow);
		setTitle("使用说明");
		mRightView.setVisibility(View.GONE);

	}

	@Override
	protected void onBackClick() {
		super.onBackClick();

	}

}
