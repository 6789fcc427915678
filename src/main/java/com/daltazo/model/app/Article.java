/*
 * Builds one news article from a JSON object returned by the API and passes it between Android
 * components as a Parcelable. The constructor reads every field once through updateWith, which can
 * wrap the HTML body in a full page with a stylesheet, and the getters return the stored values.
 * writeToParcel and the Parcel constructor must list the fields in the same order, because a
 * Parcel is read back by position.
 */
package com.daltazo.model.app;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class Article implements Parcelable {

	// Private Constants
	private static final String HTML_HEAD_START = "<!DOCTYPE html><html><head><style>";
	/**
	 * Together with HTML_HEAD_START these enclose the stylesheet and then the body; for css "p{}"
	 * and body "<p>Hi</p>" the result is <!DOCTYPE
	 * html><html><head><style>p{}</style></head><body><p>Hi</p></body></html>.
	 */
	private static final String HTML_BODY_START = "</style></head><body>";
	private static final String HTML_END = "</body></html>";

	// Constants
	private static final String LOG_TAG = Article.class.getSimpleName();
	public static final SimpleDateFormat DATE_FORMATTER = new SimpleDateFormat("dd-MM-yyyy '\u00e0' HH:mm:ss", Locale.getDefault());
	
	// Properties
	private Long articleId;
	private String headline;
	private String kicker;
	private String categoryName;
	/**
	 * Holds the raw body, or the whole wrapped page when a stylesheet was given.
	 */
	private String htmlContent;
	private String htmlContentAsText;
	private String publicationDate;
	private String websiteURL;
	private String thumbnailURL;
	private String imageURL;
	
	// Constructor
	public Article(JsonObject jsonObject, String css) {
		
		super();
		
		updateWith(jsonObject, css);
		
	}
	/**
	 * "id" and "headline" must be present, since JsonObject.get returns null for a missing member
	 * and the chained call then throws; every other member is optional and becomes null when
	 * absent.
	 */
	private void updateWith(JsonObject jsonObject, String css) {
				
		articleId = jsonObject.get("id").getAsLong();
		headline = jsonObject.get("headline").getAsString();
		kicker = (jsonObject.get("kicker") != null) ? jsonObject.get("kicker").getAsString() : null;
		categoryName = (jsonObject.get("category") != null) ? jsonObject.get("category").getAsString() : null;
		
		htmlContent = (jsonObject.get("body") != null) ? jsonObject.get("body").getAsString() : null;
		if (htmlContent != null) {
			// The plain text is taken before the wrapping below, so it holds only the article body
			// and none of the CSS; fromHtml drops the tags and trim strips surrounding whitespace.
			htmlContentAsText = Html.fromHtml(htmlContent).toString().trim();
			if (css != null) {
				htmlContent = HTML_HEAD_START + css + HTML_BODY_START + htmlContent + HTML_END;
			}
		} else {
			htmlContentAsText = null;
		}
		
		if (jsonObject.get("published") != null) {
			publicationDate = jsonObject.get("published").getAsString(); 
		} else {
			publicationDate = null;
		}
		websiteURL = (jsonObject.get("link") != null) ? jsonObject.get("link").getAsString() : null;
		
		thumbnailURL = (jsonObject.get("thumbnail") != null) ? jsonObject.get("thumbnail").getAsString() : null;
		imageURL = (jsonObject.get("image") != null) ? jsonObject.get("image").getAsString() : null;
		
	}
	
	// Getter
	public Long getArticleId() {
		return articleId;
	}
	public String getHeadline() {
		return headline;
	}
	public String getKicker() {
		return kicker;
	}
	public String getCategoryName() {
		return categoryName;
	}
	public String getHtmlContent() {
		return htmlContent;
	}
	public String getHtmlContentAsText() {
		return htmlContentAsText;
	}
	public String getPublicationDate() {
		return publicationDate;
	}
	public String getWebsiteURL() {
		return websiteURL;
	}
	public String getThumbnailURL() {
		return thumbnailURL;
	}
	public String getImageURL() {
		return imageURL;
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
		// writeValue records a type tag and accepts a null Long, which readValue in the Parcel
		// constructor reverses.
		dest.writeValue(articleId);
		dest.writeString(headline);
		dest.writeString(kicker);
		dest.writeString(categoryName);
		dest.writeString(htmlContent);
		dest.writeString(htmlContentAsText);
		dest.writeString(publicationDate);
		dest.writeString(websiteURL);
		dest.writeString(thumbnailURL);
		dest.writeString(imageURL);
	}
	
	protected Article(Parcel in) {
		// Reads follow the write order of writeToParcel exactly, so a new field must go in the
		// same position on both sides.
		articleId = (Long) in.readValue(Long.class.getClassLoader());
		headline = in.readString();
		kicker = in.readString();
		categoryName = in.readString();
		htmlContent = in.readString();
		htmlContentAsText = in.readString();
		publicationDate = in.readString();
		websiteURL = in.readString();
		thumbnailURL = in.readString();
		imageURL = in.readString();
	}
	
	public static final Parcelable.Creator<Article> CREATOR = new Parcelable.Creator<Article>() {
		@Override
		public Article createFromParcel(Parcel source) {
			return new Article(source);
		}
		
		@Override
		public Article[] newArray(int size) {
			return new Article[size];
		}
	};
}
