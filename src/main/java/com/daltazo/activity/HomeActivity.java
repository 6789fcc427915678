/*
 * Hosts the main screen: a category menu fragment and a content fragment that is either an article
 * list or an embedded browser. The category sections come from the launching intent and seed both
 * fragments on first creation. The activity receives callbacks from both fragments. A chosen
 * category swaps or updates the content fragment, a chosen article opens ArticleActivity, and a
 * refreshed menu supplies a first category if the list had none. Whether the layout has a
 * navigation drawer decides between single-pane and dual-pane behaviour.
 */
package com.daltazo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.FrameLayout;

import com.daltazo.R;
import com.daltazo.fragment.ArticlesListFragment;
import com.daltazo.fragment.EmbeddedBrowserFragment;
import com.daltazo.fragment.HomeMenuFragment;
import com.daltazo.model.app.Article;
import com.daltazo.model.app.ArticleCategory;
import com.daltazo.model.app.ArticleCategorySection;

import java.util.ArrayList;

public class HomeActivity extends AppCompatActivity
        implements HomeMenuFragment.OnMenuChangedListener, ArticlesListFragment.OnArticleSelectedListener
{
    private static final String LOG_TAG = HomeActivity.class.getSimpleName();

    public static final String INTENT_EXTRA_MENU_SECTIONS = "menuSections";

    /**
     * True when the inflated layout has no drawer; every drawer call is guarded by this flag.
     */
    private boolean isDualPane;
    private DrawerLayout drawerLayout;

    private FrameLayout fragmentMenuLayout;
    private FrameLayout fragmentContentLayout;

    /**
     * Latest known menu sections: first taken from the intent, later replaced by
     * onMenuSectionsRefreshed.
     */
    private ArrayList<ArticleCategorySection> menuSections;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // Setup action/status bar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Get menu sections from extras
        menuSections = getIntent().getParcelableArrayListExtra(INTENT_EXTRA_MENU_SECTIONS);

        // Setup the navigation drawer (absent in dual pane layout)
        drawerLayout = (DrawerLayout) findViewById(R.id.home_drawer_layout);
        if (drawerLayout == null) {
            isDualPane = true;
        } else {
            isDualPane = false;
            // The toggle ties the drawer to the toolbar's home button, and syncState draws the
            // icon for the current drawer state.
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                    R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            drawerLayout.addDrawerListener(toggle);
            toggle.syncState();
        }
        fragmentMenuLayout = (FrameLayout) findViewById(R.id.home_fragment_menu_layout);

        fragmentContentLayout = (FrameLayout) findViewById(R.id.home_fragment_content_layout);

        // Fragments are added only on first creation, because after a recreation the fragment
        // manager restores them. The tag lookups also prevent adding a second copy.
        if (savedInstanceState == null) {
            FragmentManager fm = getSupportFragmentManager();

            if (fm.findFragmentByTag(HomeMenuFragment.FRAGMENT_TAG) == null) {
                FragmentTransaction transaction = fm.beginTransaction();
                transaction.replace(R.id.home_fragment_menu_layout,
                        HomeMenuFragment.newInstance(menuSections), HomeMenuFragment.FRAGMENT_TAG);
                transaction.commit();
            }

            if (fm.findFragmentByTag(ArticlesListFragment.FRAGMENT_TAG) == null) {
                FragmentTransaction transaction = fm.beginTransaction();

                ArticleCategory firstArticleCategory = null;
                // Uses the first category of the first section; for example, sections [[News,
                // Sport]] make News both the title and the list category. With no sections, or an
                // empty first section, the list starts with a null category and the title is left
                // as it is.
                if (menuSections.size() > 0 && menuSections.get(0).getCategories().size() > 0) {
                    firstArticleCategory = menuSections.get(0).getCategories().get(0);

                    getSupportActionBar().setTitle(firstArticleCategory.getName());
                }

                transaction.replace(R.id.home_fragment_content_layout,
                        ArticlesListFragment.newInstance(firstArticleCategory), ArticlesListFragment.FRAGMENT_TAG);
                transaction.commit();
            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onBackPressed()
    {
        // In single-pane mode, Back first closes an open drawer and leaves the screen only when
        // the drawer is already closed.
        if (isDualPane == false) {
            if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                drawerLayout.closeDrawer(GravityCompat.START);
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onArticleSelected(@NonNull Article article)
    {
        // Start activity to display article
        Intent articleDetailIntent = new Intent(this, ArticleActivity.class);
        articleDetailIntent.putExtra(ArticleActivity.INTENT_EXTRA_ARTICLE, article);
        startActivity(articleDetailIntent);
    }

    @Override
    public void onMenuSectionsRefreshed(@NonNull ArrayList<ArticleCategorySection> menuSections)
    {
        // Only a list fragment that still has no category is given one, so a category the user
        // already chose is not overridden.
        this.menuSections = menuSections;

        ArticlesListFragment articlesListFragment = (ArticlesListFragment)getSupportFragmentManager().findFragmentByTag(ArticlesListFragment.FRAGMENT_TAG);
        if (articlesListFragment != null && articlesListFragment.getArticleCategory() == null) {
            if (menuSections.size() > 0 && menuSections.get(0).getCategories().size() > 0) {
                articlesListFragment.setArticleCategory(menuSections.get(0).getCategories().get(0));
            }
        }
    }

    @Override
    public void onArticleCategorySelected(@NonNull ArticleCategory category)
    {
        // The drawer is closed first so the new content is visible.
        if (!isDualPane) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }

        FragmentManager fm = getSupportFragmentManager();

        // Categories with a URL show a web page and all others show an article list. An existing
        // fragment of the needed kind is updated in place; otherwise the new one replaces whatever
        // is in the content container. No transaction is added to the back stack, so Back does not
        // return to the previous content.
        if (category.getURL() != null) {
            EmbeddedBrowserFragment embeddedBrowserFragment = (EmbeddedBrowserFragment)fm.findFragmentByTag(EmbeddedBrowserFragment.FRAGMENT_TAG);
            if (embeddedBrowserFragment != null) {
                // Set new URL
                embeddedBrowserFragment.setURL(category.getURL());
            } else {
                FragmentTransaction transaction = fm.beginTransaction();
                transaction.replace(R.id.home_fragment_content_layout,
                        EmbeddedBrowserFragment.newInstance(category.getURL()), EmbeddedBrowserFragment.FRAGMENT_TAG);
                transaction.commit();
            }
        } else {
            ArticlesListFragment articlesListFragment = (ArticlesListFragment)fm.findFragmentByTag(ArticlesListFragment.FRAGMENT_TAG);
            if (articlesListFragment != null) {
                articlesListFragment.setArticleCategory(category);
            } else {
                FragmentTransaction transaction = fm.beginTransaction();
                transaction.replace(R.id.home_fragment_content_layout, ArticlesListFragment.newInstance(category), ArticlesListFragment.FRAGMENT_TAG);
                transaction.commit();
            }
        }
    }
}
