/*
 * Holds one beacon action as a Realm object built from a JSON dictionary. The JSON constructor
 * reads each key separately, so a missing or mistyped key leaves that field at its declared
 * default (0, false or null) and the rest still load. Empty strings are stored as null through
 * sanitize. The class makes no Realm calls itself; its instances are stored through a beacon's
 * action list.
 */
package com.caldara.tapwrench.models.cached;

import io.realm.RealmObject;

import org.json.JSONException;
import org.json.JSONObject;

public class CachedBeaconActions extends RealmObject {

    public static final int PPTYPE_CUSTOM_CONTENT = 1;
    public static final int PPTYPE_EVENTS_CALENDAR = 6;
    public static final int PPTYPE_EXHIBITS = 51;

    public static final String TYPE_MESSAGE = "MessageOnly";
    public static final String TYPE_URL = "URL";
    public static final String TYPE_APPVIEW = "AppView";

    private String typeString, message, URL;
    private int type = 0, delayedSeconds = 0;
    private boolean isLimited = false, isDelayed = false;
    private long limitedSeconds = 0, pagePartId = 0, pagePartType = 0, subCollectionId = 0, detailViewId = 0;
    /**
     * The JSON constructor does not read this field, so it stays 0 unless set through its setter.
     */
    private double timeIntervalSinceLastAccess = 0;

    public CachedBeaconActions() {
    }

    /**
     * Every key is read on its own; for example, JSON with only "Type" and "Message" yields a type
     * and message, with all flags false and all ids 0.
     */
    public CachedBeaconActions(JSONObject jsonObject) {
        this();

        try {
            type = jsonObject.getInt("Type");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            typeString = sanitize(jsonObject.getString("TypeString"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            message = sanitize(jsonObject.getString("Message"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            URL = sanitize(jsonObject.getString("URL"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            pagePartId = jsonObject.getLong("PagePartId");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            pagePartType = jsonObject.getLong("PagePartType");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // The JSON key names differ from the field names: "ExhibitCollectionId" goes to
            // subCollectionId.
            subCollectionId = jsonObject.getLong("ExhibitCollectionId");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // "LocatorMapLocationId" goes to detailViewId.
            detailViewId = jsonObject.getLong("LocatorMapLocationId");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // isLimited and limitedSeconds are read independently, so a limit time is stored even
            // when the flag is false.
            isLimited = jsonObject.getBoolean("IsLimited");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            limitedSeconds = jsonObject.getLong("LimitedSeconds");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            isDelayed = jsonObject.getBoolean("IsDelayed");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // getInt truncates a fractional number, so 2.7 becomes 2 seconds.
            delayedSeconds = jsonObject.getInt("DelayedSeconds");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same rule as CachedBeacon.sanitize: null or "" becomes null, and anything else is returned
     * as is.
     */
    public static String sanitize(String string) {
        if (string == null || string.length() == 0)
            return null;
        else
            return string;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTypeString() {
        return typeString;
    }

    public void setTypeString(String typeString) {
        this.typeString = typeString;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isLimited() {
        return isLimited;
    }

    /**
     * The stored Realm field is named isLimited, so query strings must use that name rather than
     * the accessor names.
     */
    public void setIsLimited(boolean isLimited) {
        this.isLimited = isLimited;
    }

    public long getLimitedSeconds() {
        return limitedSeconds;
    }

    public void setLimitedSeconds(long limitedSeconds) {
        this.limitedSeconds = limitedSeconds;
    }

    public boolean isDelayed() {
        return isDelayed;
    }

    public void setIsDelayed(boolean isDelayed) {
        this.isDelayed = isDelayed;
    }

    public int getDelayedSeconds() {
        return delayedSeconds;
    }

    public void setDelayedSeconds(int delayedSeconds) {
        this.delayedSeconds = delayedSeconds;
    }

    public String getURL() {
        return URL;
    }

    public void setURL(String URL) {
        this.URL = URL;
    }

    public long getPagePartId() {
        return pagePartId;
    }

    public void setPagePartId(long pagePartId) {
        this.pagePartId = pagePartId;
    }

    public long getPagePartType() {
        return pagePartType;
    }

    public void setPagePartType(long pagePartType) {
        this.pagePartType = pagePartType;
    }

    public long getSubCollectionId() {
        return subCollectionId;
    }

    public void setSubCollectionId(long subCollectionId) {
        this.subCollectionId = subCollectionId;
    }

    public long getDetailViewId() {
        return detailViewId;
    }

    public void setDetailViewId(long detailViewId) {
        this.detailViewId = detailViewId;
    }

    public double getTimeIntervalSinceLastAccess() {
        return timeIntervalSinceLastAccess;
    }

    public void setTimeIntervalSinceLastAccess(double timeIntervalSinceLastAccess) {
        this.timeIntervalSinceLastAccess = timeIntervalSinceLastAccess;
    }
}
