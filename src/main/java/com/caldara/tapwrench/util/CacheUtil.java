package com.caldara.tapwrench.util;

import android.graphics.drawable.Drawable;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide caches. FetchImageTask fills imageCache from its background threads, so the map is
 * synchronized; it is HashMap-based because a failed download is stored as a null value.
 */
public class CacheUtil {

    /**
     * Thumbnail drawables keyed by their full asset URL.
     */
    public static Map<String, Drawable> imageCache = Collections.synchronizedMap(new HashMap<String, Drawable>());
}
