/*
 * Serves as the abstract base for media records from a media archive or from exhibits. The JSON
 * constructor uses the Source to pick which keys to read, then reads the name and both dates for
 * every source. The Parcel layout is the id, then the source's constant name, then the text
 * fields, with dates as epoch milliseconds and -1 for null. The static getUrlForFile turns a
 * stored file name into something openable: a relative name becomes a site asset URL, and any
 * other http address is returned as is, except a YouTube link, which becomes a vnd.youtube: URI.
 */
package com.caldara.tapwrench.models;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.util.Log;

import com.caldara.tapwrench.util.AppConfig;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Media extends Model {

    public enum Source {
        UNKNOWN,
        MEDIA_ARCHIVE,
        EXHIBITS
    }

    protected Source source;
    protected String name;
    protected String detail;
    protected Date dateCreated;
    protected Date dateModified;
    protected String fileKey;
    protected String remoteUrl;

    /**
     * The source must be non-null, since switching on a null enum throws NullPointerException
     * before the try block can catch anything.
     */
    public Media(JSONObject data, Source source) {
        super();

        this.source = source;
        try {
            switch (source) {
                // Only archive entries carry a description, file key and remote URL. Exhibit and
                // unknown entries leave these fields null.
                case MEDIA_ARCHIVE:
                    this.id = data.getLong("MediaArchiveEntryId");
                    this.detail = this.sanitize(data.getString("Description"));
                    this.fileKey = this.sanitize(data.getString("FileKey"));
                    this.remoteUrl = this.sanitize(data.getString("FileRemoteURL"));
                    break;

                case EXHIBITS:
                    this.id = data.getLong("ExhibitItemMediaId");
                    break;

                case UNKNOWN:
                    break;
            }

            // These shared fields are read after the switch, so a JSON error inside a source's
            // branch skips them as well.
            this.name = this.sanitize(data.getString("Name"));
            this.dateCreated = this.convertStringToDate(data.getString("DateCreated"), DateFormatType.DATE_TIME_SITEWRENCH);
            this.dateModified = this.convertStringToDate(data.getString("DateModified"), DateFormatType.DATE_TIME_SITEWRENCH);
        } catch (JSONException e) {

        }
    }

    public Media(Parcel parcel) {
        super();

        this.id = parcel.readLong();
        // Expects the constant name that writeToParcel stores, and valueOf throws on a null string
        // or any other string.
        this.source = Source.valueOf(parcel.readString());

        this.name = parcel.readString();
        this.detail = parcel.readString();
        // -1 marks a null date.
        long created = parcel.readLong();
        this.dateCreated = (created == -1) ? null : new Date(created);
        long modified = parcel.readLong();
        this.dateModified = (modified == -1) ? null : new Date(modified);
        this.fileKey = parcel.readString();
        this.remoteUrl = parcel.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        // The source must be non-null here, because its name is written without a null check.
        dest.writeString(this.source.toString());

        dest.writeString(this.name);
        dest.writeString(this.detail);
        dest.writeLong(this.dateCreated == null ? -1 : this.dateCreated.getTime());
        dest.writeLong(this.dateModified == null ? -1 : this.dateModified.getTime());
        dest.writeString(this.fileKey);
        dest.writeString(this.remoteUrl);
    }

    public Source getSource() {
        return source;
    }

    public void setSource(Source source) {
        this.source = source;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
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

    @Override
    public String toString() {
        return "Media{" +
                "source=" + source +
                ", name='" + name + '\'' +
                ", detail='" + detail + '\'' +
                ", dateCreated=" + dateCreated +
                ", dateModified=" + dateModified +
                ", fileKey='" + fileKey + '\'' +
                ", remoteUrl='" + remoteUrl + '\'' +
                "} " + super.toString();
    }

    /**
     * Reloads the app configuration on every call before reading the site URL and site id.
     */
    public static String getUrlForFile(Context context, String mediaFileName) {
        // load config
        AppConfig.load(context);
        String siteUrl = AppConfig.getSiteURL();
        Long siteID = AppConfig.getSiteID();
        String mediaUrl;

        // Any name that contains "http" anywhere counts as a full address. With site id 42, the
        // name "photo.jpg" becomes "<site URL>/assets/42/photo.jpg".
        if (mediaFileName.indexOf("http") == -1) {
            mediaUrl = String.format("%s/assets/%d/%s", siteUrl, siteID, mediaFileName);
        } else {
            // A full address that mentions neither YouTube host is returned unchanged.
            if ((mediaFileName.indexOf("youtube.com") == -1) && (mediaFileName.indexOf("youtu.be") == -1)) {
                mediaUrl = mediaFileName;
            } else {
                Uri youTubeUri = Uri.parse(mediaFileName);
                // A link with a "v" query parameter takes the video id from it, and other YouTube
                // links fall back to the path below.
                if (youTubeUri.getQueryParameter("v") != null) {
                    // video id taken from the "v" query parameter
                    mediaUrl = String.format("vnd.youtube:%s", youTubeUri.getQueryParameter("v"));
                } else {
                    // For a short link, the path minus its leading slash is the id, so a path of
                    // "/abc123" gives "vnd.youtube:abc123".
                    mediaUrl = String.format("vnd.youtube:%s", Uri.parse(mediaFileName).getPath().substring(1));
                }
            }
        }

        // Every result is logged at verbose level under the tag "MEDIA_URL".
        Log.v("MEDIA_URL", mediaUrl);

        return mediaUrl;
    }

}
