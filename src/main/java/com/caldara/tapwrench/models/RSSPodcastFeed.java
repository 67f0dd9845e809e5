/*
 * Holds the settings for one podcast feed, taken from a string-keyed configuration map. These
 * settings are a title, two URLs and a set of strings that name response fields, each copied from
 * a fixed map key. The map constructor fills the fields once, and the getters and setters then
 * read and change them apart from the map, which is kept as given. The object also travels between
 * Android components as a Parcel: writeToParcel puts the whole map in a Bundle followed by the
 * strings in a fixed order, and the Parcel constructor reads them back in that same order.
 */
package com.caldara.tapwrench.models;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

public class RSSPodcastFeed extends Model {

    /**
     * The map given to the constructor, kept as the same reference; the string setters never write
     * back into it, so after a setter the map entry and the field can differ.
     */
    HashMap config;
    String feedURL;
    String baseURL;
    String title;

    /*
            RSS Response Parameters
     */

    String paramForResponseData;
    /**
     * No config key fills this field or paramForFeed; they change only through their setters.
     */
    String paramForResponseStatus;
    String paramForFeed;
    String paramForPodcast;
    String paramForPodcastId;

    String paramForPodcastTitle;
    String paramForPodcastAuthor;
    String paramForPodcastDate;
    String paramForPodcastURL;
    String paramForPodcastDuration;
    String paramForPodcastDescription;

    /*
        Default Model Constructor
     */
    public RSSPodcastFeed() {
    }

    /**
     * Copies each setting from the map by a fixed key, e.g. feedURL from "FeedURL" and
     * paramForPodcastTitle from "PodcastTitleJSONParam". A missing key leaves the field null, a
     * value that is not a String makes the cast throw ClassCastException, and a null map throws
     * NullPointerException at the first get.
     */
    public RSSPodcastFeed(HashMap<String, Object> config) {
        this();
        this.config = config;
        this.title = (String) this.config.get("Title");

        this.feedURL = (String) this.config.get("FeedURL");
        this.baseURL = (String) this.config.get("FeedBaseURL");

        this.paramForPodcastId = (String) this.config.get("PodcastIdJSONParam");
        this.paramForResponseData = (String) this.config.get("ResponseDataJSONParam");
        this.paramForPodcast = (String) this.config.get("PodcastFeedJSONParam");
        this.paramForPodcastTitle = (String) this.config.get("PodcastTitleJSONParam");
        this.paramForPodcastAuthor = (String) this.config.get("PodcastAuthorJSONParam");
        this.paramForPodcastDate = (String) this.config.get("PodcastDateJSONParam");
        this.paramForPodcastURL = (String) this.config.get("PodcastURLJSONParam");
        this.paramForPodcastDuration = (String) this.config.get("PodcastDurationJSONParam");
        this.paramForPodcastDescription = (String) this.config.get("PodcastDescriptionJSONParam");

    }

    /**
     * Parcelable requires this static CREATOR so Android can rebuild single instances and arrays
     * of them from a Parcel.
     */
    public static Creator<RSSPodcastFeed> CREATOR = new Creator<RSSPodcastFeed>() {
        @Override
        public RSSPodcastFeed createFromParcel(Parcel in) {
            return new RSSPodcastFeed(in);
        }

        @Override
        public RSSPodcastFeed[] newArray(int size) {
            return new RSSPodcastFeed[size];
        }
    };

    /**
     * Reads in exactly the order writeToParcel writes: the Bundle first, then twelve strings from
     * title to paramForPodcastDescription. Adding, removing or reordering a field on one side
     * without the other shifts every later read onto the wrong value.
     */
    public RSSPodcastFeed(Parcel in) {
        this();

        Bundle b = in.readBundle();
        this.config = (HashMap) b.getSerializable("config");

        this.title = in.readString();
        this.feedURL = in.readString();
        this.baseURL = in.readString();
        this.paramForPodcastId = in.readString();
        this.paramForResponseData = in.readString();
        this.paramForPodcast = in.readString();
        this.paramForPodcastTitle = in.readString();
        this.paramForPodcastAuthor = in.readString();
        this.paramForPodcastDate = in.readString();
        this.paramForPodcastURL = in.readString();
        this.paramForPodcastDuration = in.readString();
        this.paramForPodcastDescription = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        Bundle b = new Bundle();
        // Every value held in the map must be Serializable, or writing the Bundle into the Parcel
        // throws.
        b.putSerializable("config", this.config);
        dest.writeBundle(b);

        dest.writeString(this.title);
        dest.writeString(this.feedURL);
        dest.writeString(this.baseURL);
        dest.writeString(this.paramForPodcastId);
        dest.writeString(this.paramForResponseData);
        dest.writeString(this.paramForPodcast);
        dest.writeString(this.paramForPodcastTitle);
        dest.writeString(this.paramForPodcastAuthor);
        dest.writeString(this.paramForPodcastDate);
        dest.writeString(this.paramForPodcastURL);
        dest.writeString(this.paramForPodcastDuration);
        dest.writeString(this.paramForPodcastDescription);

    }

    /**
     * Adds no fields of its own; the text is the class-name prefix followed by Model.toString.
     */
    @Override
    public String toString() {
        return "RSSPodcastFeed{" +
                "} " + super.toString();
    }

    /**
     * Returns the live map, not a copy, so changes made through it are seen by this object.
     */
    public HashMap getConfig() {
        return config;
    }

    public void setConfig(HashMap config) {
        this.config = config;
    }

    public String getFeedURL() {
        return feedURL;
    }

    public void setFeedURL(String feedURL) {
        this.feedURL = feedURL;
    }

    public String getBaseURL() {
        return baseURL;
    }

    public void setBaseURL(String baseURL) {
        this.baseURL = baseURL;
    }


    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getParamForResponseData() {
        return paramForResponseData;
    }

    public void setParamForResponseData(String paramForResponseData) {
        this.paramForResponseData = paramForResponseData;
    }

    public String getParamForResponseStatus() {
        return paramForResponseStatus;
    }

    public void setParamForResponseStatus(String paramForResponseStatus) {
        this.paramForResponseStatus = paramForResponseStatus;
    }

    public String getParamForFeed() {
        return paramForFeed;
    }

    public void setParamForFeed(String paramForFeed) {
        this.paramForFeed = paramForFeed;
    }

    public String getParamForPodcast() {
        return paramForPodcast;
    }

    public void setParamForPodcast(String paramForPodcast) {
        this.paramForPodcast = paramForPodcast;
    }

    public String getParamForPodcastId() {
        return paramForPodcastId;
    }

    public void setParamForPodcastId(String paramForPodcastId) {
        this.paramForPodcastId = paramForPodcastId;
    }

    public String getParamForPodcastTitle() {
        return paramForPodcastTitle;
    }

    public void setParamForPodcastTitle(String paramForPodcastTitle) {
        this.paramForPodcastTitle = paramForPodcastTitle;
    }

    public String getParamForPodcastURL() {
        return paramForPodcastURL;
    }

    public void setParamForPodcastURL(String paramForPodcastURL) {
        this.paramForPodcastURL = paramForPodcastURL;
    }

    public String getParamForPodcastAuthor() {
        return paramForPodcastAuthor;
    }

    public void setParamForPodcastAuthor(String paramForPodcastAuthor) {
        this.paramForPodcastAuthor = paramForPodcastAuthor;
    }

    public String getParamForPodcastDate() {
        return paramForPodcastDate;
    }

    public void setParamForPodcastDate(String paramForPodcastDate) {
        this.paramForPodcastDate = paramForPodcastDate;
    }

    public String getParamForPodcastDuration() {
        return paramForPodcastDuration;
    }

    public void setParamForPodcastDuration(String paramForPodcastDuration) {
        this.paramForPodcastDuration = paramForPodcastDuration;
    }

    public String getParamForPodcastDescription() {
        return paramForPodcastDescription;
    }

    public void setParamForPodcastDescription(String paramForPodcastDescription) {
        this.paramForPodcastDescription = paramForPodcastDescription;
    }

}
