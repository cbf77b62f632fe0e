package com.ixdatix.culturebd;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixdatix.culturebd.activity.MainActivity;
import com.ixdatix.culturebd.components.WSManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command of the README: {@code mvn -B -q test -Dtest=AppLauncher [-Dlaunch.uri=URI] [-Dlaunch.scan=EAN]}.
 * Plays the host's part and no more: starts the stub server (unless -Dculturebd.api names one), launches MainActivity
 * as the launcher or a tapped link would, starts the activities the app asks for, calls the showcase WebView's
 * onPageFinished, hands back a scan as the scanner app would, then prints the screen on top and writes target/launch.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        StubServer server = null;
        if (System.getProperty(WSManager.kAPI_SETTING) == null) {
            server = StubServer.start(0);
            System.setProperty(WSManager.kAPI_SETTING, "http://127.0.0.1:" + server.port());
        }
        String uri = System.getProperty("launch.uri"), ean = System.getProperty("launch.scan");
        Intent start = uri != null ? new Intent(Intent.ACTION_VIEW, Uri.parse(uri))
                : new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity top = follow(Robolectric.buildActivity(MainActivity.class, start).setup().get());
        if (ean != null) {
            Intent scanApp = new Intent("com.google.zxing.client.android.SCAN").addCategory(Intent.CATEGORY_DEFAULT);
            ResolveInfo scanner = new ResolveInfo();
            scanner.activityInfo = new ActivityInfo();
            scanner.activityInfo.packageName = "com.google.zxing.client.android";
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(scanApp, scanner);
            shadowOf(top).clickMenuItem(R.id.action_scan); // the user taps the scan button
            Intent scan = shadowOf(top).getNextStartedActivity();
            shadowOf(top).receiveResult(scan, Activity.RESULT_OK,
                    new Intent().putExtra("SCAN_RESULT", ean).putExtra("SCAN_RESULT_FORMAT", "EAN_13"));
            top = follow(top);
        }
        System.out.println("\n== " + top.getClass().getName() + " (" + System.getProperty(WSManager.kAPI_SETTING) + ")");
        for (String text : JobTestBase.shownTexts(top.getWindow().getDecorView())) {
            System.out.println("   " + text.replace('\n', ' '));
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("   [dialog] " + JobTestBase.shownTexts(dialog.getWindow().getDecorView()));
        }
        WebView web = top.findViewById(R.id.showcase_webview);
        if (web != null && web.isShown()) { // a WebView draws nothing here: what the page was given stands for it
            String page = shadowOf(web).getLastLoadedUrl();
            System.out.println("   [showcase page] " + page.substring(0, Math.min(page.length(), 300)) + "...");
        }
        View decor = top.getWindow().getDecorView();
        Bitmap png = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(png));
        new File("target").mkdirs();
        try (OutputStream out = new FileOutputStream("target/launch.png")) {
            png.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screen written to " + new File("target/launch.png").getAbsolutePath() + "\n");
        if (server != null) {
            server.stop();
        }
    }

    /** Lets the screen settle, then starts (as the system would) each activity of the app that the one on top asks for. */
    private static Activity follow(Activity top) throws Exception {
        while (true) {
            WebView web = top.findViewById(R.id.showcase_webview);
            WebViewClient client = web != null ? shadowOf(web).getWebViewClient() : null;
            if (client != null) {
                client.onPageFinished(web, shadowOf(web).getLastLoadedUrl());
            }
            JobTestBase.settle(4000);
            Intent next = shadowOf(top).getNextStartedActivity();
            if (next == null || next.getComponent() == null || !next.getComponent().getPackageName().equals(top.getPackageName())) {
                return top;
            }
            top = (Activity) Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
    }
}
