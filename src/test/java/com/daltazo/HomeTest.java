/*
 * Robolectric tests of the app's start against the test API: the splash screen loading the menu
 * and starting HomeActivity, the drawer menu, the paged article list with refresh, category
 * changes, web categories opened in a single embedded browser, menu reload and recreation. The
 * static helpers are shared with other test classes. openHome drives the splash and then Home
 * until page 1 has loaded. list, menu and articles look up the views, click waits for a row before
 * clicking it, and message reads a dialog's text.
 */
package com.daltazo;

import static com.daltazo.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.daltazo.activity.HomeActivity;
import com.daltazo.activity.SplashScreenActivity;
import com.daltazo.adapter.HomeMenuRecyclerViewAdapter;
import com.daltazo.fragment.ArticlesListFragment;
import com.daltazo.model.app.ArticleCategorySection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Before
    public void startApi() throws Exception {
        TestSupport.startApi();
    }

    /**
     * Runs the splash until it has started Home, then Home until its list has loaded page 1.
     */
    static ActivityController<HomeActivity> openHome() {
        // Robolectric records started activities without launching them, so Home is built from the
        // intent the splash fired, which carries the menu sections.
        SplashScreenActivity splash = splashUntilItStartsHome();
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
        // Page 1 counts as loaded once the list's progress view is GONE.
        waitFor("page 1", () -> list(home.get()).getView().findViewById(R.id.fragment_articles_progresshudview).getVisibility() == View.GONE);
        return home;
    }

    static SplashScreenActivity splashUntilItStartsHome() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // peekNextStartedActivity leaves the intent queued, so callers can still take it with
        // getNextStartedActivity.
        waitFor("the splash to start Home", () -> shadowOf(splash).peekNextStartedActivity() != null);
        return splash;
    }

    static ArticlesListFragment list(HomeActivity activity) {
        // Finds the list fragment by the tag HomeActivity adds it under.
        return (ArticlesListFragment) activity.getSupportFragmentManager().findFragmentByTag("articlesListFragment");
    }

    static RecyclerView menu(HomeActivity activity) {
        return activity.findViewById(R.id.home_menu_recyclerview);
    }

    static RecyclerView articles(HomeActivity activity) {
        return activity.findViewById(R.id.articles_list_recyclerview);
    }

    static void click(RecyclerView recyclerView, int position) {
        // A row has a view holder only after the RecyclerView has laid it out, so the click waits
        // for one first.
        waitFor("row " + position, () -> recyclerView.findViewHolderForAdapterPosition(position) != null);
        recyclerView.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void splashOpensHomeWithTheMenuAndFinishes() {
        SplashScreenActivity splash = splashUntilItStartsHome();
        Intent intent = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
        // The menu sections reach Home as a parcelable list extra; the second section's first
        // category carries a URL.
        ArrayList<ArticleCategorySection> sections = intent.getParcelableArrayListExtra(HomeActivity.INTENT_EXTRA_MENU_SECTIONS);
        assertEquals("À la une", sections.get(0).getName());
        assertEquals("https://example.org/meteo", sections.get(1).getCategories().get(0).getURL());
        assertTrue(splash.isFinishing());
        assertTrue(TestSupport.hits().contains("ga_global_tracker appview Menu"));
    }

    @Test
    public void splashShowsTheNetworkErrorWhenTheApiIsDownAndRetryLoadsAgain() throws Exception {
        // The controller is built outside withApiDown so the same splash can be used after the API
        // is back, when its retry must succeed.
        ActivityController<SplashScreenActivity> controller = Robolectric.buildActivity(SplashScreenActivity.class);
        TestSupport.withApiDown(() -> {
            SplashScreenActivity splash = controller.setup().get();
            waitFor("the error dialog", () -> ShadowDialog.getLatestDialog() != null);
            assertEquals(splash.getString(R.string.generic_network_error_alert_msg), message(ShadowDialog.getLatestDialog()));
            assertFalse(splash.isFinishing());
        });
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor("the retry to start Home", () -> shadowOf(controller.get()).peekNextStartedActivity() != null);
    }

    @Test
    public void phoneHomeHasTheMenuInADrawerThatBackClosesFirst() {
        HomeActivity activity = openHome().get();
        assertEquals("Actualités", activity.getSupportActionBar().getTitle());
        HomeMenuRecyclerViewAdapter menuAdapter = (HomeMenuRecyclerViewAdapter) menu(activity).getAdapter();
        // The 7 rows are the test API's section headers and categories together, and the first
        // category, Actualités, starts selected.
        assertEquals(7, menuAdapter.getItemCount());
        assertEquals("Actualités", menuAdapter.getSelectedCategory().getName());

        DrawerLayout drawer = activity.findViewById(R.id.home_drawer_layout);
        // Opened without animation, so the drawer is fully open before back is pressed.
        drawer.openDrawer(GravityCompat.START, false);
        List<Integer> drawerStates = new ArrayList<>();
        // Records every drawer state change that back causes.
        drawer.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {
                drawerStates.add(newState);
            }
        });
        activity.onBackPressed();
        // Back with the drawer open only starts closing it, a single SETTLING state, and leaves
        // Home running; with the drawer closed, back finishes Home.
        assertEquals(Collections.singletonList(DrawerLayout.STATE_SETTLING), drawerStates);
        assertFalse(activity.isFinishing());
        drawer.closeDrawer(GravityCompat.START, false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void listLoadsPagesOnScrollAndReloadsThemOnPull() throws Exception {
        HomeActivity activity = openHome().get();
        ArticlesListFragment list = list(activity);
        RecyclerView recyclerView = articles(activity);
        // 12 articles plus the trailing "more" row give 13 adapter rows.
        assertEquals(12, list.getArticles().size());
        assertEquals(13, recyclerView.getAdapter().getItemCount());
        assertTrue(TestSupport.hits().contains("ga_global_tracker appview Articles/Actualités"));

        // Scrolling to the "more" row at position 12 loads page 2, which adds 2 articles for 14 in
        // all, the last one with id 114.
        recyclerView.smoothScrollToPosition(12);
        waitFor("page 2", () -> list.getArticles().size() == 14);
        assertEquals(14, recyclerView.getAdapter().getItemCount());
        assertEquals(Long.valueOf(114), list.getArticles().get(13).getArticleId());
        assertTrue(TestSupport.hits().contains("ga_global_tracker appview Articles/Actualités/page 2"));

        // A refresh replaces all loaded pages with page 1 alone, back to 12 articles.
        list.onRefresh();
        waitFor("page 1 again", () -> list.getArticles().size() == 12);
        assertEquals(13, recyclerView.getAdapter().getItemCount());

        // When a refresh fails, the error dialog appears and the articles already shown are kept.
        TestSupport.withApiDown(() -> {
            list.onRefresh();
            waitFor("the error dialog", () -> ShadowDialog.getLatestDialog() != null);
            assertEquals(activity.getString(R.string.generic_network_error_alert_msg), message(ShadowDialog.getLatestDialog()));
            assertEquals(12, list.getArticles().size());
        });
    }

    @Test
    public void choosingACategoryReloadsTheListAndAWebCategoryOpensOneBrowser() {
        HomeActivity activity = openHome().get();
        ArticlesListFragment list = list(activity);
        // Row 2 is Sports: the progress view shows while its articles load and hides once they
        // arrive, and the category change requests an interstitial ad.
        click(menu(activity), 2);
        assertEquals(View.VISIBLE, list.getView().findViewById(R.id.fragment_articles_progresshudview).getVisibility());
        waitFor("the Sports articles", () -> list.getArticles().size() == 2);
        assertEquals("Sports", activity.getSupportActionBar().getTitle());
        assertEquals("L'équipe locale gagne le derby", list.getArticles().get(0).getHeadline());
        assertEquals(View.GONE, list.getView().findViewById(R.id.fragment_articles_progresshudview).getVisibility());
        assertTrue(TestSupport.adRequests().contains("interstitial {env=Inapp, position=0}: no fill"));

        // Rows 5 and 6 are web categories. The first adds the embedded browser fragment; the
        // second reuses that same fragment and only changes the URL it loads.
        click(menu(activity), 5);
        waitFor("the browser", () -> activity.getSupportFragmentManager().findFragmentByTag("embeddedBrowserFragment") != null);
        Object browser = activity.getSupportFragmentManager().findFragmentByTag("embeddedBrowserFragment");
        WebView webView = activity.findViewById(R.id.embedded_browser_webview);
        assertEquals("https://example.org/meteo", shadowOf(webView).getLastLoadedUrl());
        click(menu(activity), 6);
        assertSame(browser, activity.getSupportFragmentManager().findFragmentByTag("embeddedBrowserFragment"));
        assertEquals("https://example.org/tv", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void resumeReloadsTheMenuKeepsTheSelectionAndGivesAListWithoutCategoryTheFirst() {
        // Home starts from an outdated one-section menu whose only category has id 2. Once the
        // menu is reloaded to 7 rows, Sports at row 2 is selected.
        HomeActivity activity = home(AdapterTest.section("Ancien menu", 2));
        HomeMenuRecyclerViewAdapter menuAdapter = (HomeMenuRecyclerViewAdapter) menu(activity).getAdapter();
        waitFor("the reloaded menu", () -> menuAdapter.getItemCount() == 7);
        assertEquals(2, menuAdapter.getSelectedItemIndex());
        assertEquals("Sports", menuAdapter.getSelectedCategory().getName());

        // With no sections in the intent, the list starts without a category and is given the
        // first category once the menu has loaded.
        HomeActivity withoutCategory = home();
        waitFor("the first category's articles", () -> list(withoutCategory).getArticles().size() == 12);
        assertEquals("Actualités", list(withoutCategory).getArticleCategory().getName());
    }

    private static HomeActivity home(ArticleCategorySection... sections) {
        Intent intent = new Intent().putParcelableArrayListExtra(HomeActivity.INTENT_EXTRA_MENU_SECTIONS, new ArrayList<>(Arrays.asList(sections)));
        return Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
    }

    @Test
    public void recreationKeepsTheMenuSelectionAndTheListPages() {
        ActivityController<HomeActivity> controller = openHome();
        // Row 3 is Culture, which has a single article.
        click(menu(controller.get()), 1 + 2);
        waitFor("the Culture articles", () -> list(controller.get()).getArticles().size() == 1);

        // recreate destroys the activity and rebuilds it from saved state, so the menu, its
        // selection and the loaded articles must come back without anything being clicked again.
        controller.recreate();
        HomeActivity activity = controller.get();
        HomeMenuRecyclerViewAdapter menuAdapter = (HomeMenuRecyclerViewAdapter) menu(activity).getAdapter();
        assertEquals(7, menuAdapter.getItemCount());
        assertEquals("Culture", menuAdapter.getSelectedCategory().getName());
        assertEquals(1, list(activity).getArticles().size());
        assertNotNull(articles(activity).getAdapter());
        // The rebuilt list adapter holds the one article and no "more" row.
        assertEquals(1, articles(activity).getAdapter().getItemCount());
    }

    static String message(Dialog dialog) {
        // Reads the dialog's message through the platform android.R.id.message view.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
