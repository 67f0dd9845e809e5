/*
 * Holds the configuration for an RSS news screen, read from a nested HashMap: a title and feed URL
 * chosen by language, a base URL, the XML tag names that locate each article field, and an
 * optional media tag and attribute. changeToFeed switches language by looking up the title and URL
 * again in the retained config. Parceling stores both raw maps inside a Bundle as Serializable
 * values, then the resolved strings in a fixed order. The articles list starts empty and is not
 * parceled, so a recreated instance has no articles.
 */
package com.caldara.tapwrench.models;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NewsFeedFromRSS extends Model {
	public static Parcelable.Creator<NewsFeedFromRSS> CREATOR = new Parcelable.Creator<NewsFeedFromRSS>() {
		public NewsFeedFromRSS createFromParcel(Parcel in) {
			return new NewsFeedFromRSS(in);
		}
		
		public NewsFeedFromRSS[] newArray(int size) {
			return new NewsFeedFromRSS[size];
		}
	};

	private List<NewsArticle> articles;
	
	/**
	 * Raw configuration map; "ScreenTitle" and "FeedURL" must hold maps keyed by language code for
	 * the constructor and changeToFeed to resolve title and URL.
	 */
	HashMap config;
	HashMap bundleForArticleMedia;	
	String title;
	String baseURL;
	String feedURL;
	String language;

	String tagForArticleObject;
	String tagForArticleTitle;
	String tagForArticleURL;
	String tagForArticleMedia;
	String tagForArticleAuthor;
	String tagForArticlePreview;
	String tagForArticlePublishedDate;
	String attributeForArticleMedia;

	public NewsFeedFromRSS() {
		super();
		
		articles = new ArrayList<NewsArticle>();
	}
	
	/**
	 * Expects non-null data with "ScreenTitle" and "FeedURL" present as maps, otherwise the
	 * lookups throw; a language absent from those maps gives a null title or URL, and other absent
	 * keys give null tag names.
	 */
	public NewsFeedFromRSS(final String language, HashMap<String, Object> data) {
		this();
		
		this.language = language;
		this.config = data;

		// Title and feed URL are keyed by language; the rest are plain strings
		this.title = (String)((HashMap)this.config.get("ScreenTitle")).get(this.language);
		this.feedURL = (String)((HashMap)this.config.get("FeedURL")).get(this.language);
		this.baseURL = (String)this.config.get("FeedBaseURL");
		this.tagForArticleObject = (String)this.config.get("XMLArticleObjectTagName");
		this.tagForArticleTitle = (String)this.config.get("XMLArticleTitleTagName");
		this.tagForArticleURL = (String)this.config.get("XMLArticleUrlTagName");
		this.tagForArticleAuthor = (String)this.config.get("XMLArticleAuthorTagName");
		this.tagForArticlePublishedDate = (String)this.config.get("XMLArticleDateTagName");
		this.tagForArticlePreview = (String)this.config.get("XMLArticleShippetTagName");

		// Media info is optional; when the key is absent the media tag and attribute stay null.
		this.bundleForArticleMedia = (HashMap)data.get("XMLArticleMediaInfo");
		if(this.bundleForArticleMedia != null){
			this.tagForArticleMedia  = (String)bundleForArticleMedia.get("XMLTagName");
			this.attributeForArticleMedia  = (String)bundleForArticleMedia.get("XMLAttributeName");
		}

	}



	/**
	 * Only title and feed URL follow the new language; base URL and tag names stay as first read,
	 * and config must already be set.
	 */
	public void changeToFeed(final String language) {
		this.language = language;
		this.title = (String)((HashMap)this.config.get("ScreenTitle")).get(this.language);
		this.feedURL = (String)((HashMap)this.config.get("FeedURL")).get(this.language);
	}

	public NewsFeedFromRSS(final Parcel source) {
		this();

		id = source.readLong();
		language = source.readString();

		// Fields are read in exactly the order writeToParcel writes them: id, language, the bundle
		// of maps, then the eleven strings.
		Bundle savedBundle = source.readBundle ();
		config = (HashMap)savedBundle.getSerializable("config");
		bundleForArticleMedia = (HashMap)savedBundle.getSerializable("bundleForArticleMedia");

		title = source.readString();
		feedURL = source.readString();
		baseURL = source.readString();
		tagForArticleObject = source.readString();
		tagForArticleTitle = source.readString();
		tagForArticleURL = source.readString();
		tagForArticleAuthor = source.readString();
		tagForArticlePublishedDate = source.readString();
		tagForArticlePreview = source.readString();
		tagForArticleMedia = source.readString();
		attributeForArticleMedia = source.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeString(language);

		// Both maps go in as Serializable values, so everything stored inside them has to be
		// serializable for the bundle to write.
		Bundle savedBundle = new Bundle();
		savedBundle.putSerializable("config", this.config);
		savedBundle.putSerializable("bundleForArticleMedia", this.bundleForArticleMedia);
		dest.writeBundle(savedBundle);

		dest.writeString(title);
		dest.writeString(feedURL);
		dest.writeString(baseURL);
		dest.writeString(tagForArticleObject);
		dest.writeString(tagForArticleTitle);
		dest.writeString(tagForArticleURL);
		dest.writeString(tagForArticleAuthor);
		dest.writeString(tagForArticlePublishedDate);
		dest.writeString(tagForArticlePreview);
		dest.writeString(tagForArticleMedia);
		dest.writeString(attributeForArticleMedia);
	}

	public List<NewsArticle> getArticles() {
		return articles;
	}


	@Override
	public String toString() {
		// Prints only the id inherited from Model, not the feed settings.
		return "NewsFeedFromRSS{" +
				"} " + super.toString();
	}

	public HashMap getConfig() {
		return config;
	}

	public void setConfig(HashMap config) {
		this.config = config;
	}

	public HashMap getBundleForArticleMedia() {
		return bundleForArticleMedia;
	}

	public void setBundleForArticleMedia(HashMap bundleForArticleMedia) {
		this.bundleForArticleMedia = bundleForArticleMedia;
	}

	public String getFeedURL() {
		return feedURL;
	}

	public void setFeedURL(final String data) {
		this.feedURL = data;
	}

	public String getBaseURL() {
		return baseURL;
	}

	public void setBaseURL(String data) {
		this.baseURL = data;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLanguage() {
		return this.language;
	}
	public void setLanguage(String lang) {
		this.language = lang;
	}

	public String getTagForArticleAuthor() {
		return tagForArticleAuthor;
	}

	public void setTagForArticleAuthor(String tagForArticleAuthor) {
		this.tagForArticleAuthor = tagForArticleAuthor;
	}

	public String getTagForArticleMedia() {
		return tagForArticleMedia;
	}

	public void setTagForArticleMedia(String tagForArticleMedia) {
		this.tagForArticleMedia = tagForArticleMedia;
	}

	public String getTagForArticleObject() {
		return tagForArticleObject;
	}

	public void setTagForArticleObject(String tagForArticleObject) {
		this.tagForArticleObject = tagForArticleObject;
	}

	public String getTagForArticlePreview() {
		return tagForArticlePreview;
	}

	public void setTagForArticlePreview(String tagForArticlePreview) {
		this.tagForArticlePreview = tagForArticlePreview;
	}

	public String getTagForArticlePublishedDate() {
		return tagForArticlePublishedDate;
	}

	public void setTagForArticlePublishedDate(String tagForArticlePublishedDate) {
		this.tagForArticlePublishedDate = tagForArticlePublishedDate;
	}

	public String getTagForArticleTitle() {
		return tagForArticleTitle;
	}

	public void setTagForArticleTitle(String tagForArticleTitle) {
		this.tagForArticleTitle = tagForArticleTitle;
	}

	public String getTagForArticleURL() {
		return tagForArticleURL;
	}

	public void setTagForArticleURL(String tagForArticleURL) {
		this.tagForArticleURL = tagForArticleURL;
	}

	public void setAttributeForArticleMedia(String name){
		attributeForArticleMedia = name;
	}

	public String getAttributeForArticleMedia(){
		return attributeForArticleMedia;
	}
}
