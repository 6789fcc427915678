/*
 * Fetches the category menu asynchronously and gives the listener a list of
 * ArticleCategorySection, one per element of the response's "menu" array. The call is enqueued on
 * the shared RestClient, and the returned Call lets the caller cancel it. Both callbacks read the
 * listener from the public field when they run, not from the argument, so a later call on the same
 * instance, or clearing the field, changes who receives a pending result.
 */
package com.daltazo.model.network.service;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.daltazo.DaltaZoApplication;
import com.daltazo.R;
import com.daltazo.model.app.ArticleCategorySection;
import com.daltazo.model.network.RestClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ArticleCategoryWebService {
	
	// Constants
	private static final String LOG_TAG = ArticleCategoryWebService.class.getSimpleName();
	
	// Listeners
	public interface OnArticleCategoriesLoadedListener {
	
		void onArticleCategoriesSectionsLoaded(Throwable error, ArrayList<ArticleCategorySection> articleCategorySections);
	}
	public OnArticleCategoriesLoadedListener onArticleCategoriesLoadedListener;
	
	/**
	 * Load the article category sections.
	 */
	public Call getArticleCategories(final Map<String, String> params, OnArticleCategoriesLoadedListener listener) {
		
		this.onArticleCategoriesLoadedListener = listener;
		
		Call<JsonObject> call = RestClient.getInstance().getApiRouter().getArticleCategories();
		call.enqueue(new Callback<JsonObject>() {
		    @Override
		    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
		        ArrayList<ArticleCategorySection> articleCategorySections = new ArrayList<>();
		        // isSuccessful is tested first because Retrofit leaves body() null for a non-2xx
		        // response; that case and a body without "menu" both reach the listener as an
		        // empty list with a null error.
		        if (response.isSuccessful() && response.body().get("menu") != null) {
			        JsonArray jsonCategorySections = response.body().get("menu").getAsJsonArray();
					Iterator<JsonElement> iterator = jsonCategorySections.iterator();
					while (iterator.hasNext()) {
						JsonElement categorySectionJsonElement = iterator.next();
						JsonObject categorySectionJsonObject = categorySectionJsonElement.getAsJsonObject();
						ArticleCategorySection articleCategorySection = new ArticleCategorySection(categorySectionJsonObject);
						articleCategorySections.add(articleCategorySection);
					}
		        }
		        if (onArticleCategoriesLoadedListener != null) {
			        onArticleCategoriesLoadedListener.onArticleCategoriesSectionsLoaded(null, articleCategorySections);
		        }
		    }
		
		    @Override
		    public void onFailure(Call<JsonObject> call, Throwable t) {
			    if (onArticleCategoriesLoadedListener != null) {
				    ArrayList<ArticleCategorySection> articleCategorySections = new ArrayList<>();
				    String errorMessage;
					// Being offline or any IOException, such as a timeout, selects the network
					// message, and any other throwable gets the generic one; the list passed with
					// the error is empty, never null.
					if (!RestClient.getInstance().isOnline() || t instanceof IOException) {
						errorMessage = DaltaZoApplication.getInstance().getApplicationContext().getString(R.string.generic_network_error_alert_msg);
					} else {
						errorMessage = DaltaZoApplication.getInstance().getApplicationContext().getString(R.string.generic_error_alert_msg);
					}
					onArticleCategoriesLoadedListener.onArticleCategoriesSectionsLoaded(new Throwable(errorMessage), articleCategorySections);
			    }
		    }
		});
		
		return call;
		
	}
}
