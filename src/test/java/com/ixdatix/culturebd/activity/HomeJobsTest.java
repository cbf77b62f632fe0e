package com.ixdatix.culturebd.activity;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixdatix.culturebd.JobTestBase;
import com.ixdatix.culturebd.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeJobsTest extends JobTestBase {

    /** J1: the showcase page gets the blocks of GET /showcase/home, and a link in it opens its screen. */
    @Test
    public void showcaseShowsServerBlocksAndOpensLinks() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        final WebView web = main.findViewById(R.id.showcase_webview);
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageFinished(web, "file:///android_asset/showcase/showcase.html");
        waitUntil("the showcase data", () -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:loaddata("));
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("Nouveaut"));
        waitUntil("the page shown", () -> web.getVisibility() == View.VISIBLE);

        assertTrue(client.shouldOverrideUrlLoading(web, "file:///android_asset/showcase/serie-1"));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SerieActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("composed"));
    }
}
