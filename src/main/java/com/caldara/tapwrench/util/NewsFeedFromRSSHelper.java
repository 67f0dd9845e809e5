/*
 * Defines the string keys under which a news-feed module's configuration map stores its feed URLs,
 * languages, cache refresh settings, XML tag names, media info, fonts and screen title. It also
 * reads the title and body font settings back out of such a map. Every getter is static and
 * stateless and takes a raw Map. Colour getters expect a nested HashMap of decimal strings under
 * "Red", "Green" and "Blue", while font names and sizes are returned as stored, or null when
 * absent.
 */
package com.caldara.tapwrench.util;

import android.graphics.Color;

import java.util.HashMap;
import java.util.Map;

public class NewsFeedFromRSSHelper {
	// Main params
	public static final String CONFIG_KEY_BASE_URL = "FeedBaseURL";
	public static final String CONFIG_KEY_FEED_URL_BUNDLE = "FeedURL";
	public static final String TAB_TITLE = "TabTitle";
	// Feed URL keys
	public static final String CONFIG_KEY_FEED_PRESS_RELEASE = "release";
	public static final String CONFIG_KEY_FEED_ENGLISH = "en";
	// Param params
	public static final String CONFIG_KEY_NEEDS_CONVERTING_TO_JSON = "NeedsConvertingToJSON";
	public static final String CONFIG_KEY_AVAILABLE_LANGUAGES = "AvailableLanguages";
	public static final String CONFIG_KEY_REFRESH_CACHE_UNITS = "RefreshCacheUnits";
	public static final String CONFIG_KEY_REFRESH_CACHE_UNIT_MULTIPLIER = "RefreshCacheUnitMultiplier";
	// If parent has converted to JSON
	public static final String CONFIG_KEY_PARAM_ARTICLE_OBJECT_TAG_NAME = "XMLArticleObjectTagName";
	public static final String CONFIG_KEY_PARAM_ARTICLE_AUTHOR_TAG_NAME = "XMLArticleAuthorTagName";
	public static final String CONFIG_KEY_PARAM_ARTICLE_TITLE_TAG_NAME = "XMLArticleTitleTagName";
	public static final String CONFIG_KEY_PARAM_ARTICLE_DATE_TAG_NAME = "XMLArticleDateTagName";
	public static final String CONFIG_KEY_PARAM_ARTICLE_URL_TAG_NAME = "XMLArticleUrlTagName";
	public static final String CONFIG_KEY_PARAM_ARTICLE_SNIPPET_TAG_NAME = "XMLArticleShippetTagName";
	// Media information
	public static final String CONFIG_KEY_PARAM_ARTICLE_MEDIA_BUNDLE = "XMLArticleMediaInfo";
	// Media information subkeys
	public static final String CONFIG_KEY_PARAM_MEDIA_OBJECT_TAG_NAME = "XMLTagName";
	public static final String CONFIG_KEY_PARAM_MEDIA_ATTRIBUTE_TAG_NAME = "XMLAttributeName";
	// Font information
	public static final String CONFIG_KEY_PARAM_FONT_COLOR_FOR_TITLE = "TitleFontColor";
	public static final String CONFIG_KEY_PARAM_FONT_NAME_FOR_TITLE = "TitleFontName";
	public static final String CONFIG_KEY_PARAM_FONT_SIZE_FOR_TITLE = "TitleFontSize";
	public static final String CONFIG_KEY_PARAM_FONT_COLOR_FOR_BODY = "BodyFontColor";
	public static final String CONFIG_KEY_PARAM_FONT_NAME_FOR_BODY = "BodyFontName";
	public static final String CONFIG_KEY_PARAM_FONT_SIZE_FOR_BODY = "BodyFontSize";
	// Screen information
	// Screen title dictionary
	public static final String CONFIG_KEY_SCREEN_TITLE_DICTIONARY = "ScreenTitle";

	/**
	 * With no colour map it returns opaque black. Otherwise it parses each channel: for example
	 * "255", "128" and "0" give Color.rgb(255,128,0), which is 0xFFFF8000 with alpha always 255.
	 */
	@SuppressWarnings("rawtypes")
	public static int getTitleColor(Map config) {
		int intColor;
		// The stored value must be a HashMap or null; any other Map type throws
		// ClassCastException.
		HashMap colorDictionary = (HashMap) config.get(CONFIG_KEY_PARAM_FONT_COLOR_FOR_TITLE);
		if (colorDictionary == null) {
			intColor = Color.rgb(0, 0, 0);
		} else {
			// A missing or non-numeric channel throws NumberFormatException to the caller, with no
			// fallback to black.
			int red = Integer.parseInt((String) colorDictionary.get("Red"));
			int green = Integer.parseInt((String) colorDictionary.get("Green"));
			int blue = Integer.parseInt((String) colorDictionary.get("Blue"));
			intColor = Color.rgb(red, green, blue);
		}
		return intColor;
	}
	
	@SuppressWarnings("rawtypes")
	public static String getTitleFontName(Map config) {
		return (String) config.get(CONFIG_KEY_PARAM_FONT_NAME_FOR_TITLE);
	}
	
	/**
	 * The size must be stored as a Long; an Integer or other number throws ClassCastException. An
	 * absent key gives null.
	 */
	@SuppressWarnings("rawtypes")
	public static Long getTitleFontSize(Map config) {
		return (Long) config.get(CONFIG_KEY_PARAM_FONT_SIZE_FOR_TITLE);
	}
	
	/**
	 * Same parsing and black default as getTitleColor, but it reads the BodyFontColor entry.
	 */
	@SuppressWarnings("rawtypes")
	public static int getBodyColor(Map config) {
		int intColor;
		HashMap colorDictionary = (HashMap) config.get(CONFIG_KEY_PARAM_FONT_COLOR_FOR_BODY);
		if (colorDictionary == null) {
			intColor = Color.rgb(0, 0, 0);
		} else {
			int red = Integer.parseInt((String) colorDictionary.get("Red"));
			int green = Integer.parseInt((String) colorDictionary.get("Green"));
			int blue = Integer.parseInt((String) colorDictionary.get("Blue"));
			intColor = Color.rgb(red, green, blue);
		}
		return intColor;
	}
	
	@SuppressWarnings("rawtypes")
	public static String getBodyFontName(Map config) {
		return (String) config.get(CONFIG_KEY_PARAM_FONT_NAME_FOR_BODY);
	}
	
	/**
	 * Like getTitleFontSize, this needs a Long and returns null when the key is absent.
	 */
	@SuppressWarnings("rawtypes")
	public static Long getBodyFontSize(Map config) {
		return (Long) config.get(CONFIG_KEY_PARAM_FONT_SIZE_FOR_BODY);
	}
}
