package com.lanlafen;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.lanlafen.base.BaseActivity;
import com.lanlafen.core.JNat;
import com.lanlafen.core.device.DeviceInfo;
import com.lanlafen.widget.JTopBar;
import com.lanlafen.widget.ProgressWebView;
import com.x.ifhome.R;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class PayActivity extends BaseActivity {

    JTopBar topBar;
    ProgressWebView webView;

    /**
     * Read from the "device" extra; its id goes into the start URL and the whole object is passed
     * on to CloudSetActivity.
     */
    DeviceInfo device;

    private static boolean isCloudPage(String url) {
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        return "https".equalsIgnoreCase(uri.getScheme()) && host != null
                && ("cloudhome.example".equalsIgnoreCase(host) || host.toLowerCase(Locale.ROOT).endsWith(".cloudhome.example"));
    }

    @Override
    protected void initData() {
        device = (DeviceInfo)getIntent().getSerializableExtra("device");
        setContentView(R.layout.activity_pay);
    }

    @Override
    protected void initViews() {
        topBar = findViewById(R.id.topBar);
        webView = findViewById(R.id.webview);
        topBar.setOnRightButtonClickListener(new JTopBar.TopBarClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, CloudSetActivity.class);
                intent.putExtra("device", device);
                startActivity(intent);
            }
        });
        String local = Locale.getDefault().getLanguage();
        // Falls back to "en" when the default locale has no language code.
        String language = (local == null || "".equals(local)) ? "en" : local;
        WebSettings settings = webView.getSettings();
        settings.setAllowFileAccess(true); // 设置允许访问文件数据
        settings.setBuiltInZoomControls(true); //支持缩放
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE); // 不使用缓存:
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);
        // JavaScript must be on for the page to use the prompt-based token request below.
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result)
            {
                return  super.onJsAlert(view, url, message, result);
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result)
            {
                // The page asks for the user token through a prompt with a "js://" message
                Uri uri = Uri.parse(message);
                // Three checks must all pass: the message scheme must be "js", its authority must
                // be "getCurrentUserToken" and the requesting page must pass isCloudPage.
                if ("js".equals(uri.getScheme()) && "getCurrentUserToken".equals(uri.getAuthority()) && isCloudPage(url)) {
                    HashMap<String, String> params = new HashMap<>();
                    Set<String> collection = uri.getQueryParameterNames();

                    // The token becomes the return value of the page's prompt() call.
                    result.confirm(JNat.getInstance().getUserToken());
                } else {
                    // Any other prompt is cancelled, so prompt() returns null to the page.
                    result.cancel();
                }
                // Returning true tells the WebView the prompt has been handled, so it shows no
                // dialog of its own.
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                Log.e("qqq", "pro "+ newProgress);
            }
        });
        webView.setWebViewClient(new  WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.e("qq", "onPageFinished："+ view.getUrl() );

                // On the cloud storage index page the bar becomes opaque and the WebView is pushed
                // down by the bar's height so the content is no longer under it, and the right
                // button is hidden.
                if (view.getUrl().contains("web/cloudstorage/index")) {
                    topBar.setBackgroundColor(0xff159FE7);
                    RelativeLayout.LayoutParams l = (RelativeLayout.LayoutParams)webView.getLayoutParams();
                    l.topMargin = topBar.getHeight();
                    webView.setLayoutParams(l);

                    topBar.setRightButtonHidden(true);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                Log.e("qq", "访问的url地址："+ url );

                // Payment-app schemes are passed to the system as a view intent. If no app handles
                // them, the exception is swallowed, and returning true keeps the WebView from
                // loading them.
                if (url.startsWith("alipays://platformapi/startApp?") || url.startsWith("weixin://wap/pay?")) {
                    try{
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception e){
                    }
                    return true;
                }

                if (url.contains("platformapi/startapp")) {
                    try {
                        // The URL is parsed as an intent URI, then component and selector are
                        // cleared and BROWSABLE is added, so the intent resolves only to browsable
                        // activities rather than to a component named in the URL.
                        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        startActivity(intent);
                    } catch (Exception e) {
                    }
                    return true;
                }

                // Catches URLs that the check above misses, such as "platformapi?x=startapp",
                // where the two words are not adjacent. It applies only above API 23.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M && url.contains("platformapi") && url.contains("startapp") ) {
                    try {
                        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        startActivity(intent);
                    } catch (Exception e) {
                    }
                    return true;
                }

                // Any URL containing "download" is opened outside the WebView.
                if (url.contains("download")) {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        startActivity(intent);
                    } catch (Exception e) {
                    }
                    return true;
                }

                // Every other URL is loaded here with a Referer header; true is returned because
                // the load has already been started by hand.
                Map<String, String> extraHeaders = new HashMap<>();
                extraHeaders.put("Referer", "https://www.cloudhome.example");
                view.loadUrl(url, extraHeaders);
                return true;
            }
        });

        webView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                Log.e("qq", "onScrollChange:" + scrollY );
                Log.e("qq", "onScrollChange:" + webView.getUrl() );

                // The index page keeps the bar opaque. Elsewhere the alpha grows with scroll:
                // scrollY 50 gives a = 0.5, alpha 127, colour 0x7F159FE7, and scrollY 100 or more
                // is fully opaque.
                if (webView.getUrl().contains("web/cloudstorage/index")) {
                    topBar.setBackgroundColor(0xff159FE7);
                } else {
                    if (scrollY == 0) {
                        topBar.setBackgroundColor(0x00159FE7);
                    } else {
                        // Fade the top bar in as the page scrolls
                        float a = scrollY / 100.0f;
                        if (a > 1.0) {
                            a = 1.0f;
                        }

                        topBar.setBackgroundColor((int)(a * 255.0f) << 24 | 0x00159FE7);
                    }
                }
            }
        });

        // The token and device id go in the query string of the first page, with the language
        // chosen above.
        String url = "https://cloudhome.example/web/cloudstorage/introduction?lang=" + language + "&token=" + JNat.getInstance().getUserToken() + "&deviceId=" + device.getDeviceId();
        webView.loadUrl(url);
    }
}
