/*
 * Models a channel built from one of two JSON shapes or from a Parcel, holding its series and
 * standalone episodes. The JSONArray form reads the channel fields from the first element's
 * "Channel" object and turns every element into a Series, summing their episode counts. The
 * JSONObject form reads nested "Series" and "StandaloneEpisodes" arrays and takes the episode
 * count as reported. A JSONException at any field ends parsing and leaves the later fields at
 * their defaults. The channel's image key falls back to its first series when it has none of its
 * own.
 */
package com.caldara.tapwrench.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstraction of channels and their properties and collects component series and episodes together.
 *
 */
public class Channel extends Model {

    /**
     * Public fields that also have getters and setters; they hold sanitized JSON strings or
     * strings read back from a Parcel.
     */
    public String name, subtitle, detail;
    /**
     * Private so that reads go through getImageFileKey, which applies the first-series fallback
     * when this is null.
     */
    private String imageFileKey;
    public List<Series> series = new ArrayList<Series>();
    public List<Episode> standaloneEpisodes = new ArrayList<Episode>();
    /**
     * Null until a JSON constructor assigns it; the Parcel constructor does not read it, and
     * writeToParcel does not write it.
     */
    public Integer totalEpisodes;

    public Channel() {
        super();
    }

    /**
     * Channel abstraction based on JSONArray; each element holds one series of the channel.
     *
     * @param channelJSONArray
     */
    public Channel(JSONArray channelJSONArray) {
        this();
        try {
            // Only element 0 supplies the channel-level fields, and every element, element 0
            // included, also becomes one Series below.
            JSONObject channelJSON = channelJSONArray.getJSONObject(0).getJSONObject("Channel");
            id = channelJSON.getLong("MediaArchiveId");
            setName(sanitize(channelJSON.getString("Name")));
            setSubtitle(sanitize(channelJSON.getString("Subtitle")));
            setDetail(sanitize(channelJSON.getString("Description")));
            setImageFileKey(sanitize(channelJSON.getString("ImageFileKey")));
            // Set to 0 before the loop because += on a null Integer would throw a
            // NullPointerException when unboxing.
            totalEpisodes = 0;
            for (int idx = 0; idx < channelJSONArray.length(); idx++) {
                Series actualSeries = new Series(channelJSONArray.getJSONObject(idx));
                // For example, elements whose series hold 4 and 6 episodes give totalEpisodes =
                // 10.
                totalEpisodes += actualSeries.getEpisodes().size();
                series.add(actualSeries);
            }
        } catch (JSONException exception) {
            // Do nothing
        }
    }

    /**
     * Channel abstraction based on JSONObject.
     */
    public Channel(JSONObject channelJSON) {
        this();
        try {
            id = channelJSON.getLong("MediaArchiveId");
            setName(sanitize(channelJSON.getString("Name")));
            setSubtitle(sanitize(channelJSON.getString("Subtitle")));
            setDetail(sanitize(channelJSON.getString("Description")));
            setImageFileKey(sanitize(channelJSON.getString("ImageFileKey")));
            // Taken from the "Episodes" value as given; it is not counted from the arrays parsed
            // below.
            totalEpisodes = channelJSON.getInt("Episodes");
            JSONArray seriesJSONArray = channelJSON.getJSONArray("Series");
            for (int idx = 0; idx < seriesJSONArray.length(); idx++) {
                series.add(new Series(seriesJSONArray.getJSONObject(idx)));
            }
            // Standalone episodes come only from this JSON form; the JSONArray constructor leaves
            // the list empty.
            JSONArray standaloneEpisodesJSONArray = channelJSON.getJSONArray("StandaloneEpisodes");
            for (int idx = 0; idx < standaloneEpisodesJSONArray.length(); idx++) {
                standaloneEpisodes.add(new Episode(standaloneEpisodesJSONArray.getJSONObject(idx)));
            }

        } catch (JSONException exception) {
            // Do nothing
        }
    }

    public Channel(Parcel deserializedChannel) {
        this();
        id = deserializedChannel.readLong();
        setName(deserializedChannel.readString());
        setSubtitle(deserializedChannel.readString());
        setDetail(deserializedChannel.readString());
        setImageFileKey(deserializedChannel.readString());
        // readTypedList fills the lists that this() already created, and the read order must match
        // writeToParcel exactly.
        deserializedChannel.readTypedList(series, Series.CREATOR);
        deserializedChannel.readTypedList(standaloneEpisodes, Episode.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel serializedChannel, int flags) {
        serializedChannel.writeLong(id);
        serializedChannel.writeString(getName());
        serializedChannel.writeString(getSubtitle());
        serializedChannel.writeString(getDetail());
        // Writes the raw field, not the getter, so a null key stays null after a round trip and
        // the first-series fallback still applies on the other side.
        serializedChannel.writeString(imageFileKey);
        serializedChannel.writeTypedList(series);
        serializedChannel.writeTypedList(standaloneEpisodes);
    }

    public static Parcelable.Creator<Channel> CREATOR = new Parcelable.Creator<Channel>() {
        public Channel createFromParcel(Parcel in) {
            return new Channel(in);
        }

        public Channel[] newArray(int size) {
            return new Channel[size];
        }
    };

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    /**
     * Example: with no own key and a first series whose key is "abc", this returns "abc"; with no
     * key and no series, it returns null.
     */
    public String getImageFileKey() {
        String ifk = null;
        if (imageFileKey != null) {
            ifk = imageFileKey;
        } else if (series.size() > 0) {
            ifk = series.get(0).getImageFileKey();
        }
        return ifk;
    }

    public void setImageFileKey(String imageFileKey) {
        this.imageFileKey = imageFileKey;
    }

    public List<Series> getSeries() {
        return series;
    }

    @Override
    public String toString() {
        return "Channel{" +
                "name='" + name + '\'' +
                ", subtitle='" + subtitle + '\'' +
                ", detail='" + detail + '\'' +
                ", imageFileKey='" + imageFileKey + '\'' +
                ", series=" + series +
                "} " + super.toString();
    }
}
