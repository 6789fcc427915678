/*
 * Loads either a page of articles or a single article through the shared RestClient and reports
 * the outcome to a listener. Callers fill a query map with the *_PARAM keys, the request is
 * enqueued, and the returned Call lets them cancel it. On success the optional top-level "css"
 * string is given to every Article built from the response, so each body becomes a styled page. A
 * failure becomes a Throwable carrying a localized message, the network one when the device is
 * offline or the cause is an IOException.
 */
package com.daltazo.model.network.service;

import android.support.annotation.NonNull;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.daltazo.DaltaZoApplication;
import com.daltazo.R;
import com.daltazo.model.app.Article;
import com.daltazo.model.network.RestClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ArticleWebService {
	
	// Constants
	private static final String LOG_TAG = ArticleWebService.class.getSimpleName();
	/**
	 * Query-string keys; a map holding limit=20 and page=2 is sent as those two parameters on
	 * articles.php.
	 */
	public static final String LIMIT_PARAM = "limit";
	public static final String PAGE_PARAM = "page";
	public static final String CATEGORY_ID_PARAM = "id_category";
	public static final String ARTICLE_ID_PARAM = "id_article";
	
	// Listeners
	public interface OnArticleListLoadedListener {
		/**
		 * params is the same map given to getArticles, handed back so the receiver can match
		 * results to a request; articlesCount is the server's "count", or 0 when it is absent or
		 * the call failed.
		 */
		void onArticleListLoaded(Throwable error, @NonNull ArrayList<Article> articles, Map<String, String> params, long articlesCount);
	}
	public OnArticleListLoadedListener onArticleListLoadedListener;
	public interface OnArticleLoadedListener {
		void onArticleLoaded(Throwable error, Article article);
	}
	public OnArticleLoadedListener onArticleLoadedListener;
	
	/**
	 * Load the article list.
	 */
	public Call getArticles(final Map<String, String> params, OnArticleListLoadedListener listener) {
		
		// The callbacks read this field when they fire, so a later call on this instance redirects
		// any pending result.
		this.onArticleListLoadedListener = listener;
		
		Call<JsonObject> call = RestClient.getInstance().getApiRouter().getArticles(params);
		call.enqueue(new Callback<JsonObject>() {
		    @Override
		    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
		        ArrayList<Article> articles = new ArrayList<>();
				String css = null;
				// Without a 2xx status or an "articles" member the list stays empty and the error
				// stays null.
				if (response.isSuccessful() && response.body().get("articles") != null) {
					if (response.body().get("css") != null) {
						css = response.body().get("css").getAsString();
					}
					JsonArray jsonArticles = response.body().get("articles").getAsJsonArray();
					Iterator<JsonElement> iterator = jsonArticles.iterator();
					while (iterator.hasNext()) {
						JsonElement articleJsonElement = iterator.next();
						JsonObject articleJsonObject = articleJsonElement.getAsJsonObject();
						Article article = new Article(articleJsonObject, css);
						articles.add(article);
					}
				}
				if (onArticleListLoadedListener != null) {
					long articlesCount = 0;
					// Tested again because this runs for unsuccessful responses too, whose body()
					// Retrofit leaves null.
					if (response.isSuccessful() && response.body().get("count") != null) {
						articlesCount = response.body().get("count").getAsLong();
					}
			        onArticleListLoadedListener.onArticleListLoaded(null, articles, params, articlesCount);
				}
		    }
		
		    @Override
		    public void onFailure(Call<JsonObject> call, Throwable t) {
			    if (onArticleListLoadedListener != null) {
				    ArrayList<Article> articles = new ArrayList<>();
				    String errorMessage;
					if (!RestClient.getInstance().isOnline() || t instanceof IOException) {
						errorMessage = DaltaZoApplication.getInstance().getApplicationContext().getString(R.string.generic_network_error_alert_msg);
					} else {
						errorMessage = DaltaZoApplication.getInstance().getApplicationContext().getString(R.string.generic_error_alert_msg);
					}
					onArticleListLoadedListener.onArticleListLoaded(new Throwable(errorMessage), articles, params, 0);
			    }
		    }
		});
		
		return call;
	}
	
	
	/**
	 * Load a single article.
	 */
	public Call getArticle(final Map<String, String> params, OnArticleLoadedListener listener) {
		
		this.onArticleLoadedListener = listener;
		
		Call<JsonObject> call = RestClient.getInstance().getApiRouter().getArticle(params);
		call.enqueue(new Callback<JsonObject>() {
			@Override
			public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
				Article article = null;
				String css = null;
				// Here "articles" must be a single JSON object, not the array getArticles expects;
				// on a non-2xx response the listener gets a null article with a null error.
				if (response.isSuccessful() && response.body().get("articles") != null && response.body().get("articles").getAsJsonObject() != null) {
					if (response.body().get("css") != null) {
						css = response.body().get("css").getAsString();
					}
					JsonObject jsonArticle = response.body().get("articles").getAsJsonObject() ;
					article = new Article(jsonArticle, css);
				}
				if (onArticleLoadedListener != null) {
					onArticleLoadedListener.onArticleLoaded(null, article);
				}
			}
			
			@Override
			public void onFailure(Call<JsonObject> call, Throwable t) {
				if (onArticleLoadedListener != null) {
					String errorMessage;
					if (!RestClient.getInstance().isOnline() || t instanceof IOException) {
						errorMessage = DaltaZoApplication.getInstance().getApplicationContext().getString(R.string.generic_network_error_alert_msg);
					} else {
						errorMessage = DaltaZoApplication.getInstance().getApplicationContext().getString(R.string.generic_error_alert_msg);
					}
					// The article is always null when an error is passed.
					onArticleLoadedListener.onArticleLoaded(new Throwable(errorMessage), null);
				}
			}
		});
		
		return call;
	}
	
}
