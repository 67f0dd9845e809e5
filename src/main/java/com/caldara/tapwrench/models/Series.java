/*
 * Models a series of episodes built from a JSON object, with its child Episode list built from the
 * nested "Episodes" array, and sent between Android components as a Parcel. The JSON constructor
 * reads keys in order and stops at the first missing or mistyped required key, keeping whatever it
 * had already set. writeToParcel and the Parcel constructor must keep the same field order, with
 * dates carried as epoch milliseconds.
 */
package com.caldara.tapwrench.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Series extends Model {

    public String name;
    public Long channelId;
    public String detail;
    public String episodeDateRange;
    public Date dateCreated;
    private String imageFileKey;

    /*
        Child arrays
     */

    public List<Episode> episodes = new ArrayList<>();

    /*
        Default Model Constructor
     */
    public Series() {
    }

    /**
     * Keys are read in order, and a JSONException from any outer read ends the parse there. For
     * example, a missing "Image" leaves imageFileKey null and skips both the datestamp and the
     * episode steps, while the earlier fields stay filled.
     */
    public Series(JSONObject jsonData) {
        this();
        try {
            this.id = jsonData.getLong("MediaArchiveCategoryId");
            this.setChannelId(jsonData.getLong("MediaArchiveId"));
            this.name = sanitize(jsonData.getString("Name"));
            this.detail = sanitize(jsonData.getString("Description"));
            this.episodeDateRange = sanitize(jsonData.getString("EpisodesDateRange"));
            this.dateCreated = convertStringToDate(jsonData.getString("DateCreated"), DateFormatType.DATE_TIME_SITEWRENCH);
            this.imageFileKey = sanitize(jsonData.getString("Image"));

            // A missing "EpisodesDateEnd" is caught here alone, so it does not stop the episode
            // parse; the null check below then falls back to the current time, as it also does
            // when the conversion yields null.
            try {
                this.datestamp = convertStringToDate(jsonData.getString("EpisodesDateEnd"), "MM/dd/yyyy");
            } catch (JSONException dse) {
                dse.getLocalizedMessage();
            }
            if (this.datestamp == null) {
                this.datestamp = new Date();
            }

            // Each array element becomes an Episode in array order; an element that is not an
            // object throws and stops the loop, keeping the episodes already added.
            JSONArray e = jsonData.getJSONArray("Episodes");
            for (int i = 0; i < e.length(); i++) {
                this.episodes.add(new Episode(e.getJSONObject(i)));
            }

        } catch (JSONException jse) {
        }
    }

    /**
     * Order must match writeToParcel. Dates travel as epoch milliseconds, -1 for a null date.
     */
    public Series(Parcel in) {
        this();
        this.id = in.readLong();
        this.setChannelId(in.readLong());
        this.name = in.readString();
        this.detail = in.readString();
        this.episodeDateRange = in.readString();
        long date = in.readLong();
        this.dateCreated = (date == -1 ? null : new Date(date));
        date = in.readLong();
        this.datestamp = (date == -1 ? null : new Date(date));
        this.imageFileKey = in.readString();

        // readTypedList fills the existing episodes list through Episode.CREATOR and pairs with
        // the writeTypedList call that ends writeToParcel.
        in.readTypedList(this.episodes, Episode.CREATOR);
    }

    public static Creator<Series> CREATOR = new Creator<Series>() {
        @Override
        public Series createFromParcel(Parcel in) {
            return new Series(in);
        }

        @Override
        public Series[] newArray(int size) {
            return new Series[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        // getChannelId returns a Long that is unboxed here, so channelId must be set before
        // writing.
        dest.writeLong(this.getChannelId());
        dest.writeString(this.name);
        dest.writeString(this.detail);
        dest.writeString(this.episodeDateRange);
        dest.writeLong(this.dateCreated == null ? -1 : this.dateCreated.getTime());
        dest.writeLong(this.datestamp == null ? -1 : this.datestamp.getTime());
        dest.writeString(this.imageFileKey);

        dest.writeTypedList(this.episodes);
    }

    //
    //      Getters and Setters
    //

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setChannelId(Long channelId) {
        this.channelId = channelId;
    }

    public Long getChannelId() {
        return channelId;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getEpisodeDateRange() {
        return episodeDateRange;
    }

    public void setEpisodeDateRange(String episodeDateRange) {
        this.episodeDateRange = episodeDateRange;
    }

    public Date getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(Date dateCreated) {
        this.dateCreated = dateCreated;
    }

    public String getImageFileKey() {
        return imageFileKey;
    }

    public void setImageFileKey(String imageFileKey) {
        this.imageFileKey = imageFileKey;
    }

    /**
     * Returns the live list, so callers that add or remove episodes change this series.
     */
    public List<Episode> getEpisodes() {
        return episodes;
    }

    @Override
    public String toString() {
        return "Series{" +
                "name='" + name + '\'' +
                ", detail='" + detail + '\'' +
                ", episodeDateRange='" + episodeDateRange + '\'' +
                ", dateCreated=" + dateCreated +
                ", imageFileKey='" + imageFileKey + '\'' +
                ", episodes=" + episodes +
                '}' +
                " " + super.toString();
    }
}
