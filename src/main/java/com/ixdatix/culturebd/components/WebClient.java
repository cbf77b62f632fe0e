package com.ixdatix.culturebd.components;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Client of the showcase WebView (file:///android_asset/showcase/showcase.html). Every link the
 * page opens is handed to the delegate, which routes it inside the app; the start and the end of
 * each page load are reported to it as well.
 */
public class WebClient extends WebViewClient {

    public interface WebClientDelegate {
        /**
         * Returns true when the url was handled (the WebView then stays on its page), false to
         * let the WebView load it.
         */
        boolean webClientDelegate_performUrl(String url);

        void webClientDelegate_pageStarted(String url);

        void webClientDelegate_pageFinished(String url);
    }

    private WebClientDelegate delegate;

    public WebClient(Context context, WebClientDelegate delegate) {
        super();
        this.delegate = delegate;
    }

    /**
     * What the showcase page needs: JavaScript (it renders the data given to loaddata) and file
     * access for the page under android_asset.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void initWebSettings(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
    }

    // -------------------------------
    //  Links
    // -------------------------------

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return performUrl(url);
    }

    @TargetApi(Build.VERSION_CODES.N)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return performUrl(request.getUrl().toString());
    }

    private boolean performUrl(String url) {
        if (delegate == null || url == null) {
            return false;
        }
        return delegate.webClientDelegate_performUrl(url);
    }

    // -------------------------------
    //  Page loading
    // -------------------------------

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (delegate != null) {
            delegate.webClientDelegate_pageStarted(url);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (delegate != null) {
            delegate.webClientDelegate_pageFinished(url);
        }
    }
}
