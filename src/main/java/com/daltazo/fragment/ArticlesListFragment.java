package com.daltazo.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.daltazo.DaltaZoApplication;
import com.daltazo.R;
import com.daltazo.adapter.ArticlesRecyclerViewAdapter;
import com.daltazo.model.app.Article;
import com.daltazo.model.app.ArticleCategory;
import com.daltazo.model.network.service.ArticleWebService;
import com.daltazo.view.ProgressHudView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

/**
 * Shows the articles of one category as a paged list of ARTICLES_PER_PAGE items. Pulling to
 * refresh reloads page 1, and scrolling to the end appends the next page. A request cancelled by
 * onPause is sent again in onResume through the articlesNeedsRefresh and articlesNeedsLoad flags.
 */
public class ArticlesListFragment extends Fragment implements
        ArticlesRecyclerViewAdapter.OnArticleSelectedListener,
        ArticleWebService.OnArticleListLoadedListener,
        SwipeRefreshLayout.OnRefreshListener {

    private static final String LOG_TAG = ArticlesListFragment.class.getSimpleName();

    public static final String FRAGMENT_TAG = "articlesListFragment";

    private static final String ARTICLE_CATEGORY_PARAM = "articleCategory";
    private static final String ARTICLE_CATEGORY_STATE = "articleCategoryState";
    private static final String ARTICLES_STATE = "articlesState";
    private static final String PAGE_INDEX_STATE = "pageIndexState";
    private static final String MORE_ARTICLES_AVAILABLE_STATE = "moreArticlesAvailableState";

    /**
     * Sent as the "limit" request parameter and also used to decide whether more pages exist, so
     * both must use this same value.
     */
    private static final int ARTICLES_PER_PAGE = 12;

    // Fragment parameters
    private ArticleCategory articleCategory;

    // Adverts
    private PublisherInterstitialAd publisherInterstitialAd;
    private PublisherAdRequest adRequest;

    // Main View
    private SwipeRefreshLayout swipeRefreshLayout;
    private ProgressHudView progressHudView;

    // Article List
    private RecyclerView articlesRecyclerView;
    private ArrayList<Article> articles;
    /**
     * The last page actually received, taken from the response parameters. The next scroll load
     * asks for currentPageIndex + 1.
     */
    private int currentPageIndex = 1;
    /**
     * The last page requested. onResume requests it again if that request never completed.
     */
    private int pageIndexToLoad = 1;
    private boolean moreArticlesAvailable;

    // Listeners
    private OnArticleSelectedListener listener;

    // Web services
    private ArticleWebService articleWebService;
    private Call articlesWebServiceCall;
    /**
     * Set when a load starts and cleared only in onArticleListLoaded. A request cancelled in
     * onPause therefore stays pending and is replayed in onResume.
     */
    private boolean articlesNeedsRefresh;
    private boolean articlesNeedsLoad;

    /**
     * Returns an ArticlesListFragment instance for displaying an ArticleCategory articles list.
     *
     * @param category ArticleCategory which articles must be displayed by the fragment
     * @return ArticlesListFragment Instance
     */
    public static ArticlesListFragment newInstance(@Nullable ArticleCategory category) {
        ArticlesListFragment fragment = new ArticlesListFragment();
        if (category != null) {
            Bundle args = new Bundle();
            args.putParcelable(ARTICLE_CATEGORY_PARAM, category);
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Instance fields such as articles, articleCategory and the page indexes survive
        // configuration changes on the retained instance. Nothing is written to the saved state
        // bundle for them.
        setRetainInstance(true);

        articleWebService = new ArticleWebService();

        // The category is read from the arguments only on first creation. newInstance(null) sets
        // no arguments, so the category stays null until setArticleCategory. Until then
        // loadArticles requests nothing.
        if (savedInstanceState == null && getArguments() != null) {
            articleCategory = getArguments().getParcelable(ARTICLE_CATEGORY_PARAM);
        }

        // This list is created once and passed to the adapter in onCreateView. Later loads clear
        // and fill it in place, so it must never be reassigned.
        if (articles == null) {
            articles = new ArrayList<>();
            articlesNeedsRefresh = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View fragmentView = inflater.inflate(R.layout.fragment_articles_list, container, false);

        swipeRefreshLayout = (SwipeRefreshLayout)fragmentView.findViewById(R.id.articles_list_swiperefreshlayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);

        progressHudView = (ProgressHudView)fragmentView.findViewById(R.id.fragment_articles_progresshudview);
        progressHudView.setMessage(getString(R.string.loading));

        // Prepare articles recycler view
        articlesRecyclerView = (RecyclerView)fragmentView.findViewById(R.id.articles_list_recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        articlesRecyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(),
                layoutManager.getOrientation());
        articlesRecyclerView.addItemDecoration(dividerItemDecoration);
        ArticlesRecyclerViewAdapter recyclerViewAdapter = new ArticlesRecyclerViewAdapter(
                articles, moreArticlesAvailable, this);
        articlesRecyclerView.setAdapter(recyclerViewAdapter);
        articlesRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                LinearLayoutManager layoutManager = (LinearLayoutManager)recyclerView.getLayoutManager();
                int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                // Fires when the last adapter item is visible, which may be the "show more" item.
                // A next page is requested only if more exist and no request is in flight, so
                // repeated scroll events do not stack calls.
                if (lastVisibleItemPosition == recyclerView.getAdapter().getItemCount() - 1) {
                    if (moreArticlesAvailable && articlesWebServiceCall == null) {
                        // The bottom load does not use the pull-to-refresh spinner, so any spinner
                        // left showing is hidden.
                        swipeRefreshLayout.setRefreshing(false);
                        loadArticles(currentPageIndex + 1, false);
                    }
                }
            }
        });

        // Create an interstitial ad for Google Ads service
        publisherInterstitialAd = new PublisherInterstitialAd(getActivity());
        publisherInterstitialAd.setAdUnitId(getResources().getString(R.string.google_ads_interstitial_unit_id));

        publisherInterstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                Log.d(LOG_TAG, "Google Ads onAdLoaded");

                // The interstitial is shown as soon as it loads, with no further check.
                publisherInterstitialAd.show();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.e(LOG_TAG, "Google Ads onAdFailedToLoad: " + errorCode);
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

        adRequest = new PublisherAdRequest.Builder()
                .addCustomTargeting("env", "Inapp")
                .addCustomTargeting("position", "0")
                .build();

        // Skipped when the view is rebuilt from saved state, so a configuration change does not
        // show another interstitial.
        if (savedInstanceState == null) {
            publisherInterstitialAd.loadAd(adRequest);
        }

        return fragmentView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnArticleSelectedListener, otherwise attaching fails
        // with an exception.
        if (context instanceof OnArticleSelectedListener) {
            listener = (OnArticleSelectedListener)context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnArticleSelectedListener");
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // A pending refresh wins over a pending next-page load, because reloading page 1 replaces
        // the whole list anyway.
        if (articlesNeedsRefresh) {
            refreshArticles(true);
        } else if (articlesNeedsLoad) {
            loadArticles(pageIndexToLoad, true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // ProgressHudView
        progressHudView.setVisibility(View.GONE);

        // Web service
        articleWebService.onArticleListLoadedListener = null;
        // The listener is detached and the call cancelled so no result arrives while paused. The
        // needs flags are left set on purpose so onResume repeats the request.
        if (articlesWebServiceCall != null) {
            articlesWebServiceCall.cancel();
            articlesWebServiceCall = null;
        }

        // Swipe to refresh
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    // Implements the OnRefreshListener method for the SwipeRefreshLayout view.
    @Override
    public void onRefresh() {
        refreshArticles(false);
    }

    /**
     * Implements the delegate of the RecyclerViewAdapter to notify when a user has clicked on an
     * article from the list.
     */
    @Override
    public void onArticleSelected(@NonNull Article article) {
        if (listener != null) {
            listener.onArticleSelected(article);
        }
    }

    /**
     * Implements the delegate for the ArticleWebService when a list of articles has been loaded for
     * the fragment.
     * @param error The exception thrown during the load, if any
     * @param articles The list of articles for the current article category
     * @param params The parameters from the call webservice call
     * @param articlesCount The total count of articles for the current category
     */
    @Override
    public void onArticleListLoaded(Throwable error,
                                    @NonNull ArrayList<Article> articles,
                                    Map<String, String> params,
                                    long articlesCount) {
        // Swipe to refresh
        swipeRefreshLayout.setRefreshing(false);

        // ProgressHudView
        progressHudView.setVisibility(View.GONE);

        if (error == null) {

            // Save current page index
            currentPageIndex = Integer.parseInt(params.get(ArticleWebService.PAGE_PARAM));
            // Check if more article are available
            moreArticlesAvailable = articlesCount > currentPageIndex * ARTICLES_PER_PAGE;

            // If articles loaded is for the first page, reset articles and scroll back to the top
            if (currentPageIndex == 1) {
                this.articles.clear();
                articlesRecyclerView.getLayoutManager().scrollToPosition(0);

                if (getActivity() != null && articleCategory != null) {
                    ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(articleCategory.getName());
                }
            }

            // Added to the list shared with the adapter, so the notify call below is enough to
            // show them.
            this.articles.addAll(articles);

            // Call the Recycler View adapter to reload the data from the ArrayList
            articlesRecyclerView.getAdapter().notifyDataSetChanged();
            ((ArticlesRecyclerViewAdapter) articlesRecyclerView.getAdapter())
                    .setShowMoreArticleItem(moreArticlesAvailable);
        } else {
            // Show the error message from the response
            AlertDialog alertDialog = new AlertDialog.Builder(getContext())
                    .setTitle(R.string.generic_error_alert_title)
                    .setMessage(error.getLocalizedMessage())
                    .setNegativeButton(R.string.ok, null)
                    .create();
            // On error the flags below are still cleared, so a failed request is not retried on
            // resume. The user has to refresh.
            alertDialog.show();
        }

        // Marks that no request is in flight. The scroll listener checks this before loading the
        // next page.
        articleWebService.onArticleListLoadedListener = null;
        articlesWebServiceCall = null;
        articlesNeedsRefresh = false;
        articlesNeedsLoad = false;
    }

    /**
     * Refresh the articles list by running a web service call. It will display a progress HUD if
     * showProgressHud parameter is set to true.
     * @param showProgressHud Whether or not to show a progress HUD when running the refresh call
     */
    private void refreshArticles(boolean showProgressHud) {
        loadArticles(1, showProgressHud);
    }

    /**
     * Load the articles list by running a web service call. It will display a progress HUD if
     * showProgressHud parameter is set to true.
     * @param showProgressHud Whether or not to show a progress HUD when running the refresh call
     */
    private void loadArticles(int pageIndexToLoad, boolean showProgressHud) {
        // Only one request is active at a time: the listener is cleared and the previous call is
        // cancelled before a new one starts.
        articleWebService.onArticleListLoadedListener = null;

        if (articlesWebServiceCall != null) {
            articlesWebServiceCall.cancel();
        }

        // Without a category nothing is requested and the flags stay unchanged, so no HUD appears
        // with nothing to hide it.
        if (articleCategory != null) {
            if (showProgressHud) {
                progressHudView.setVisibility(View.VISIBLE);
            }

            // Kept so onResume can request the same page again if this call is cancelled by
            // onPause.
            this.pageIndexToLoad = pageIndexToLoad;
            // Page 1 is tracked as a refresh and later pages as loads. Each sends a screen hit
            // with the category name, and later pages also include the page number.
            if (pageIndexToLoad == 1) {
                articlesNeedsRefresh = true;
                String gaScreenName = getString(R.string.ga_screen_articles_list,
                                                articleCategory.getName());
                DaltaZoApplication.getInstance().sendHitToAllTrackers(gaScreenName);
            } else {
                articlesNeedsLoad = true;
                String gaScreenName = getString(R.string.ga_screen_articles_list_page,
                                                articleCategory.getName(),
                                                pageIndexToLoad);
                DaltaZoApplication.getInstance().sendHitToAllTrackers(gaScreenName);
            }
            // "page" is read back in onArticleListLoaded to set currentPageIndex.
            HashMap<String, String> params = new HashMap<>();
            params.put(ArticleWebService.CATEGORY_ID_PARAM, Long.toString(articleCategory.getCategoryId()));
            params.put(ArticleWebService.PAGE_PARAM, Integer.toString(pageIndexToLoad));
            params.put(ArticleWebService.LIMIT_PARAM, Integer.toString(ARTICLES_PER_PAGE));

            articlesWebServiceCall = articleWebService.getArticles(params, this);
        }
    }

    // Property accessors

    /**
     * Returns the ArticleCategory object representing the category which articles are displayed by
     * the fragment.
     * @return ArticleCategory object representing the category which articles are displayed by the
     * fragment
     */
    public ArticleCategory getArticleCategory() {
        return articleCategory;
    }

    /**
     * Sets the ArticleCategory object representing the category for which to display the articles
     * from the fragment. Changing the category will trigger an articles list refresh.
     * @param articleCategory ArticleCategory object representing the new category for which to
     *                        diplay the articles for the fragment
     */
    public void setArticleCategory(@NonNull ArticleCategory articleCategory) {
        // The ids are compared by their long values. Selecting the same category again does
        // nothing and triggers no reload.
        if (this.articleCategory == null
                || this.articleCategory.getCategoryId().longValue() != articleCategory.getCategoryId().longValue()) {
            this.articleCategory = articleCategory;
            articlesNeedsRefresh = true;

            // With no view yet, only the flag is set and onResume performs the refresh. With a
            // view, the list reloads at once and a new interstitial is requested.
            if (getView() != null) {
                refreshArticles(true);
                publisherInterstitialAd.loadAd(adRequest);
            }
        }
    }

    /**
     * Returns the current ArrayList of articles for the fragment article category.
     * @return ArrayList of Article objects represening the articles for the fragment article
     * category
     */
    @NonNull
    public ArrayList<Article> getArticles() {
        // A copy is returned, so callers cannot change the list the adapter displays.
        return new ArrayList<>(articles);
    }

    /**
     * Interface for communicating with parent activities and fragments.
     */
    public interface OnArticleSelectedListener {
        // Article selected in the list
        void onArticleSelected(@NonNull Article article);
    }
}
