package com.caldara.tapwrench.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One item of a news module's "Current" list. The list and the article screen format the short
 * description, body and date without null checks, so those three are never null here.
 */
public class NewsArticle extends Model {

    private String subject = "";
    private String shortDescription = "";
    private String body = "";
    private Date datePublished;

    /**
     * Keys are read in order; the first missing key ends parsing and leaves the later fields at
     * their defaults. A missing or unparsable DatePublished gives the epoch, so the article still
     * lists and parcels.
     */
    public NewsArticle(JSONObject json) {
        super();
        try {
            id = json.getLong("NewsArticleId");
            subject = json.getString("Subject");
            shortDescription = json.getString("ShortDescription");
            body = json.getString("Body");
            datePublished = convertStringToDate(json.getString("DatePublished"), DateFormatType.DATE_TIME_SITEWRENCH);
        } catch (JSONException e) {
        }
        if (datePublished == null) {
            datePublished = new Date(0);
        }
    }

    /**
     * Read order must match writeToParcel. datePublished travels as epoch milliseconds.
     */
    public NewsArticle(Parcel p) {
        super();
        id = p.readLong();
        subject = p.readString();
        shortDescription = p.readString();
        body = p.readString();
        datePublished = new Date(p.readLong());
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeLong(id);
        parcel.writeString(subject);
        parcel.writeString(shortDescription);
        parcel.writeString(body);
        parcel.writeLong(datePublished.getTime());
    }

    public static Parcelable.Creator<NewsArticle> CREATOR = new Parcelable.Creator<NewsArticle>() {
        public NewsArticle createFromParcel(Parcel p) {
            return new NewsArticle(p);
        }

        public NewsArticle[] newArray(int size) {
            return new NewsArticle[size];
        }
    };

    public String getSubject() {
        return subject;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public String getBody() {
        return body;
    }

    public Date getDatePublished() {
        return datePublished;
    }

    @Override
    public String toString() {
        return "NewsArticle{" +
                "subject='" + subject + '\'' +
                ", datePublished=" + datePublished +
                "} " + super.toString();
    }
}
