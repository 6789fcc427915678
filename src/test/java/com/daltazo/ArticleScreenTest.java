/*
 * Robolectric tests of ArticleActivity given a complete Article in its intent, so nothing is
 * fetched. The tests cover the shown fields, the HTML passed to the web view, how links inside the
 * article are routed, sharing and the up button. The @Before method builds the same article and
 * activity afresh for each test.
 */
package com.daltazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.daltazo.activity.ArticleActivity;
import com.daltazo.activity.EmbeddedBrowserActivity;
import com.daltazo.model.app.Article;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ArticleScreenTest {

    private ArticleActivity activity;
    private WebView webView;

    @Before
    public void showArticle() {
        // The article is parsed with "p{}" as its CSS, which the expected HTML later shows inside
        // the style element.
        Article article = new Article(new JsonParser().parse("{\"id\":7,\"headline\":\"Le titre\",\"kicker\":\"Le chapeau\","
                + "\"category\":\"Sports\",\"body\":\"<p>Le texte</p>\",\"published\":\"05-03-2017 à 14:30:00\","
                + "\"link\":\"https://www.daltazo.com/sports/le-titre-7\"}").getAsJsonObject(), "p{}");
        Intent intent = new Intent().putExtra(ArticleActivity.INTENT_EXTRA_ARTICLE, article);
        activity = Robolectric.buildActivity(ArticleActivity.class, intent).setup().get();
        webView = activity.findViewById(R.id.article_detail_content_webview);
    }

    @Test
    public void showsTheArticleWithItsStyleTracksItAndRequestsATargetedBanner() {
        assertEquals("Sports", activity.getSupportActionBar().getTitle());
        assertEquals("Le chapeau", text(R.id.article_detail_subhead_textview));
        assertEquals("Le titre", text(R.id.article_detail_title_textview));
        assertEquals("05-03-2017 à 14:30:00", text(R.id.article_detail_date_textview));
        ShadowWebView.LoadDataWithBaseURL loaded = shadowOf(webView).getLastLoadDataWithBaseURL();
        // The body reaches the web view through loadDataWithBaseURL, wrapped in a minimal document
        // with the CSS in its head, not as a URL to load.
        assertEquals("<!DOCTYPE html><html><head><style>p{}</style></head><body><p>Le texte</p></body></html>", loaded.data);
        assertTrue(TestSupport.hits().contains("ga_global_tracker appview Article/7"));

        // Exactly one ad request was made: the banner, targeted with article id 7 as its page.
        // With no fill, the ad view stays GONE.
        assertEquals(Collections.singletonList("banner {env=Inapp, position=1, page=7}: no fill"), TestSupport.adRequests());
        assertEquals(View.GONE, activity.findViewById(R.id.article_detail_adview).getVisibility());
    }

    @Test
    public void siteLinksOpenTheArticleByIdAndOtherLinksTheBrowser() {
        // Returning true means the article web view does not load the link itself. A link on the
        // site's own host ending in a hyphen and a number opens ArticleActivity with that number,
        // 12345, as the article id.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://www.daltazo.com/monde/un-sujet-12345"));
        Intent byId = shadowOf(activity).getNextStartedActivity();
        assertEquals(ArticleActivity.class.getName(), byId.getComponent().getClassName());
        assertEquals(12345L, byId.getLongExtra(ArticleActivity.INTENT_EXTRA_ARTICLE_ID, -1));

        // A query after the id, or another host, is not an article of the site.
        for (String url : new String[] {"https://www.daltazo.com/monde/un-sujet-12345?x=1", "https://example.org/page-12"}) {
            // Neither link counts as a site article, so each one opens EmbeddedBrowserActivity
            // with the URL unchanged under the "url" extra.
            shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
            Intent browser = shadowOf(activity).getNextStartedActivity();
            assertEquals(EmbeddedBrowserActivity.class.getName(), browser.getComponent().getClassName());
            assertEquals(url, browser.getStringExtra("url"));
        }
    }

    @Test
    public void shareSendsTheLinkThroughAChooserAndUpCloses() {
        shadowOf(activity).clickMenuItem(R.id.action_share);
        // Sharing goes through a chooser wrapping an ACTION_SEND intent. Its text is the article
        // link and its subject is the kicker, not the headline.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("https://www.daltazo.com/sports/le-titre-7", share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Le chapeau", share.getStringExtra(Intent.EXTRA_SUBJECT));

        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
