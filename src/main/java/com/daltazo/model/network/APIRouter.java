/*
 * Declares the Retrofit endpoints, relative to BASE_URL, that return raw JSON objects; map entries
 * become query-string parameters.
 */
package com.daltazo.model.network;

import com.google.gson.JsonObject;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

public interface APIRouter {

	// Constants
	String BASE_URL = "https://api.newsapp.example/apps-3.0/";
	
	@GET("articles.php")
	Call<JsonObject> getArticles(@QueryMap Map<String, String> params);
	
	/**
	 * Shares articles.php with getArticles; only the query parameters differ.
	 */
	@GET("articles.php")
	Call<JsonObject> getArticle(@QueryMap Map<String, String> params);
	
	@GET("menu.php")
	Call<JsonObject> getArticleCategories();
}
