/*
 * Shows a web page inside the app by placing an EmbeddedBrowserFragment in its layout, handing it
 * the "url" string extra of the starting intent. The toolbar's up arrow finishes the activity. The
 * fragment is added only on first creation; after recreation the fragment manager restores the
 * existing one, and that fragment's own saved state keeps the URL.
 */
package com.daltazo.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.daltazo.R;
import com.daltazo.fragment.EmbeddedBrowserFragment;

/**
 * Shows the web page of its "url" extra in an EmbeddedBrowserFragment.
 */
public class EmbeddedBrowserActivity extends AppCompatActivity {

    private static final String LOG_TAG = EmbeddedBrowserActivity.class.getSimpleName();

    /**
     * Key of the string extra read in onCreate; callers put the page URL under it.
     */
    public static final String INTENT_EXTRA_URL = "url";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_embedded_browser);

        // Setup action/status bar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar here only because setSupportActionBar ran on the
        // line before.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // After recreation, the fragment manager restores the fragment
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.embedded_browser_fragment_layout,
                            EmbeddedBrowserFragment.newInstance(getIntent().getStringExtra(INTENT_EXTRA_URL)),
                            EmbeddedBrowserFragment.FRAGMENT_TAG)
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate reports android.R.id.home, and pressing it only closes
        // this screen. Every other item goes to the default handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
