/*
 * Represents a news module built from a JSON object: its id, a flag for showing summaries, and the
 * NewsArticle list taken from the "Current" array. The same three values travel through a Parcel
 * in a fixed order, with the articles written as a typed list.
 */
package com.caldara.tapwrench.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsFeed extends Model {
	public static Parcelable.Creator<NewsFeed> CREATOR = new Parcelable.Creator<NewsFeed>() {
		public NewsFeed createFromParcel(Parcel in) {
			return new NewsFeed(in);
		}
		
		public NewsFeed[] newArray(int size) {
			return new NewsFeed[size];
		}
	};
	
	private List<NewsArticle> articles;
	private boolean showSummary;
	
	public NewsFeed() {
		super();
		
		articles = new ArrayList<NewsArticle>();
	}
	
	public NewsFeed(final JSONObject data) {
		this();
		
		try {
			// Any missing or mistyped key jumps to the catch, leaving later fields at their
			// defaults while keeping the articles already added.
			id = data.getLong("NewsModuleId");
			showSummary = data.getBoolean("ShowSummary");
			
			final JSONArray current = data.getJSONArray("Current");
			
			for (int i = 0; i < current.length(); i++) {
				articles.add(new NewsArticle(current.getJSONObject(i)));
			}
		}
		catch (final JSONException je) {
			// Do nothing here.
		}
	}

	public NewsFeed(final Parcel source) {
		this();
		
		id = source.readLong();
		// Reads must follow the order writeToParcel uses: id, the flag stored as an int, then the
		// typed article list.
		showSummary = (source.readInt() == 1 ? true : false);
		
		source.readTypedList(articles, NewsArticle.CREATOR);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeInt(showSummary ? 1 : 0);
		dest.writeTypedList(articles);
	}

	public List<NewsArticle> getArticles() {
		return articles;
	}

	public boolean shouldShowSummary() {
		return showSummary;
	}

	public void setShowSummary(boolean showSummary) {
		this.showSummary = showSummary;
	}
	
	@Override
	public String toString() {
		return "NewsFeed{" +
				"articles=" + articles +
				", showSummary=" + showSummary +
				"} " + super.toString();
	}
}
