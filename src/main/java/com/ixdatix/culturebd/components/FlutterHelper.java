/*
 * Starts a Flutter engine running the default Dart entrypoint and puts it in FlutterEngineCache
 * under FLUTTER_ENGINE_ID, so a screen can show it later by that id. A single shared instance is
 * built by init and read through sharedInstance. The navigate methods send a clear or reset call
 * over the method channel and then, after a short delay, a call that opens a Dart page. Dart calls
 * back on the same channel: close goes to the attached delegate, openLink starts a view intent,
 * and getUserPseudo gets a reply with the saved user's pseudo.
 */
package com.ixdatix.culturebd.components;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.ixdatix.culturebd.models.User;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodChannel;

public class FlutterHelper {
    public static final String FLUTTER_CHANNEL = "com.nenuphardevelopment.zooFlt/flt";
    public static final String FLUTTER_ENGINE_ID = "zoo_flutter_engine";
    public static final String EXTRA_WISHLIST_TOKEN = "wishlist_token";

    public MethodChannel methodChannel;
    public FlutterEngine flutterEngine;
    private Activity context;
    private FlutterChannelDelegate channelDelegate;

    private static FlutterHelper sharedInstance = null;

    /**
     * Each call builds a new engine and replaces both the shared instance and the engine cached
     * under FLUTTER_ENGINE_ID.
     */
    public static void init(Activity _context) {
        sharedInstance = new FlutterHelper(_context);
    }

    /**
     * Before init has run this logs an error and returns null, so callers get null rather than an
     * exception.
     */
    public static FlutterHelper sharedInstance() {
        if (sharedInstance == null) {
            Log.e("mt", "FlutterHelper must be initialized by static method 'init' before use");
        }
        return sharedInstance;
    }

    public FlutterHelper(Activity _context) {
        context = _context;
        initFlutterEngine();
    }

    private void initFlutterEngine() {
        flutterEngine = new FlutterEngine(context);
        // Dart code starts running here, before any screen attaches the engine.
        flutterEngine.getDartExecutor().executeDartEntrypoint(
                DartExecutor.DartEntrypoint.createDefault()
        );
        FlutterEngineCache.getInstance()
                .put(FLUTTER_ENGINE_ID, flutterEngine);
    }

    private void initMethodChannel() {
        methodChannel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), FLUTTER_CHANNEL);
        // This handler is set by getMethodChannel. Calls from Dart before its first use get no
        // handler.
        methodChannel.setMethodCallHandler((call, result) -> {
            switch (call.method) {
                case "close":
                    // With no delegate attached, for example after detachChannelDelegate, a close
                    // call from Dart is ignored.
                    if (channelDelegate != null)
                        channelDelegate.flt_onClose((String) call.argument("page"));
                    break;
                case "openBook":
                    break;
                case "openLink":
                    actionOpenLink((String) call.argument("link"));
                    break;
                case "getUserPseudo":
                    User user = UserManager.sharedInstance().getUser(context);
                    // When no user is stored, Dart receives an empty string instead of null.
                    result.success(user != null ? user.pseudo : "");
                    break;
            }
        });
    }

    private void actionOpenLink(String link) {
        // A missing link, or one no installed app can open, is dropped.
        if (link == null) return;
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        try {
            context.startActivity(browserIntent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    private MethodChannel getMethodChannel() {
        // The channel is shared with ZooFlutterActivity, so its handler is set again at each use.
        initMethodChannel();
        return methodChannel;
    }

    /**
     * new Handler() binds to the calling thread's Looper, so the navigate methods must be called
     * from a thread that has one, such as the main thread.
     */
    public void navigateToQuizResult(String token) {
        MethodChannel mc = getMethodChannel();
        mc.invokeMethod("resetState", null);
        // The page call is sent 500 ms after resetState, so the two calls do not reach Dart back
        // to back.
        new Handler().postDelayed(() -> {
            mc.invokeMethod("openPage_quizResult", token);
        }, 500);
    }

    public void navigateToTagPresentationDialog() {
        MethodChannel mc = getMethodChannel();
        mc.invokeMethod("clear_forDialog", null);
        // The dialog methods use a shorter 100 ms gap after clear_forDialog.
        new Handler().postDelayed(() -> {
            mc.invokeMethod("openPage_tagPresentationDialog", null);
        }, 100);
    }

    public void navigateToBuyDialog(String value) {
        MethodChannel mc = getMethodChannel();
        mc.invokeMethod("clear_forDialog", null);
        new Handler().postDelayed(() -> {
            mc.invokeMethod("openPage_affiliateBuyDialog", value);
        }, 100);
    }

    /**
     * Only one delegate is held, and attaching a new one replaces the previous one.
     */
    public void attachChannelDelegate(FlutterChannelDelegate channelDelegate) {
        this.channelDelegate = channelDelegate;
    }

    public void detachChannelDelegate() {
        this.channelDelegate = null;
    }

    public interface FlutterChannelDelegate {
        void flt_onClose(String page);
    }
}
