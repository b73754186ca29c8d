/*
 * Shows one of two policy pages in a WebView. The "mode" intent extra picks both the page and its
 * title, and the device locale picks the Chinese or the default-language version of that page.
 * initData reads the mode before setting the layout, and initViews uses it.
 */
package com.lanlafen;

import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanlafen.base.BaseActivity;
import com.lanlafen.util.DensityUtil;
import com.lanlafen.widget.JTopBar;
import com.lanlafen.widget.ProgressWebView;
import com.x.ifhome.R;

public class PrivacyActivity extends BaseActivity {
    JTopBar topBar;
    ProgressWebView webView;

    /**
     * 0 selects the first policy page; any other value selects the second.
     */
    int pageMode = 0;

    @Override
    protected void initViews() {
        topBar = findViewById(R.id.topBar);
        webView = findViewById(R.id.webview);
        if(pageMode==0){
            topBar.setTitle(getString(R.string.privacy_1));
        }else{
            topBar.setTitle(getString(R.string.privacy_2));
        }

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        // Returning false keeps every link inside this WebView rather than handing it to another
        // app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // let the WebView itself load the link
                return false;
            }
        });
        // Four fixed pages: mode 0 versus any other mode, each with a Chinese-locale variant and a
        // default variant.
        if(pageMode==0){
            if(DensityUtil.isChineseLocale(context)){
                webView.loadUrl("https://www.camera-vendor.example/article/id/6f3d77a007ae40bdaf8f47428cc13691.html");
            }else{
                webView.loadUrl("https://www.camera-vendor.example/article/id/a59e9cdf5d5b42feb472d709b872392c.html");
            }
        }else{
            if(DensityUtil.isChineseLocale(context)){
                webView.loadUrl("https://www.camera-vendor.example/article/id/2f6ba463f9a74793b32cf0487bf6dd1a.html");
            }else{
                webView.loadUrl("https://www.camera-vendor.example/article/id/6acd9fe63c554e3e958b797c5c7c61a9.html");
            }
        }
    }

    @Override
    protected void initData() {
        pageMode = getIntent().getIntExtra("mode", 0);

        setContentView(R.layout.activity_privacy);
    }
}
