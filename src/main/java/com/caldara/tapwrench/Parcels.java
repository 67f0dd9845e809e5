/*
 * Keys for passing values between screens in Intent extras and Bundles. Callers use a constant's
 * toString(), which is its name, as the key, as the photo booth screens do with PHOTO_BOOTH_FRAME
 * and PHOTO_BOOTH_IMAGE_PATH, so renaming a constant changes the key on both sides.
 */
package com.caldara.tapwrench;

public enum Parcels {
    APP_MODULE,
    BLOG_ITEM,
    CONFIG,
    EVENT,
    EVENT_USE_MASTER_CSS,
    EVENT_NOTE,
    EVENT_NOTE_CONTENT,
    EVENT_SERIES,
    EXHIBIT_ITEM_COLLECTIONS,
    EXHIBIT_ITEM_COLLECTION,
    EXHIBIT_ITEM,
    EXHIBIT_ITEM_INDEX,
    FOCUSED_MAP_LOCATION_INDEX,
    GEOFENCE,
    MAP_LOCATION_NAMES,
    MAP_LOCATION,
    NEWS_ARTICLE,
    NEWS_RSS_ARTICLE,
    PHOTO,
    PHOTO_BOOTH_FRAME,
    PHOTO_BOOTH_IMAGE_PATH,
    PHOTO_FRAME,
    PHOTO_GALLERY,
    SELECTED_EVENT_CATEGORY,
    SELECTED_EVENT_DATE,
    SELECTED_MEDIA_CHANNEL,
    SELECTED_MEDIA_EPISODE,
    SELECTED_MEDIA_SERIES,
    SELECTED_PROMOTION,
    SELECTED_STORE,
    STORE_DIRECTORY,
    URL
}
