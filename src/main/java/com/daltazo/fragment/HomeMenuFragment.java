package com.daltazo.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daltazo.DaltaZoApplication;
import com.daltazo.R;
import com.daltazo.adapter.HomeMenuRecyclerViewAdapter;
import com.daltazo.model.app.ArticleCategory;
import com.daltazo.model.app.ArticleCategorySection;
import com.daltazo.model.network.service.ArticleCategoryWebService;

import java.util.ArrayList;

import retrofit2.Call;

/**
 * Shows the menu sections and forwards category selections and menu refreshes to the host
 * activity.
 */
public class HomeMenuFragment extends Fragment implements
        HomeMenuRecyclerViewAdapter.OnMenuCategorySelected,
        ArticleCategoryWebService.OnArticleCategoriesLoadedListener {

    private static final String LOG_TAG = HomeMenuFragment.class.getSimpleName();

    public static final String FRAGMENT_TAG = "homeMenuFragment";

    private static final String MENU_SECTIONS_PARAM = "menuSections";
    private static final String MENU_SECTIONS_STATE = "menuSectionsState";
    private final static String STATE_SELECTED_CATEGORY_POSITION = "selectedCategoryPositionState";

    // Parameters
    private ArrayList<ArticleCategorySection> menuSections;

    // Web service
    private ArticleCategoryWebService menuSectionsWebService;
    private Call menuSectionsWebServiceCall;

    // Menu list
    private RecyclerView menuRecyclerView;
    private HomeMenuRecyclerViewAdapter menuRecyclerViewAdapter;

    // Listeners
    private OnMenuChangedListener listener;

    /**
     * Returns an HomeMenuFragment instance for displaying a menu sections list.
     *
     * @param menuSections ArrayList of menu sections to display in the menu
     * @return HomeMenuFragment Instance
     */
    public static HomeMenuFragment newInstance(@NonNull ArrayList<ArticleCategorySection> menuSections) {
        HomeMenuFragment fragment = new HomeMenuFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList(MENU_SECTIONS_PARAM, menuSections);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The saved state takes precedence over the arguments. With neither, the menu starts
        // empty.
        if (savedInstanceState != null) {
            menuSections = savedInstanceState.getParcelableArrayList(MENU_SECTIONS_STATE);
        } else if (getArguments() != null) {
            menuSections = getArguments().getParcelableArrayList(MENU_SECTIONS_PARAM);
        } else {
            menuSections = new ArrayList<>();
        }

        menuSectionsWebService = new ArticleCategoryWebService();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View fragmentView = inflater.inflate(R.layout.fragment_home_menu, container, false);

        // Prepare menu recycler view
        menuRecyclerView = (RecyclerView)fragmentView.findViewById(R.id.home_menu_recyclerview);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        menuRecyclerView.setLayoutManager(layoutManager);

        // The adapter shares the menuSections list. A refresh replaces its contents in place, so
        // the list must not be reassigned.
        menuRecyclerViewAdapter = new HomeMenuRecyclerViewAdapter(menuSections, this);

        menuRecyclerView.setAdapter(menuRecyclerViewAdapter);

        // The selection is restored from the position saved in onSaveInstanceState. On first
        // creation index 1 is selected.
        if (savedInstanceState != null) {
            Log.d(LOG_TAG, "STATE_SELECTED_CATEGORY_POSITION: " + savedInstanceState.getInt(STATE_SELECTED_CATEGORY_POSITION));
            menuRecyclerViewAdapter.setSelectedItemIndex(savedInstanceState.getInt(STATE_SELECTED_CATEGORY_POSITION));
        } else {
            // Select the item at index 1 by default
            menuRecyclerViewAdapter.setSelectedItemIndex(1);
        }

        return fragmentView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnMenuChangedListener, otherwise attaching throws.
        if (context instanceof OnMenuChangedListener) {
            listener = (OnMenuChangedListener)context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnMenuChangedListener");
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Web service
        menuSectionsWebService.onArticleCategoriesLoadedListener = null;
        // The listener is detached and the pending call is cancelled so no result reaches the
        // paused fragment.
        if (menuSectionsWebServiceCall != null) {
            menuSectionsWebServiceCall.cancel();
            menuSectionsWebServiceCall = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The sections are reloaded on each resume; onPause cancels the call
        refreshDrawerMenuSections();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The selection is saved as the position of the selected category in the adapter and
        // restored in onCreateView.
        ArticleCategory selectedArticleCategory = menuRecyclerViewAdapter.getSelectedCategory();
        int selectedCategoryPosition = menuRecyclerViewAdapter.indexOf(selectedArticleCategory);
        outState.putInt(STATE_SELECTED_CATEGORY_POSITION, selectedCategoryPosition);

        // The sections are saved too, so a refreshed menu survives recreation instead of falling
        // back to the arguments.
        outState.putParcelableArrayList(MENU_SECTIONS_STATE, menuSections);
    }

    /**
     * Implements the delegate of the ArticleCategoryWebService to notify when a menu sections
     * list has been refreshed. The function will update the recycler view adapter content to
     * reflect the new menu sections sent as a result of the web service call.
     * @param error Error thrown by the web service, if any
     * @param sections ArrayList of sections sent as a result of the refresh menu function
     */
    @Override
    public void onArticleCategoriesSectionsLoaded(Throwable error,
                                                  ArrayList<ArticleCategorySection> sections) {
        // Send screen hit to GA
        String gaScreenName = getString(R.string.ga_screen_menu);
        // The screen hit is sent whether the load succeeded or failed.
        DaltaZoApplication.getInstance().sendHitToAllTrackers(gaScreenName);

        if (error == null) {
            // The category is remembered before the sections are replaced, because its index can
            // change in the new list. It is looked up again after the update.
            ArticleCategory selectedArticleCategory = menuRecyclerViewAdapter.getSelectedCategory();

            // Since the content of the recycler view is about to be refreshed, first unselect the
            // current item
            menuRecyclerViewAdapter.setSelectedItemIndex(-1);

            // The list is replaced in place because the adapter holds this same instance.
            menuSections.clear();
            menuSections.addAll(sections);
            menuRecyclerView.getAdapter().notifyDataSetChanged();

            // Re-select the item
            int selectedCategoryPosition = menuRecyclerViewAdapter.indexOf(selectedArticleCategory);
            menuRecyclerViewAdapter.setSelectedItemIndex(selectedCategoryPosition);

            // The host receives the fragment's own list, not a copy.
            listener.onMenuSectionsRefreshed(menuSections);
        } else {
            // Show the error message from the response
            AlertDialog alertDialog = new AlertDialog.Builder(getContext())
                    .setTitle(R.string.generic_error_alert_title)
                    .setMessage(error.getLocalizedMessage())
                    .setNegativeButton(R.string.ok, null)
                    .create();
            alertDialog.show();
        }
    }

    /**
     * Implements the delegate of the RecyclerViewAdapter to notify when a user has clicked on an
     * menu item category from the list.
     */
    @Override
    public void onMenuCategorySelected(ArticleCategory category) {
        // Forwards the adapter's selection to the host without changing the selection here.
        listener.onArticleCategorySelected(category);
    }

    /**
     * Refreshes the list of menu sections. The new menu sections will be received in the
     * onArticleCategoriesSectionsLoaded() function.
     */
    private void refreshDrawerMenuSections() {
        // Cancel the current menu sections web service call if any
        if (menuSectionsWebServiceCall != null) {
            // Only one request runs at a time: any previous call is cancelled before a new one
            // starts.
            menuSectionsWebServiceCall.cancel();
            menuSectionsWebServiceCall = null;
        }

        menuSectionsWebServiceCall = menuSectionsWebService.getArticleCategories(null, this);
    }

    /**
     * OnMenuChangedListener interface to notify parent activities and fragments when the selected
     * article category has changed in the menu.
     */
    public interface OnMenuChangedListener {
        // Category selected
        void onArticleCategorySelected(@NonNull ArticleCategory category);
        // Menu Sections refreshed
        void onMenuSectionsRefreshed(@NonNull ArrayList<ArticleCategorySection> sections);
    }
}
