/*
 * Groups categories under a section name read from one JSON object, building an ArticleCategory
 * for each element of its "items" array. As a Parcelable it writes the name and then the typed
 * list, in which each ArticleCategory writes and rebuilds itself through its own writeToParcel and
 * CREATOR.
 */
package com.daltazo.model.app;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Iterator;

public class ArticleCategorySection implements Parcelable {

	// Constant
	private static final String LOG_TAG = ArticleCategorySection.class.getSimpleName();
	
	// Properties
	private String name;
	/**
	 * Initialized here so updateWith can clear it on the JSON path; the Parcel constructor
	 * replaces it with the list it reads.
	 */
	private ArrayList<ArticleCategory> categories = new ArrayList<>();

	
	// Parcelable implementation
	protected ArticleCategorySection(Parcel in) {
		name = in.readString();
		categories = in.createTypedArrayList(ArticleCategory.CREATOR);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeTypedList(categories);
	}

	public static final Creator<ArticleCategorySection> CREATOR = new Creator<ArticleCategorySection>() {
		@Override
		public ArticleCategorySection createFromParcel(Parcel in) {
			return new ArticleCategorySection(in);
		}

		@Override
		public ArticleCategorySection[] newArray(int size) {
			return new ArticleCategorySection[size];
		}
	};

	// Constructor
	public ArticleCategorySection(JsonObject jsonObject) {
		super();
		
		updateWith(jsonObject);
	}
	private void updateWith(JsonObject jsonObject) {
		
		name = jsonObject.get("section").getAsString();
		categories.clear();
		
		// A missing or non-array "items" leaves the section with no categories; each element must
		// be a JSON object, or getAsJsonObject throws.
		if (jsonObject.get("items") != null && jsonObject.get("items").isJsonArray()) {
			JsonArray jsonArray = jsonObject.get("items").getAsJsonArray();
			Iterator<JsonElement> iterator = jsonArray.iterator();
			while(iterator.hasNext()) {
				JsonElement jsonElement = iterator.next();
				ArticleCategory articleCategory = new ArticleCategory(jsonElement.getAsJsonObject());
				categories.add(articleCategory);
			}
		}
		
	}
	
	// Getter
	public String getName() {
		return name;
	}
	/**
	 * Returns the stored list itself, so a caller's changes show up in this section.
	 */
	public ArrayList<ArticleCategory> getCategories() {
		return categories;
	}
	
}
