/*
 * Checks EmbeddedBrowserActivity under Robolectric: the "url" extra is loaded into the fragment's
 * web view, followed links stay in that web view, and the up button finishes the activity.
 */
package com.daltazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.daltazo.activity.EmbeddedBrowserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EmbeddedBrowserTest {

    @Test
    public void showsItsUrlKeepsFollowedLinksInsideAndUpCloses() {
        Intent intent = new Intent().putExtra("url", "https://example.org/");
        EmbeddedBrowserActivity activity = Robolectric.buildActivity(EmbeddedBrowserActivity.class, intent).setup().get();
        WebView webView = activity.findViewById(R.id.embedded_browser_webview);
        assertEquals("https://example.org/", shadowOf(webView).getLastLoadedUrl());
        // A false result from the default WebViewClient means the web view loads the link itself
        // instead of handing it to another screen.
        assertTrue(!shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://example.org/next"));

        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }
}
