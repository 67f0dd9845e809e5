package com.caldara.tapwrench.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One element of a banner rotator: a title, a site-relative image path and a link.
 */
public class BannerRotator extends Model {

    private String title;
    private String image;
    private String link;

    /**
     * Keys are read in order; the first missing key ends parsing and leaves the later fields
     * empty.
     */
    public BannerRotator(JSONObject json) {
        super();
        try {
            id = json.getLong("ElementId");
            title = json.getString("Title");
            image = json.getString("Image");
            link = json.getString("Link");
        } catch (JSONException e) {
        }
    }

    /**
     * Read order must match writeToParcel: id, title, image, link.
     */
    public BannerRotator(Parcel p) {
        super();
        id = p.readLong();
        title = p.readString();
        image = p.readString();
        link = p.readString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeLong(id);
        parcel.writeString(title);
        parcel.writeString(image);
        parcel.writeString(link);
    }

    public static Parcelable.Creator<BannerRotator> CREATOR = new Parcelable.Creator<BannerRotator>() {
        public BannerRotator createFromParcel(Parcel p) {
            return new BannerRotator(p);
        }

        public BannerRotator[] newArray(int size) {
            return new BannerRotator[size];
        }
    };

    public String getTitle() {
        return title == null ? "" : title;
    }

    /**
     * A path such as "/assets/100/12_banner.png", appended as is to the site URL.
     */
    public String getImage() {
        return image == null ? "" : image;
    }

    /**
     * No link gives the literal "", which the list tests by reference (link != "") before opening
     * the page; an empty string from the JSON would fail that test.
     */
    public String getLink() {
        return (link == null || link.length() == 0) ? "" : link;
    }

    @Override
    public String toString() {
        return "BannerRotator{" +
                "title='" + title + '\'' +
                ", image='" + image + '\'' +
                ", link='" + link + '\'' +
                "} " + super.toString();
    }
}
