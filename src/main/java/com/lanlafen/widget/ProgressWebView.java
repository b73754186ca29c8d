/*
 * Shows a thin horizontal progress bar over a WebView while a page loads. The constructor adds the
 * bar as a child and installs a private chrome client through the superclass. That client updates
 * the bar, then forwards events to whatever client the caller set with setWebChromeClient.
 * onScrollChanged keeps the bar at the current scroll offset, so it stays at the top of the
 * visible area.
 */
package com.lanlafen.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.x.ifhome.R;

public class ProgressWebView extends WebView {

    private ProgressBar progressBar;
    /**
     * Caller's client. It stays null until setWebChromeClient is called; until then only the
     * progress bar reacts to chrome events.
     */
    private WebChromeClient userChromeClient = null;

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // Height is 8 raw pixels, not dp. WebView is an AbsoluteLayout, so addView swaps these
        // params for AbsoluteLayout params, which is what the cast in onScrollChanged relies on.
        progressBar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 8));
        Drawable drawable = context.getResources().getDrawable(R.drawable.web_progress_bar_states);
        progressBar.setProgressDrawable(drawable);
        addView(progressBar);
        // Goes through super because the override below only stores the client; calling the
        // override here would never install the progress client.
        super.setWebChromeClient(new ProgressChromeClient());
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) progressBar.getLayoutParams();
        lp.x = l;
        lp.y = t;
        progressBar.setLayoutParams(lp);
        super.onScrollChanged(l, t, oldl, oldt);
    }

    @Override
    public void setWebChromeClient(WebChromeClient client) {
        // Does not replace the installed client. The caller's client only receives what
        // ProgressChromeClient forwards: progress changes, alerts and prompts.
        userChromeClient = client;
    }

    private class ProgressChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar is hidden. Any lower value shows it again, so a new page load after a
            // finished one brings the bar back.
            if (newProgress == 100) {
                progressBar.setVisibility(GONE);
            } else {
                if (progressBar.getVisibility() == GONE)
                    progressBar.setVisibility(VISIBLE);
                progressBar.setProgress(newProgress);
            }
            if (null != userChromeClient)
                userChromeClient.onProgressChanged(view, newProgress);
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // The caller's client gets the first chance. Only if it returns true is the alert
            // treated as handled; otherwise the default handling runs.
            if (null != userChromeClient
                    && userChromeClient.onJsAlert(view, url, message, result))
                return true;
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            if (null != userChromeClient
                    && userChromeClient.onJsPrompt(view, url, message, defaultValue, result))
                return true;
            else
                return super.onJsPrompt(view, url, message, defaultValue, result);
        }
    }
}
