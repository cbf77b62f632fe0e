/*
 * Hosts a Flutter screen and bridges it to the native app over one method channel on the shared
 * engine held by FlutterHelper. Dart calls openLink, openBook, getUserPseudo and close, which map
 * to native actions. Native code sends resetState and, for deep links, an openPage_ method chosen
 * from the intent's "openPage" extra, with a parameter taken from its "request-query" string. The
 * handler is installed in onCreate and again in onResume, because the channel name is shared and
 * another screen can replace the handler.
 */
package com.ixdatix.culturebd.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixdatix.culturebd.R;
import com.ixdatix.culturebd.components.FlutterHelper;
import com.ixdatix.culturebd.components.PCRouter;
import com.ixdatix.culturebd.components.UserManager;
import com.ixdatix.culturebd.models.User;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class ZooFlutterActivity extends FlutterActivity {

    /**
     * Builds an intent that reuses an engine already registered under cachedEngineId instead of
     * starting a new one.
     */
    public static CachedEngineIntentBuilder withCachedEngine(String cachedEngineId) {
        return new CachedEngineIntentBuilder(ZooFlutterActivity.class, cachedEngineId);
    }

    /**
     * Kept as fields so onResume can reinstall the same handler.
     */
    MethodChannel methodChannel;
    MethodChannel.MethodCallHandler methodCallHandler;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            this.getWindow().setStatusBarColor (this.getResources().getColor(R.color.colorPrimary));
        }

        if (this.getResources().getBoolean(R.bool.portrait_only)) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // The channel is bound to FlutterHelper's shared engine, which must exist before this
        // activity is created; the name must match the one used on the Dart side.
        this.methodChannel = new MethodChannel (FlutterHelper.sharedInstance().flutterEngine.getDartExecutor().getBinaryMessenger(), "com.nenuphardevelopment.zooFlt/flt");

        this.methodCallHandler =
                (call, result) -> {
                    // Only getUserPseudo answers through result; other names, known or not, send
                    // no reply.
                    switch (call.method) {
                        case "openLink":
                            this.actionOpenLink((String)  call.argument("link"));
                            break;
                        case "openBook":
                            // The (int) cast unboxes the argument, so book_id must arrive from
                            // Dart as an integer.
                            this.actionOpenBook((int) call.argument("book_id"));
                            break;
                        case "getUserPseudo":
                            result.success(this.actionGetUserPseudo());
                            break;
                        case "close":
                            this.actionClose();
                            break;
                    }
                };
        this.methodChannel.setMethodCallHandler(this.methodCallHandler);

        this.loadIntent(this.getIntent());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The album sheet's Flutter dialogs take the shared channel; this page takes it back.
        this.methodChannel.setMethodCallHandler(this.methodCallHandler);
    }

    private void loadIntent(Intent intent) {
        // Sent before any page request, each time an intent is loaded.
        this.methodChannel.invokeMethod("resetState", null);

        String openPage = intent.getStringExtra("openPage");
        String requestQuery = intent.getStringExtra("request-query");

        // compareTo == 0 is an exact match, and other values only get the reset. For example,
        // openPage "wishlist-de" with request-query "t=abc" sends openPage_wishlistOf("abc").
        if (openPage.compareTo("wishlist-de") == 0) {
            try {
                Map<String, String> queryMap = this.splitQuery(requestQuery);
                String t = queryMap.get("t");

                if (t != null) {
                    // Posted on a Handler for the current thread's looper and sent 500 ms later; a
                    // query without t sends nothing.
                    new Handler().postDelayed(
                            () -> methodChannel.invokeMethod("openPage_wishlistOf", t), 500
                    );
                }

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        } else if (openPage.compareTo("quizRank") == 0) {
            try {
                Map<String, String> queryMap = this.splitQuery(requestQuery);
                String id = queryMap.get("id");

                if (id != null) {
                    new Handler().postDelayed(
                            () -> methodChannel.invokeMethod("openPage_quizResult", id), 500
                    );
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Parses a query string into an ordered map, decoding keys and values as UTF-8, so
     * "id=42&x=%20" gives id="42" and x=" ". A repeated key replaces the earlier value but keeps
     * its first position, and a null query gives an empty map.
     */
    public Map<String, String> splitQuery(String requestQuery) throws UnsupportedEncodingException {
        Map<String, String> query_pairs = new LinkedHashMap<String, String>();
        String[] pairs = requestQuery != null ? requestQuery.split("&") : new String[0];
        for (String pair : pairs) {
            int idx = pair.indexOf("=");
            // Splits at the first '=' only, so "k=a=b" gives k="a=b" and "k=" gives an empty
            // value. A part without '=', as in an empty query, is skipped.
            if (idx < 0) continue;
            query_pairs.put(URLDecoder.decode(pair.substring(0, idx), "UTF-8"), URLDecoder.decode(pair.substring(idx + 1), "UTF-8"));
        }
        return query_pairs;
    }

    @Override
    public void configureFlutterEngine(@NonNull FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
    }

    private void actionOpenBook(int book_id) {
        // Opens the book screen with the router's intent and slides it in from the right.
        PCRouter.PCResponse pcResponse = PCRouter.sharedInstance().toBook(book_id);

        Intent intent = pcResponse.getIntent(this);
        this.startActivity(intent);

        this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void actionOpenLink(String link) {
        // A missing link, or one no installed app can open, is dropped.
        if (link == null) return;
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        try {
            this.startActivity(browserIntent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void actionClose() {
        this.onBackPressed();
    }

    /**
     * With no user, an empty string goes back to Dart rather than null.
     */
    private String actionGetUserPseudo() {
        User user = UserManager.sharedInstance().getUser(this);
        return user != null ? user.pseudo : "";
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Reverses the opening slide, bringing the previous screen in from the left.
        this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_righ);
    }
}
