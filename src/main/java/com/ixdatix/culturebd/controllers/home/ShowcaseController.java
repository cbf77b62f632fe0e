/*
 * Shows a showcase page bundled in the app's assets inside a WebView and feeds it JSON fetched
 * from a web service. init builds the view, wires the two no-connection buttons and a long-press
 * on the loading view that shares the collected log text, then sets up the WebView and starts the
 * fetch. Data reaches the page only after two separate events: the page-finished delegate sets
 * showcaseIsReady, and a successful fetch stores escaped JSON in showcase_json. Each event calls
 * loadShowcaseDataIfReady, so whichever comes second sends the data. Three screen methods switch
 * the layout between the loading, error and WebView states.
 */
package com.ixdatix.culturebd.controllers.home;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

import com.ixdatix.culturebd.R;
import com.ixdatix.culturebd.components.PCRouter;
import com.ixdatix.culturebd.components.UserManager;
import com.ixdatix.culturebd.components.Utils;
import com.ixdatix.culturebd.components.WSManager;
import com.ixdatix.culturebd.components.WebClient;
import com.ixdatix.culturebd.controllers.app.NavigatedViewController;
import com.ixdatix.culturebd.interfaces.WSCallback;
import com.ixdatix.culturebd.view.ActionButton;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

import org.apache.commons.lang3.StringEscapeUtils;

public class ShowcaseController extends NavigatedViewController implements View.OnClickListener, WebClient.WebClientDelegate {


    private WebView webview;
    private View loadingView;
    private View noConnectionView;
    // message affichage
    private String logs;
    /**
     * Escaped service response. It stays null until a fetch succeeds, and load resets it to null.
     */
    private String showcase_json;
    /**
     * Becomes true when the page has finished loading; it is set back to false before each new
     * page load.
     */
    private boolean showcaseIsReady;

    public ShowcaseController(Context context) {
        super(context);
    }

    @Override
    protected void init() {
        super.init();
        view = View.inflate(this.context, R.layout.showcase, null);
        webview = view.findViewById(R.id.showcase_webview);

        loadingView = view.findViewById(R.id.loading_layout);
        noConnectionView = view.findViewById(R.id.noConnection_layout);

        ActionButton btn = new ActionButton(context, view.findViewById(R.id.noConnection_myBook_button));
        btn.text.setText(R.string.showcase_noConnection_button);
        btn.view.setOnClickListener(this);

        btn = new ActionButton(context, view.findViewById(R.id.noConnection_reload_button));
        btn.text.setText(R.string.showcase_noConnection_reload_button);
        btn.view.setOnClickListener(this);


        // Starting from an empty string keeps the later concatenations from beginning with "null".
        this.logs = "";
        this.loadingView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/html");
                sendIntent.putExtra(Intent.EXTRA_TEXT, logs);
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "debug");

                context.startActivity(Intent.createChooser(sendIntent, "debug"));
                // Returning false leaves the long click unconsumed.
                return false;
            }
        });

        // This must be false before initWebView starts the page load, so that data is not sent
        // before the page-finished callback.
        this.showcaseIsReady = false;
        this.initWebView();


        this.load();
    }

    private void initWebView() {
        WebClient client = new WebClient(this.context, this);
        client.initWebSettings(this.webview);
        this.webview.setWebViewClient(client);
        this.webview.setWebChromeClient(new WebChromeClient() {
            public boolean onConsoleMessage(ConsoleMessage cmsg) {

                Log.d("JSERROR", cmsg.message() + " -- From line "
                        + cmsg.lineNumber() + " of "
                        + cmsg.sourceId() );
                return super.onConsoleMessage(cmsg);
            }
        });
        // Once this page finishes, webClientDelegate_pageFinished marks the showcase as ready.
        this.webview.loadUrl("file:///android_asset/showcase/showcase.html");
    }

    // -------------------------------
    //  Actions CONTROLEUR
    // -------------------------------

    private void load() {
        // Clearing the old JSON stops a reload from pushing stale data while the new fetch is in
        // flight.
        this.showcase_json = null;
        this.setLoadingScreen();

        // The service call starts 1000 ms after the loading screen is shown.
        this.webview.postDelayed(new Runnable() {
            @Override
            public void run() {
                ShowcaseController.this.getShowcaseData();
            }
        }, 1000);

    }
    // -------------------------------
    //  ui
    // -------------------------------
    // options d'affichage de la webview
    private void setLoadingScreen() {
        this.noConnectionView.setVisibility(View.GONE);
        this.loadingView.setVisibility(View.VISIBLE);
        this.webview.setVisibility(View.INVISIBLE);

    }

    private void setErrorScreen() {
        this.noConnectionView.setVisibility(View.VISIBLE);
        this.loadingView.setVisibility(View.GONE);
        this.webview.setVisibility(View.INVISIBLE);

    }

    private void setWebviewScreen() {
        this.noConnectionView.setVisibility(View.GONE);
        this.loadingView.setVisibility(View.GONE);
        this.webview.setVisibility(View.VISIBLE);
    }

    // -------------------------------
    //  lancement de la javascript
    // -------------------------------
    private void loadShowcaseDataIfReady() {
        // Both conditions are needed because the fetch and the page load finish in either order.
        if(!Utils.isNullOrEmpty(this.showcase_json) && showcaseIsReady) {
            this.logs = this.logs + "showcase READY<br>";
            // The JSON is placed inside a double-quoted JavaScript string, so it relies on the
            // escapeJson call in onSuccess. For example, {"a":1} is inserted as {\"a\":1}, which
            // keeps the literal well formed.
            String javascriptLoad = "javascript:loaddata(\"" + this.showcase_json + "\");";
            Log.e("js",javascriptLoad);
            this.webview.loadUrl(javascriptLoad);

            // The loading screen stays up for another 1500 ms after loaddata is called, and only
            // then is the WebView shown.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ShowcaseController.this.setWebviewScreen();
                }
            },1500);
        } else {

            String message_error = "";
            // The final else branch covers the case where neither the JSON nor the page is ready.
            if(!this.showcaseIsReady && !Utils.isNullOrEmpty(this.showcase_json)) {
                message_error = "la webview n'est pas prete";
            } else if(this.showcaseIsReady && Utils.isNullOrEmpty(this.showcase_json)) {
                message_error = "le json n'est pas pret";
            } else {
                message_error = "Le json et la webview ne sont pas pret";
            }

            this.logs = this.logs + message_error + "<br>";
        }
    }


    // -------------------------------
    //  appel
    // -------------------------------
    private void getShowcaseData() {
        // Only one of the three callbacks leads to a result. Failure and error show the
        // no-connection screen, which offers a reload.
        WSManager.sharedInstance().getMainShowcase(this.context, UserManager.sharedInstance().getUser(this.context), new WSCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // view.post moves the screen change onto the UI thread, whatever thread the
                // callback runs on.
                ShowcaseController.this.view.post(new Runnable() {
                    @Override
                    public void run() {
                        ShowcaseController.this.setErrorScreen();
                    }
                });
            }

            @Override
            public void onError(Call call, Response response) {
                ShowcaseController.this.view.post(new Runnable() {
                    @Override
                    public void run() {
                        ShowcaseController.this.setErrorScreen();
                    }
                });
            }

            @Override
            public void onSuccess(Call call, Response response) {
                // The body is read here in the callback, before posting. Only the resulting string
                // is handed to the UI thread.
                final String json =  WSManager.getResponseString(response);
                ShowcaseController.this.view.post(new Runnable() {
                    @Override
                    public void run() {
                        // The escaped form is stored, so showcase_json is ready to embed directly
                        // in the JavaScript call.
                        ShowcaseController.this.showcase_json = StringEscapeUtils.escapeJson(json);
                       ShowcaseController.this.loadShowcaseDataIfReady();
                    }
                });
            }
        });
    }
    // --------------------------------
    // ViewReloading
    // --------------------------------
    public void askViewReload() {
        this.view.post(new Runnable() {
            @Override
            public void run() {
                // The client is removed before initWebView installs a new one and reloads the
                // showcase asset. The cached JSON is sent again once the page has finished.
                ShowcaseController.this.webview.setWebViewClient(null);
                ShowcaseController.this.webview.loadUrl(null);

                // Setting this to false keeps data from being sent to the page that is being
                // replaced.
                ShowcaseController.this.showcaseIsReady = false;
                ShowcaseController.this.initWebView();
                // Because showcaseIsReady was just cleared, this call only appends a not-ready
                // message to logs.
                ShowcaseController.this.loadShowcaseDataIfReady();
            }
        });
    }

    // --------------------------------
    // Actions
    // --------------------------------

    private void actionReload() {
        // Reloading repeats the full fetch: it clears the JSON, shows the loading screen and waits
        // for a new response.
        this.load();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            default:break;
            case R.id.noConnection_myBook_button :
                // Leaves the showcase through the navigation delegate inherited from
                // NavigatedViewController.
                navigationDelegate.popToMyBookController();
                break;
            case R.id.noConnection_reload_button:
                this.actionReload();
                break;
        }
    }

    @Override
    public boolean webClientDelegate_performUrl(String url) {
        // A null response means no route matches the URL.
        PCRouter.PCResponse response = PCRouter.sharedInstance().matchRoute(url);
        if(response != null) {
            // A matched route is opened as an activity built from the router's intent, and true
            // reports that the URL was handled.
            this.navigationDelegate.navigateToActivity(response.getIntent(this.context));
            return true;
        } else {
            // An unmatched URL shows a short toast containing the URL and returns false.
            Toast.makeText(this.context, "not match : " + url,Toast.LENGTH_SHORT).show();
            return false;
        }

    }

    @Override
    public void webClientDelegate_pageStarted(String url) {
    }

    @Override
    public void webClientDelegate_pageFinished(String url) {
        // Marks the page ready and retries the send, which succeeds if the JSON has already
        // arrived.
        this.showcaseIsReady = true;
        this.loadShowcaseDataIfReady();
    }
}
