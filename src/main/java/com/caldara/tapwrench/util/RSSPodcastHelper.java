/*
 * Names the keys of a podcast module's configuration map and reads the title and body display
 * settings out of such a map. Each getter takes the raw Map, looks up one key and casts its value,
 * so the map must already hold a HashMap, String or Long under the matching key.
 */
package com.caldara.tapwrench.util;

import android.graphics.Color;

import java.util.HashMap;
import java.util.Map;

public class RSSPodcastHelper {
    // Podcast Module Configuration Keys
    // Core
    public static final String PODCAST_CONFIG_KEY_TITLE = "Title";
    public static final String PODCAST_CONFIG_KEY_NEEDS_CONVERTING_TO_JSON = "NeedsConvertingToJSON";

    // Display Configuration
    public static final String CONFIG_KEY_PARAM_FONT_COLOR_FOR_TITLE = "TitleFontColor";
    public static final String CONFIG_KEY_PARAM_FONT_NAME_FOR_TITLE = "TitleFontName";
    public static final String CONFIG_KEY_PARAM_FONT_SIZE_FOR_TITLE = "TitleFontSize";
    public static final String CONFIG_KEY_PARAM_FONT_COLOR_FOR_BODY = "BodyFontColor";
    public static final String CONFIG_KEY_PARAM_FONT_NAME_FOR_BODY = "BodyFontName";
    public static final String CONFIG_KEY_PARAM_FONT_SIZE_FOR_BODY = "BodyFontSize";

    // What URL is requested
    public static final String PODCAST_CONFIG_KEY_FEED_URL = "FeedURL";
    public static final String PODCAST_CONFIG_KEY_BASE_URL = "FeedBaseURL";

    // Caching
    public static final String PODCAST_CONFIG_KEY_REFRESH_CACHE_UNITS = "RefreshCacheUnits";
    public static final String PODCAST_CONFIG_KEY_REFRESH_CACHE_UNIT_MULTIPLIER = "RefreshCacheUnitMultiplier";

    // Response Handling
    public static final String PODCAST_CONFIG_KEY_PARAM_RESPONSE_DATA = "ResponseDataJSONParam";
    public static final String PODCAST_CONFIG_KEY_PARAM_RESPONSE_STATUS = "ResponseStatusJSONParam";
    public static final String PODCAST_CONFIG_KEY_PARAM_PODCAST_FEED_ITEM = "PodcastFeedJSONParam";

    // Podcast Information
    public static final String PODCAST_CONFIG_KEY_PARAM_PODCAST_TITLE = "PodcastTitleJSONParam";
    public static final String PODCAST_CONFIG_KEY_PARAM_PODCAST_DATE = "PodcastDateJSONParam";
    public static final String PODCAST_CONFIG_KEY_PARAM_PODCAST_MEDIA_BUNDLE = "PodcastMediaJSON";

    public static final String PODCAST_CONFIG_KEY_PARAM_PODCAST_URL = "PodcastURLJSONParam";
    public static final String PODCAST_CONFIG_KEY_PARAM_PODCAST_AUTHOR = "PodcastAuthorJSONParam";
    public static final String PODCAST_CONFIG_KEY_PARAM_PODCAST_DESCRIPTION = "PodcastDescriptionJSONParam";
    public static final String PODCAST_CONFIG_KEY_PARAM_PODCAST_DURATION = "PodcastDurationJSONParam";
    public static final String PODCAST_CONFIG_KEY_PARAM_PODCAST_ID = "PodcastIdJSONParam";

    // Podcast Information
    public static final String PODCAST_CONFIG_KEY_FEED_URL_BUNDLE = "FeedURL";
    public static final String PODCAST_CONFIG_KEY_PARAM_BUNDLE_HAS_CHILD = "HasChild";
    public static final String PODCAST_CONFIG_KEY_PARAM_BUNDLE_CHILD = "Child";
    public static final String PODCAST_CONFIG_KEY_PARAM_BUNDLE_CHILD_NAME = "ChildParam";


    // Helper Methods
    public static int getTitleColor(Map config) {
        // The color entry is itself a map whose "Red", "Green" and "Blue" values are decimal
        // strings; a missing color entry falls back to black.
        HashMap colorMap = (HashMap)config.get(CONFIG_KEY_PARAM_FONT_COLOR_FOR_TITLE);
        int color;
        if(colorMap == null) {
            color = Color.rgb(0, 0, 0);
        }
        else {
            // Each channel goes through Integer.parseInt, so a missing or non-numeric channel
            // throws NumberFormatException rather than falling back to black.
            int red = Integer.parseInt((String)colorMap.get("Red"));
            int green = Integer.parseInt((String)colorMap.get("Green"));
            int blue = Integer.parseInt((String)colorMap.get("Blue"));
            // Color.rgb packs the channels with full alpha; for example "255", "128" and "0" give
            // 0xFFFF8000.
            color = Color.rgb(red, green, blue);
        }
        return color;
    }

    public static String getTitleFontName(Map config) {
        // Returns null when the key is absent; a value that is not a String throws
        // ClassCastException.
        return (String)config.get(CONFIG_KEY_PARAM_FONT_NAME_FOR_TITLE);
    }

    public static Long getTitleFontSize(Map config) {
        // The size must be stored as a Long object; an Integer or String value throws
        // ClassCastException, and an absent key returns null.
        return (Long)config.get(CONFIG_KEY_PARAM_FONT_SIZE_FOR_TITLE);
    }

    public static int getBodyColor(Map config) {
        // Same parsing as getTitleColor, but under the body color key; no entry gives black.
        HashMap colorMap = (HashMap)config.get(CONFIG_KEY_PARAM_FONT_COLOR_FOR_BODY);
        int color;
        if(colorMap == null) {
            color = Color.rgb(0, 0, 0);
        }
        else {
            int red = Integer.parseInt((String)colorMap.get("Red"));
            int green = Integer.parseInt((String)colorMap.get("Green"));
            int blue = Integer.parseInt((String)colorMap.get("Blue"));
            color = Color.rgb(red, green, blue);
        }
        return color;
    }

    public static String getBodyFontName(Map config) {
        // Null when the body font name is not configured.
        return (String)config.get(CONFIG_KEY_PARAM_FONT_NAME_FOR_BODY);
    }

    public static Long getBodyFontSize(Map config) {
        // As with getTitleFontSize, the value must be a Long or absent.
        return (Long)config.get(CONFIG_KEY_PARAM_FONT_SIZE_FOR_BODY);
    }
}
