/*
 * Shows a usage-instructions web page in a WebView loaded from the configured base URL. The action
 * bar is white, carries a fixed title and has its right-hand view hidden.
 */
package com.evdeza;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evdeza.util.Constant;
import com.zalreza.R;

public class BalanceInstruction extends BaseActivity{
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.balance_instruction_webview);
        initView();
    }
    
    private void initView(){
        WebView wv = (WebView)this.findViewById(R.id.webView);
        wv.loadUrl(Constant.getBaseUrl().concat("/moblieHTML5/ss.html"));
        // Returning true after loading the URL in the same view keeps every link navigation inside
        // this WebView instead of handing it to another app.
        wv.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        WebSettings webSettings = wv.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Serves cached content whenever any exists, even if stale, and goes to the network only
        // when nothing is cached.
        wv.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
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
