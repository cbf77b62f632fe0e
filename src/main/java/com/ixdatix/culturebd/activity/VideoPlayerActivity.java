/*
 * Plays a trailer full-screen in a WebView. The launching intent carries the trailer as JSON,
 * which becomes a BandeAnnonce whose url is the source of an iframe in a generated HTML page. When
 * the page finishes loading, a JavaScript call tries to start the first video element, and the
 * settings allow playback without a tap. It extends the plain Activity rather than SubActivity, so
 * it reports its screen name itself in onResume and wires its own back button.
 */
package com.ixdatix.culturebd.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixdatix.culturebd.R;
import com.ixdatix.culturebd.activity.abs.SubActivity;
import com.ixdatix.culturebd.models.BandeAnnonce;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoPlayerActivity extends Activity {

    private WebView webView;
    private View topBar;

    /**
     * Countdown state for startWaitingThread: waiting_sec holds the seconds left before the top
     * bar is hidden, and init sets max_waiting_sec to 3.
     */
    private int waiting_sec = 0;
    private int max_waiting_sec;

    private Thread waitingThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videoplayer_activity);
        this.init();
        this.loadIntent(getIntent());
    }

    @Override
    protected void onResume() {
        super.onResume();

        SubActivity.sendScreenName(this.getScreenName());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        int apiVersion = android.os.Build.VERSION.SDK_INT;
        // Only on API 27 (O_MR1) is portrait orientation requested again on leaving.
        if (apiVersion == Build.VERSION_CODES.O_MR1) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    protected void loadIntent(Intent intent) {
        // A missing extra or JSON that fails to parse is swallowed and leaves the WebView blank.
        String json = intent.getStringExtra("json");
        if (json != null) {
            try {
                JSONObject jsonObj = new JSONObject(json);
                this.load(new BandeAnnonce(jsonObj));
            } catch (JSONException e) {
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    private void load(BandeAnnonce bandeAnnonce) {

        // Held in a final local so the anonymous WebViewClient can use it.
        final WebView mWebView = this.webView;

        WebChromeClient chromeClient = new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
            }
        };

        mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        mWebView.setWebChromeClient(chromeClient);


        mWebView.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
                // Index 0 means only the first video tag in the loaded page is asked to play.
                String play = "javascript:(function() { document.getElementsByTagName('video')[0].play(); })()";
                mWebView.loadUrl(play);
            }
        });

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setAppCacheEnabled(true);

        // Scale 1 with overview mode and a wide viewport fits the page to the screen width.
        mWebView.setInitialScale(1);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);

        // The url is HTML-escaped before going into the src attribute, so quotes in it cannot end
        // the attribute; String.valueOf turns a null url into the text "null".
        String html = "<html><body style=\"margin: 0; padding: 0;background-color:#000000\"><iframe style=\"width:100vw;height:100vh;\" src=\"" + TextUtils.htmlEncode(String.valueOf(bandeAnnonce.url)) + "\" frameborder=\"0\" allow=\"accelerometer; autoplay; encrypted-media; gyroscope; picture-in-picture\" allowfullscreen></iframe></body></html>";

        // The page is built from the string rather than fetched, with no base or history URL.
        this.webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar home item behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            this.onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    protected void init() {
        this.max_waiting_sec = 3;

        this.webView = this.findViewById(R.id.webview);
        this.topBar = this.findViewById(R.id.videoplayer_topBar);
        this.findViewById(R.id.videoplayer_backbut).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                VideoPlayerActivity.this.onBackPressed();
             }
        });
    }

    /**
     * Counts waiting_sec down once per second on a background thread, ignoring interrupts, then
     * hides the top bar on the UI thread and clears the thread field. With waiting_sec at 0 the
     * loop is skipped and the bar is hidden at once.
     */
    private void startWaitingThread() {
        this.waitingThread = new Thread() {
            public void run() {
                while (waiting_sec > 0) {
                    waiting_sec--;

                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                    }
                }

                VideoPlayerActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                            VideoPlayerActivity.this.topBar.setVisibility(View.GONE);
                    }
                });

                VideoPlayerActivity.this.waitingThread = null;
            }
        };

        this.waitingThread.start();
    }

    /**
     * Name sent by onResume through SubActivity.sendScreenName.
     */
    protected String getScreenName() {
        return "Video player - Bande annonce";
    }
}
