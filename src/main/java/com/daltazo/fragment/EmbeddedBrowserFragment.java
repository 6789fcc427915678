/*
 * Shows one web page in a WebView whose URL comes from the arguments, the saved state or setURL.
 * onCreate picks the URL, onCreateView builds the web view and loads that URL, and
 * onSaveInstanceState writes the current URL back so a recreated fragment reopens the last page
 * set. setURL can be called before or after the view exists: it always records the URL, but loads
 * it at once only when webView is already set.
 */
package com.daltazo.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.daltazo.R;

/**
 * Shows a web page. Links followed from it open inside the same web view.
 */
public class EmbeddedBrowserFragment extends Fragment {

    private static final String LOG_TAG = EmbeddedBrowserFragment.class.getSimpleName();

    /**
     * Tag the fragment is added under, so a host can find the same browser again with
     * findFragmentByTag and reuse it.
     */
    public static final String FRAGMENT_TAG = "embeddedBrowserFragment";

    private static final String URL_PARAM = "url";
    /**
     * Kept separate from URL_PARAM: the arguments keep the URL the fragment was created with,
     * while this key holds the latest URL, including one given through setURL.
     */
    private static final String URL_STATE = "urlState";

    /**
     * Current page URL; it stays null when neither the arguments nor the saved state supplied one.
     */
    private String url;

    private WebView webView;

    /**
     * Returns an EmbeddedBrowserFragment instance for displaying a web page.
     *
     * @param url URL of the page to display
     * @return EmbeddedBrowserFragment Instance
     */
    public static EmbeddedBrowserFragment newInstance(@NonNull String url) {
        EmbeddedBrowserFragment fragment = new EmbeddedBrowserFragment();
        Bundle args = new Bundle();
        args.putString(URL_PARAM, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A URL set after creation is kept in the saved state, over the one of the arguments.
        if (savedInstanceState != null) {
            url = savedInstanceState.getString(URL_STATE);
        } else if (getArguments() != null) {
            url = getArguments().getString(URL_PARAM);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View fragmentView = inflater.inflate(R.layout.fragment_embedded_browser, container, false);

        // Setup the web view: with a client set, followed links stay in it
        webView = (WebView) fragmentView.findViewById(R.id.embedded_browser_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient());
        // Each new view loads url from scratch, so after recreation the page reloads from its URL
        // rather than restoring the web view's history.
        webView.loadUrl(url);

        return fragmentView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves url, which setURL may have changed since creation, so that onCreate prefers it
        // over the arguments on recreation.
        outState.putString(URL_STATE, url);
    }

    /**
     * Sets the URL of the page to display, and loads it if the view exists.
     * @param url URL of the new page
     */
    public void setURL(@NonNull String url) {
        this.url = url;
        // webView is null until onCreateView runs; in that case the URL is only stored, and
        // onCreateView loads it later.
        if (webView != null) {
            webView.loadUrl(url);
        }
    }
}
