/*
 * Shows a full-screen loading spinner while the menu sections are fetched through
 * ArticleCategoryWebService, then hands the sections to HomeActivity. The fetch starts on every
 * resume and is cancelled on every pause. Its single callback records a menu screen hit, then
 * either launches the home screen or shows an error dialog whose Retry button starts the fetch
 * again.
 */
package com.daltazo.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.daltazo.DaltaZoApplication;
import com.daltazo.R;
import com.daltazo.model.app.ArticleCategorySection;
import com.daltazo.model.network.service.ArticleCategoryWebService;

import java.util.ArrayList;

import retrofit2.Call;

public class SplashScreenActivity extends AppCompatActivity
        implements ArticleCategoryWebService.OnArticleCategoriesLoadedListener {

    private static final String LOG_TAG = SplashScreenActivity.class.getSimpleName();

    private Call menuSectionsWebserviceCall;
    private ArticleCategoryWebService menuSectionsWebservice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        // Hide notification bar
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getSupportActionBar().hide();

        ProgressBar activityIndicatorView = (ProgressBar) findViewById(R.id.splashscreen_progressbar);
        // SRC_ATOP keeps the spinner's shape and replaces its colour with white.
        activityIndicatorView.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);

        // Prepare web service object for loading articles menu sections
        menuSectionsWebservice = new ArticleCategoryWebService();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reapplied on each resume, and the fetch restarts here, so returning to the splash after
        // a pause loads the sections again.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getSupportActionBar().hide();

        // Load articles menu sections
        loadMenuSections();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Cancelling and nulling the call, then clearing the listener, leaves no pending fetch;
        // onResume starts a fresh one.
        if (menuSectionsWebserviceCall != null) {
            menuSectionsWebserviceCall.cancel();
            menuSectionsWebserviceCall = null;
        }
        menuSectionsWebservice.onArticleCategoriesLoadedListener = null;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Cancels any earlier call first, then starts a new one with no parameters and keeps it for
     * onPause to cancel.
     */
    private void loadMenuSections() {
        // Load articles menu (sections)
        if (menuSectionsWebserviceCall != null) {
            menuSectionsWebserviceCall.cancel();
        }
        menuSectionsWebserviceCall = menuSectionsWebservice.getArticleCategories(null, this);
    }

    @Override
    public void onArticleCategoriesSectionsLoaded(Throwable error, ArrayList<ArticleCategorySection> menuSections) {
        // Google Analytics tracking
        String gaScreenName = getString(R.string.ga_screen_menu);
        // The menu screen hit is sent on every callback, failed or not, so each retry adds another
        // hit.
        DaltaZoApplication.getInstance().sendHitToAllTrackers(gaScreenName);

        if (error == null) {
            // Start HomeActivity
            Intent homeIntent = new Intent(this, HomeActivity.class);
            homeIntent.putParcelableArrayListExtra(HomeActivity.INTENT_EXTRA_MENU_SECTIONS, menuSections);
            // The splash is finished, so back from HomeActivity leaves the app.
            startActivity(homeIntent);
            finish();
        } else {
            // Display error
            AlertDialog alertDialog = new AlertDialog.Builder(SplashScreenActivity.this)
                    .setTitle(R.string.generic_error_alert_title)
                    .setMessage(error.getLocalizedMessage())
                    .setNegativeButton(R.string.retry, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Retry runs the same fetch again; a new error shows a new dialog.
                            loadMenuSections();
                        }
                    })
                    .create();
            alertDialog.show();
        }
    }

}
