/*
 * Holds a heading and body text for a page part, read from a JSON object ("PagePartId",
 * "HeaderText", "Content") or from a Parcel. A null JSON object leaves every field at its default.
 * A JSONException stops parsing at the missing key and leaves the later fields unset.
 * writeToParcel writes id, title and body, and the Parcel constructor reads them back in that same
 * order.
 */
package com.caldara.tapwrench.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model abstraction for custom content (e.g., custom headings + body text)
 *
 */
public class CustomContent extends Model {

    private String title;
    private String body;

    public CustomContent() {
        super();
    }

    /**
     * Sanitizes both strings before storing them; if "HeaderText" is missing, the body is never
     * read.
     */
    public CustomContent(JSONObject contentJSON) {
        if (contentJSON != null) {
            try {
                id = contentJSON.getLong("PagePartId");
                setTitle(sanitize(contentJSON.getString("HeaderText")));
                setBody(sanitize(contentJSON.getString("Content")));
            } catch (JSONException e) {
                // Do nothing
            }
        }
    }

    /**
     * The reads must stay in the order writeToParcel uses: id, then title, then body.
     */
    public CustomContent(Parcel parcel) {
        id = parcel.readLong();
        setTitle(parcel.readString());
        setBody(parcel.readString());
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeLong(id);
        parcel.writeString(getTitle());
        parcel.writeString(body);
    }

    public static Parcelable.Creator<CustomContent> CREATOR = new Parcelable.Creator<CustomContent>() {
        public CustomContent createFromParcel(Parcel in) {
            return new CustomContent(in);
        }

        public CustomContent[] newArray(int size) {
            return new CustomContent[size];
        }
    };

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    @Override
    public String toString() {
        return "CustomContent {" +
                "title='" + title + '\'' +
                ", body='" + body + '\'' +
                "} " + super.toString();
    }
}
