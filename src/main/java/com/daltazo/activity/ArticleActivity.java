/*
 * Shows one article (headline, kicker, date, image and HTML body) with a banner ad beneath it. It
 * gets the article either ready-made as a Parcelable extra or as an id extra. With an id,
 * loadArticle fetches the article through ArticleWebService, and onArticleLoaded fills the views
 * or shows an error dialog. refreshViews does the drawing and wires the WebView so that links to
 * site articles open another ArticleActivity and all other links open EmbeddedBrowserActivity.
 * onPause cancels a running fetch and onResume restarts it if the article never arrived; the ad
 * reloads on every resume with targeting built once in onCreate.
 */
package com.daltazo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.daltazo.DaltaZoApplication;
import com.daltazo.R;
import com.daltazo.model.app.Article;
import com.daltazo.model.network.service.ArticleWebService;
import com.daltazo.view.ProgressHudView;
import com.squareup.picasso.Picasso;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Call;

public class ArticleActivity extends AppCompatActivity implements ArticleWebService.OnArticleLoadedListener {

    private static final String LOG_TAG = ArticleActivity.class.getSimpleName();

    /**
     * Extra keys: pass either a Parcelable article or a long id. When the id is present it takes
     * precedence and the article is fetched from the network.
     */
    public static final String INTENT_EXTRA_ARTICLE = "article";
    public static final String INTENT_EXTRA_ARTICLE_ID = "articleId";

    private ProgressHudView progressHudView;
    private ScrollView scrollView;
    private ImageView imageView;
    private TextView subheadTextView;
    private TextView titleTextView;
    private TextView dateTextView;
    private WebView webView;

    private PublisherAdView publisherAdView;
    private PublisherAdRequest adRequest;

    private ArticleWebService articleWebService;
    /**
     * Holds the running fetch, or null when none is running. onResume treats null as no pending
     * fetch.
     */
    private Call articlesWebServiceCall;

    private Article article;
    /**
     * Boxed from the long extra, so it is -1 rather than null when no id was passed.
     */
    private Long articleId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article);

        // Setup action/status bar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Get UI views references
        progressHudView = (ProgressHudView) findViewById(R.id.article_detail_progresshud);
        progressHudView.setMessage(getString(R.string.loading));
        scrollView = (ScrollView) findViewById(R.id.article_detail_scrollview);
        imageView = (ImageView) findViewById(R.id.article_detail_imageview);
        subheadTextView = (TextView) findViewById(R.id.article_detail_subhead_textview);
        titleTextView = (TextView) findViewById(R.id.article_detail_title_textview);
        dateTextView = (TextView) findViewById(R.id.article_detail_date_textview);
        webView = (WebView) findViewById(R.id.article_detail_content_webview);

        // Get article from extras
        article = getIntent().getParcelableExtra(INTENT_EXTRA_ARTICLE);
        // -1 is the no-id default. Any other value starts a fetch even if an article extra was
        // also given.
        articleId = getIntent().getLongExtra(INTENT_EXTRA_ARTICLE_ID, -1);
        if (articleId != -1) {
            loadArticle(articleId);
        } else {
            // Load views
            refreshViews();
        }

        // Setup DART adview
        publisherAdView = (PublisherAdView) findViewById(R.id.article_detail_adview);
        publisherAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.d(LOG_TAG, "Google Ads onAdLoaded");
                // The ad view is made visible only once an ad has loaded, and set to GONE on
                // failure so no empty ad space is left.
                publisherAdView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.e(LOG_TAG, "Google Ads onAdFailedToLoad: "+ errorCode);
                publisherAdView.setVisibility(View.GONE);
            }

            @Override
            public void onAdOpened() {
                Log.d(LOG_TAG, "Google Ads onAdOpened");
            }

            @Override
            public void onAdLeftApplication() {
                Log.d(LOG_TAG, "Google Ads onAdLeftApplication");
            }

            @Override
            public void onAdClosed() {
                Log.d(LOG_TAG, "Google Ads onAdClosed");
            }
        });

        // Page targeting uses the requested id if there is one, otherwise the id of the passed
        // article, otherwise it stays empty. For example, an id extra of 4512 targets page "4512".
        String articleIdAsString = "";
        if (articleId != null && articleId != -1) {
            articleIdAsString = articleId.toString();
        } else if (article != null && article.getArticleId() != null) {
            articleIdAsString = article.getArticleId().toString();
        }
        // Built once here and reused by onResume for every ad load.
        adRequest = new PublisherAdRequest.Builder()
                .addCustomTargeting("env", "Inapp")
                .addCustomTargeting("position", "1")
                .addCustomTargeting("page", articleIdAsString)
                .build();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back to the screen requests a new ad.
        publisherAdView.loadAd(adRequest);

        // onPause cancels the fetch and detaches the listener. If the article had not arrived yet,
        // resuming has to fetch it again, unless the fetch that onCreate started is still running.
        if (articleId != -1 && article == null && articlesWebServiceCall == null) {
            loadArticle(articleId);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (articlesWebServiceCall != null) {
            // The listener is detached as well as the call cancelled. The HUD is hidden because no
            // fetch is left running.
            articlesWebServiceCall.cancel();
            articlesWebServiceCall = null;
        }
        if (articleWebService != null) {
            articleWebService.onArticleLoadedListener = null;
        }
        progressHudView.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.article_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean wasItemConsumed = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            case R.id.action_share:
                // Sharing sends the article's website URL as text, with the kicker as subject.
                // Before the article has loaded, the item falls through to the default handling.
                if (article != null) {
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    String shareBody = article.getWebsiteURL();
                    sharingIntent.putExtra(Intent.EXTRA_SUBJECT, article.getKicker());
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                    startActivity(Intent.createChooser(sharingIntent, getString(R.string.share_on)));
                } else {
                    wasItemConsumed = super.onOptionsItemSelected(item);
                }
                break;

            default:
                wasItemConsumed = super.onOptionsItemSelected(item);
                break;
        }
        return wasItemConsumed;
    }

    /**
     * Leaves the views untouched while article is null. Each call with an article sends an article
     * screen hit, so it runs once per article shown.
     */
    private void refreshViews() {
        if (article != null) {
            // Google Analytics tracking
            String gaScreenName = getString(R.string.ga_screen_article, article.getArticleId());
            DaltaZoApplication.getInstance().sendHitToAllTrackers(gaScreenName);

            getSupportActionBar().setTitle(article.getCategoryName());

            // The loading placeholder, the error image and the no-URL fallback are all the same
            // row placeholder image.
            if (!TextUtils.isEmpty(article.getImageURL())) {
                Picasso.with(this)
                        .load(article.getImageURL())
                        .placeholder(R.mipmap.highlighted_article_row_image_placeholder)
                        .error(R.mipmap.highlighted_article_row_image_placeholder)
                        .into(imageView);
            } else {
                imageView.setImageResource(R.mipmap.highlighted_article_row_image_placeholder);
            }

            subheadTextView.setText(article.getKicker());
            titleTextView.setText(article.getHeadline());

            if (article.getPublicationDate() != null) {
                dateTextView.setText(article.getPublicationDate());
            } else {
                dateTextView.setText(null);
            }

            // Setup the web view
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setBuiltInZoomControls(false);
            webView.setWebChromeClient(new WebChromeClient());
            webView.setWebViewClient(new WebViewClient() {

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    URI uri = null;
                    try {
                        uri = new URI(url);
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }

                    // Links to the site's own articles end with "-<article id>"
                    String id = null;
                    // Only hosts ending in daltazo.com are checked for an article id. An
                    // unparsable URL yields a null uri and goes to the embedded browser.
                    if (uri != null && uri.getHost() != null && uri.getHost().endsWith("daltazo.com")) {

                        Pattern p = Pattern.compile("-([0-9]+)$");
                        Matcher m = p.matcher(url);
                        if (m.find()) {
                            id = m.group();
                            if (id != null && id.length() > 1) {
                                id = id.substring(1);
                            }
                        }
                    }

                    if (id != null && id.length() > 0) {
                        // start new ArticleActivity
                        Intent intent = new Intent();
                        intent.setClass(view.getContext(), ArticleActivity.class);
                        intent.putExtra(ArticleActivity.INTENT_EXTRA_ARTICLE_ID, Long.parseLong(id));
                        ArticleActivity.this.startActivity(intent);
                    } else {
                        // start new EmbeddedBrowser activity
                        Intent intent = new Intent();
                        intent.setClass(view.getContext(), EmbeddedBrowserActivity.class);
                        intent.putExtra(EmbeddedBrowserActivity.INTENT_EXTRA_URL, url);
                        ArticleActivity.this.startActivity(intent);
                    }

                    return true;
                }

                @Override
                public void onLoadResource(WebView view, String url) {
                }
            });
            // The body is loaded from a string rather than a URL. The fixed base URL is what
            // relative links in the HTML resolve against before they reach
            // shouldOverrideUrlLoading.
            webView.loadDataWithBaseURL("http://www", article.getHtmlContent(), "text/html", "utf-8", null);
        }
    }

    /**
     * Cancels any earlier call, shows the HUD and passes the id as a string parameter. The
     * returned call is kept so onPause can cancel it and onResume can tell whether one is running.
     */
    private void loadArticle(Long articleId) {
        if (articlesWebServiceCall != null) {
            articlesWebServiceCall.cancel();
        }

        if (articleWebService == null) {
            articleWebService = new ArticleWebService();
        }

        progressHudView.setVisibility(View.VISIBLE);

        HashMap<String, String> params = new HashMap<>();
        params.put(ArticleWebService.ARTICLE_ID_PARAM, Long.toString(articleId));
        articlesWebServiceCall = articleWebService.getArticle(params, this);
    }

    @Override
    public void onArticleLoaded(Throwable error, Article article) {
        progressHudView.setVisibility(View.GONE);
        if (error == null) {
            this.article = article;
            refreshViews();
        } else {
            // Display error
            AlertDialog alertDialog = new AlertDialog.Builder(ArticleActivity.this)
                    .setTitle(R.string.generic_error_alert_title)
                    .setMessage(error.getLocalizedMessage())
                    .setNegativeButton(R.string.ok, null)
                    .create();
            alertDialog.show();
        }
    }
}
