/*
 * Holds one menu category read from a JSON object, with its id, title and optional URL, and passes
 * it between components as a Parcelable whose write and read sides keep the same field order.
 */
package com.daltazo.model.app;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonObject;

public class ArticleCategory implements Parcelable {

	// Properties
	private Long categoryId;
	private String name;
	private String url;
	
	// Constants
	private static final String LOG_TAG = ArticleCategory.class.getSimpleName();
	
	// Constructor
	public ArticleCategory(JsonObject jsonObject) {
		
		super();
		
		updateWith(jsonObject);
		
	}
	/**
	 * "id" and "title" are required, because get returns null for a missing member and the chained
	 * call then throws; "url" falls back to null.
	 */
	private void updateWith(JsonObject jsonObject) {
		
		categoryId = jsonObject.get("id").getAsLong();
		name = jsonObject.get("title").getAsString();
		url = (jsonObject.get("url") != null) ? jsonObject.get("url").getAsString() : null;
		
	}
	
	// Getter
	public Long getCategoryId() {
		return categoryId;
	}
	public String getName() {
		return name;
	}
	public String getURL() {
		return url;
	}
	
	////////////////////////////
	// Parcelable Interface   //
	////////////////////////////
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeValue(categoryId);
		dest.writeString(name);
		dest.writeString(url);
	}
	
	protected ArticleCategory(Parcel in) {
		// Same order as writeToParcel: id, name, url.
		categoryId = (Long) in.readValue(Long.class.getClassLoader());
		name = in.readString();
		url = in.readString();
	}
	
	public static final Parcelable.Creator<ArticleCategory> CREATOR = new Parcelable.Creator<ArticleCategory>() {
		@Override
		public ArticleCategory createFromParcel(Parcel source) {
			return new ArticleCategory(source);
		}
		
		@Override
		public ArticleCategory[] newArray(int size) {
			return new ArticleCategory[size];
		}
	};
	
}
