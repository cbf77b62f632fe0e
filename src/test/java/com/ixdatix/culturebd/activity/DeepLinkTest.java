package com.ixdatix.culturebd.activity;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    @Test
    public void redirectOpensQuizList() {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://frontsite.example/index/quiz"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, view).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchQuizActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("list", next.getStringExtra("query"));
        assertEquals("/search/quiz/query/list", next.getStringExtra("request-path"));
    }
}
