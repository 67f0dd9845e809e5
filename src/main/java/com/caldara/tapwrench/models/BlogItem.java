/*
 * Blog post model filled from a JSON entry or a Parcel, with a getter and setter for each field.
 * The JSON constructor leaves a non-null publish date, which writeToParcel relies on because it
 * stores the date as epoch milliseconds, and the Parcel constructor turns that long back into a
 * Date. Helpers derive an image filename from the details image key and a post URL from a host
 * root and the slug.
 */
package com.caldara.tapwrench.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class BlogItem extends Model {

    private String title;
    private String text;
    private String displayDate;
    private Date datePublished;
    private String detailsImageFileKey;
    private String slug;

    public BlogItem(JSONObject json) {
        super();
        // Keys are read in order. The first missing key aborts the rest, leaving the later fields
        // null, except the publish date: missing or unparsable, it is the epoch, so the item still
        // lists and parcels.
        try {
            id = json.getLong("BlogEntryId");
            title = json.getString("Title");
            text = json.getString("Body");
            displayDate = json.getString("DisplayDate");
            datePublished = convertStringToDate(json.getString("DatePublished"), Model.DateFormatType.DATE_TIME_SITEWRENCH);
            detailsImageFileKey = json.getString("DetailsImageFileKey");
            slug = json.getString("Slug");
        } catch (JSONException e) {
        }
        if (datePublished == null) {
            datePublished = new Date(0);
        }
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing one side without
     * the other shifts every later field.
     */
    public BlogItem(Parcel p) {
        super();
        id = p.readLong();
        title = p.readString();
        text = p.readString();
        displayDate = p.readString();
        datePublished = new Date(p.readLong());
        detailsImageFileKey = p.readString();
        slug = p.readString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeLong(id);
        parcel.writeString(title);
        parcel.writeString(text);
        parcel.writeString(displayDate);
        // Stored as epoch milliseconds, so an item whose date fell back to new Date(0) parcels as
        // 0 and comes back as the same epoch date.
        parcel.writeLong(datePublished.getTime());
        parcel.writeString(detailsImageFileKey);
        parcel.writeString(slug);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getDisplayDate() {
        return displayDate;
    }

    public void setDisplayDate(String displayDate) {
        this.displayDate = displayDate;
    }

    public Date getDatePublished() {
        return datePublished;
    }

    public void setDatePublished(Date datePublished) {
        this.datePublished = datePublished;
    }

    public String getDetailsImageFileKey() {
        return detailsImageFileKey;
    }

    public void setDetailsImageFileKey(String detailsImageFileKey) {
        this.detailsImageFileKey = detailsImageFileKey;
    }

    public String getSlug() {
        return slug;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public String getUrlForPost(String hostRoot) {
        return String.format("%s/posts/%s", hostRoot, getSlug());
    }

    @Override
    public String toString() {
        // Lists the title, text and both dates, then appends the superclass string; the image key
        // and slug are not included.
        return "BlogItem{" +
                "title='" + title + '\'' +
                ", text='" + text + '\'' +
                ", displayDate='" + displayDate + '\'' +
                ", datePublished=" + datePublished +
                "} " + super.toString();
    }

    /// Helpers
    public boolean hasImage() {
        // True only when getImageFilename finds a non-empty last path segment, so a null or empty
        // key gives false.
        return !getImageFilename().equals("");
    }

    public String getImageFilename() {
        String result = "";
        if (getDetailsImageFileKey() != null && !getDetailsImageFileKey().equals("")) {
            // Splitting "blog/images/header.jpg" on "/" gives three parts, and the last one,
            // "header.jpg", is returned. split drops trailing empty parts, so "images/header.jpg/"
            // also yields "header.jpg".
            String[] components = getDetailsImageFileKey().split("/");
            result = components[components.length - 1];
        }
        return result;
    }

    /**
     * Lets Android rebuild BlogItem instances and arrays from a Parcel through the Parcel
     * constructor.
     */
    public static Parcelable.Creator<BlogItem> CREATOR = new Parcelable.Creator<BlogItem>() {
        public BlogItem createFromParcel(Parcel p) {
            return new BlogItem(p);
        }

        public BlogItem[] newArray(int size) {
            return new BlogItem[size];
        }
    };

}
