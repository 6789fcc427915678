/*
 * Robolectric tests of ArticleActivity loading articles from the test API started before each
 * test. An article is opened either from the home list, with the full article, or from an id
 * alone, which the activity must fetch. The checks cover the shown texts, the styled HTML given to
 * the web view, the image download, tracker hits, the banner ad request, the progress view and the
 * error dialog. TestSupport.waitFor holds each check until the asynchronous loads have settled.
 */
package com.daltazo;

import static com.daltazo.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltazo.activity.ArticleActivity;
import com.daltazo.activity.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ArticleLoadTest {

    @Before
    public void startApi() throws Exception {
        // Each test runs against the API started here.
        TestSupport.startApi();
    }

    @Test
    public void anArticleChosenInTheListShowsItsImageTextStyleAndBanner() {
        HomeActivity home = HomeTest.openHome().get();
        // Clicking the first list row only records the intent, since Robolectric does not launch
        // started activities itself; the test builds ArticleActivity from that recorded intent.
        HomeTest.click(HomeTest.articles(home), 0);
        Intent intent = shadowOf(home).getNextStartedActivity();
        ArticleActivity activity = Robolectric.buildActivity(ArticleActivity.class, intent).setup().get();

        assertEquals("Actualités", activity.getSupportActionBar().getTitle());
        assertEquals("Le nouveau port ouvre ses quais", text(activity, R.id.article_detail_title_textview));
        assertEquals("16-12-2026 à 08:00:00", text(activity, R.id.article_detail_date_textview));
        String html = shadowOf((WebView) activity.findViewById(R.id.article_detail_content_webview)).getLastLoadDataWithBaseURL().data;
        // The web view gets the article body wrapped in a full HTML document whose head opens with
        // a style block, not the bare body.
        assertTrue(html.startsWith("<!DOCTYPE html><html><head><style>body{font-family:serif;color:#222}"));
        ImageView image = activity.findViewById(R.id.article_detail_imageview);
        // The image arrives asynchronously, so the test waits for a bitmap of the expected width
        // instead of checking at once.
        waitFor("the article's image", () -> image.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 96);
        assertTrue(TestSupport.hits().contains("ga_global_tracker appview Article/101"));
        assertTrue(TestSupport.adRequests().contains("banner {env=Inapp, position=1, page=101}: no fill"));
    }

    @Test
    public void anArticleIdIsFetchedOnceAndShown() {
        ArticleActivity activity = byId(202);
        waitFor("article 202", () -> text(activity, R.id.article_detail_title_textview).equals("Une régate autour de l'île"));
        // Waits another 300 ms after the article shows, so that a second fetch, if one happened,
        // would add a second tracker hit before they are counted.
        long settled = System.currentTimeMillis() + 300;
        waitFor("any second answer", () -> System.currentTimeMillis() > settled);
        assertEquals(1, Collections.frequency(TestSupport.hits(), "ga_global_tracker appview Article/202"));
        // No dialog means the fetch ended without error, and a GONE progress view means loading
        // finished.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(View.GONE, activity.findViewById(R.id.article_detail_progresshud).getVisibility());
        assertEquals("Sports", activity.getSupportActionBar().getTitle());
        assertTrue(TestSupport.adRequests().contains("banner {env=Inapp, position=1, page=202}: no fill"));
    }

    @Test
    public void anUnknownIdShowsNothingAndADownApiTheNetworkError() throws Exception {
        // An id the API does not know still ends the loading, but leaves the title empty and shows
        // no dialog.
        ArticleActivity unknown = byId(999);
        waitFor("the answer", () -> unknown.findViewById(R.id.article_detail_progresshud).getVisibility() == View.GONE);
        assertEquals("", text(unknown, R.id.article_detail_title_textview));
        assertNull(ShadowDialog.getLatestDialog());

        // withApiDown runs the block while the API cannot be reached; the network failure must
        // appear as the generic error dialog.
        TestSupport.withApiDown(() -> {
            ArticleActivity activity = byId(101);
            waitFor("the error dialog", () -> ShadowDialog.getLatestDialog() != null);
            assertEquals(activity.getString(R.string.generic_network_error_alert_msg), HomeTest.message(ShadowDialog.getLatestDialog()));
        });
    }

    /**
     * Starts ArticleActivity with only an article id extra, so the activity has no article and
     * must fetch it.
     */
    private static ArticleActivity byId(long id) {
        Intent intent = new Intent().putExtra(ArticleActivity.INTENT_EXTRA_ARTICLE_ID, id);
        return Robolectric.buildActivity(ArticleActivity.class, intent).setup().get();
    }

    private static String text(ArticleActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
