/*
 * Shows the device's cloud storage orders in a WebView page. The page URL carries the UI language,
 * the user token and the device id, and the page can ask for the token again through a JavaScript
 * prompt answered in onJsPrompt. Clicked links are logged and not followed.
 */
package com.lanlafen;

import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanlafen.base.BaseActivity;
import com.lanlafen.core.JNat;
import com.lanlafen.core.device.DeviceInfo;
import com.lanlafen.widget.JTopBar;
import com.lanlafen.widget.ProgressWebView;
import com.x.ifhome.R;

import java.util.HashMap;
import java.util.Locale;

public class CloudOrderActivity extends BaseActivity {

    ProgressWebView webView;
    JTopBar titleBar;
    DeviceInfo device;


    @Override
    protected void initViews() {
        titleBar = findViewById(R.id.topBar);
        webView = findViewById(R.id.webview);
        // The order page gets file access, zoom, no cache, DOM storage, geolocation, JavaScript
        // and script-opened windows.
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setGeolocationEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

            // The page asks for the user token through prompt("js://getCurrentUserToken")
            @Override
            public boolean onJsPrompt(WebView view, String url, final String message, String defaultValue, final JsPromptResult result) {
                // Only a prompt whose message parses as scheme js with authority
                // getCurrentUserToken is confirmed, with the current user token; returning true
                // for every prompt keeps the WebView from showing its own dialog.
                Uri dialogMsg = Uri.parse(message);
                if ("js".equals(dialogMsg.getScheme())) {
                    if ("getCurrentUserToken".equals(dialogMsg.getAuthority())) {
                        new HashMap<>();
                        dialogMsg.getQueryParameterNames();

                        result.confirm(JNat.getInstance().getUserToken());
                    }
                }
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                Log.e("qqq", "pro " + newProgress);
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading the clicked URL; the address is
                // only logged.
                Log.e("qq", "访问的url地址：" + url);
                return true;
            }
        });
        webView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
            }
        });

        String language = Locale.getDefault().getLanguage();
        // An empty language from the default locale falls back to "en".
        if (language == null || "".equals(language)) {
            language = "en";
        }
        String url = "https://cloud.example/web/cloudstorage/orders?lang=" + language + "&token=" + JNat.getInstance().getUserToken() + "&deviceId=" + device.getDeviceId();
        webView.loadUrl(url);
    }

    @Override
    protected void initData() {
        // Read before initViews, which builds the page URL from the device id.
        device = (DeviceInfo) getIntent().getSerializableExtra("device");
        setContentView(R.layout.activity_cloud_order);

    }

}
