/*
 * Models one media item attached to an exhibit, built from a JSON record or restored from a Parcel
 * and flattened again by writeToParcel. The JSON constructor reads the id, maps an integer code to
 * a MediaType, passes text fields through sanitize and parses both dates with the inherited date
 * conversion. The Parcel constructor and writeToParcel must agree field for field. The type
 * travels as its constant name, and dates travel as epoch milliseconds with -1 standing for null.
 * A JSON error ends parsing at the first missing or mistyped key, and later fields keep their
 * defaults.
 */
package com.caldara.tapwrench.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ExhibitMedia extends Model  {

    /**
     * Android rebuilds instances through this creator, which hands the whole Parcel to the Parcel
     * constructor, so that constructor alone decides the read order.
     */
    public static Parcelable.Creator<ExhibitMedia> CREATOR = new Parcelable.Creator<ExhibitMedia>() {
        @Override
        public ExhibitMedia createFromParcel(Parcel source) {
            return new ExhibitMedia(source);
        }

        @Override
        public ExhibitMedia[] newArray(int size) {
            return new ExhibitMedia[size];
        }
    };

    public enum MediaType {
        PHOTO,
        VIDEO,
        AUDIO
    }

    /**
     * Null when JSON parsing failed before the type was read, and a Parcel carries that null
     * through unchanged.
     */
    private MediaType mediaType;
    protected String name;
    protected Date dateCreated;
    protected Date dateModified;
    protected String fileKey;
    protected String remoteUrl;

    public ExhibitMedia(JSONObject data) {
        super();

        try {

            // Read first, so a record without "ExhibitItemMediaId" aborts the whole parse and
            // leaves every other field unset.
            this.id = data.getLong("ExhibitItemMediaId");

            int mediaType = data.getInt("MediaType");

            // Only 0 and 1 are matched, so any other code falls through to AUDIO: 0 gives PHOTO, 1
            // gives VIDEO, and 2, 7 or -1 all give AUDIO.
            this.mediaType = (mediaType == 0) ? MediaType.PHOTO : (mediaType == 1) ? MediaType.VIDEO : MediaType.AUDIO;

            this.name = this.sanitize(data.getString("Name"));

            // Both dates use the same DATE_TIME_SITEWRENCH format, and the modified date is read
            // only if the created date was read first without a JSON error.
            this.dateCreated = this.convertStringToDate(data.getString("DateCreated"), DateFormatType.DATE_TIME_SITEWRENCH);
            this.dateModified = this.convertStringToDate(data.getString("DateModified"), DateFormatType.DATE_TIME_SITEWRENCH);
            this.fileKey = this.sanitize(data.getString("FileKey"));
            this.remoteUrl = this.sanitize(data.getString("FileRemoteURL"));
        } catch (JSONException e) {
            // The error is logged at verbose level under the tag "MEDIA" and not rethrown, so the
            // caller still receives a partly filled object.
            Log.v("MEDIA", e.getMessage());
        }
    }

    public ExhibitMedia(Parcel parcel) {
        super();

        // Reads must follow the exact order of writeToParcel: id, type name, name, two dates as
        // epoch milliseconds (-1 for none), file key, remote URL.
        this.id = parcel.readLong();
        String mediaType = parcel.readString();
        // The string is the constant name written by toString(), or null for a medium without a
        // type; valueOf throws on any other string.
        this.mediaType = (mediaType == null ? null : MediaType.valueOf(mediaType));
        this.name = parcel.readString();
        long dateCreated = parcel.readLong();
        this.dateCreated = (dateCreated == -1 ? null : new Date(dateCreated));
        long dateModified = parcel.readLong();
        this.dateModified = (dateModified == -1 ? null : new Date(dateModified));
        this.fileKey = parcel.readString();
        this.remoteUrl = parcel.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);

        // Writing the constant name, not the ordinal, lets the reader rebuild the value with
        // MediaType.valueOf.
        dest.writeString(this.mediaType == null ? null : this.mediaType.toString());
        dest.writeString(this.name);
        // Both dates are flattened to epoch milliseconds, -1 marking a missing date.
        dest.writeLong(this.dateCreated == null ? -1 : this.dateCreated.getTime());
        dest.writeLong(this.dateModified == null ? -1 : this.dateModified.getTime());
        dest.writeString(this.fileKey);
        dest.writeString(this.remoteUrl);
    }

    public MediaType getMediaType() {
        return mediaType;
    }

    public void setMediaType(MediaType mediaType) {
        this.mediaType = mediaType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Date getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(Date dateCreated) {
        this.dateCreated = dateCreated;
    }

    public Date getDateModified() {
        return dateModified;
    }

    public void setDateModified(Date dateModified) {
        this.dateModified = dateModified;
    }

    public String getFileKey() {
        return fileKey;
    }

    public void setFileKey(String fileKey) {
        this.fileKey = fileKey;
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }

    public void setRemoteUrl(String remoteUrl) {
        this.remoteUrl = remoteUrl;
    }

    /**
     * The media type is left out of this text, and the superclass's own string is appended after
     * the closing brace.
     */
    @Override
    public String toString() {
        return "ExhibitMedia{" +
                "name='" + name + '\'' +
                ", dateCreated=" + dateCreated +
                ", dateModified=" + dateModified +
                ", fileKey='" + fileKey + '\'' +
                ", remoteUrl='" + remoteUrl + '\'' +
                "} " + super.toString();
    }

}
