package com.caldara.tapwrench.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;
import java.util.Locale;

/**
 * One podcast episode read from a feed by RSSPodcastFeedXMLContentHandler. The text fields are
 * never null: a null set becomes "".
 */
public class RSSPodcast extends Model {

    /**
     * File endings of video media, matched against the URL path (query and fragment ignored).
     */
    private static final String[] VIDEO_EXTENSIONS = { ".mp4", ".m4v", ".mov", ".3gp", ".webm" };

    private String title = "";
    private String author = "";
    private String url = "";
    private String duration = "";
    private String podcastDescription = "";
    private Date date;

    public RSSPodcast() {
        super();
    }

    /**
     * Read order must match writeToParcel. The date travels as epoch milliseconds, -1 for none.
     */
    public RSSPodcast(Parcel p) {
        super();
        id = p.readLong();
        title = p.readString();
        author = p.readString();
        url = p.readString();
        duration = p.readString();
        podcastDescription = p.readString();
        long time = p.readLong();
        date = (time == -1) ? null : new Date(time);
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeLong(id);
        parcel.writeString(title);
        parcel.writeString(author);
        parcel.writeString(url);
        parcel.writeString(duration);
        parcel.writeString(podcastDescription);
        parcel.writeLong(date == null ? -1 : date.getTime());
    }

    public static Parcelable.Creator<RSSPodcast> CREATOR = new Parcelable.Creator<RSSPodcast>() {
        public RSSPodcast createFromParcel(Parcel p) {
            return new RSSPodcast(p);
        }

        public RSSPodcast[] newArray(int size) {
            return new RSSPodcast[size];
        }
    };

    /**
     * The feed handler reads only element text, not an enclosure type, so the kind of media is
     * judged from the URL: a YouTube or Vimeo page, or a file ending in a video extension. Video
     * is opened as a web page; anything else (audio) plays in the podcast screen's own player.
     */
    public boolean isVideo() {
        String lowerUrl = url.toLowerCase(Locale.US);
        if (lowerUrl.indexOf("youtube.com") != -1 || lowerUrl.indexOf("youtu.be") != -1 || lowerUrl.indexOf("vimeo.com") != -1) {
            return true;
        }

        String path = lowerUrl;
        int end = path.indexOf('?');
        if (end != -1) {
            path = path.substring(0, end);
        }
        end = path.indexOf('#');
        if (end != -1) {
            path = path.substring(0, end);
        }
        for (String extension : VIDEO_EXTENSIONS) {
            if (path.endsWith(extension)) {
                return true;
            }
        }
        return false;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = (title == null) ? "" : title;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = (author == null) ? "" : author;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = (url == null) ? "" : url;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = (duration == null) ? "" : duration;
    }

    public String getPodcastDescription() {
        return podcastDescription;
    }

    public void setPodcastDescription(String podcastDescription) {
        this.podcastDescription = (podcastDescription == null) ? "" : podcastDescription;
    }

    /**
     * Null when the feed's date did not match the handler's format.
     */
    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    @Override
    public String toString() {
        return "RSSPodcast{" +
                "title='" + title + '\'' +
                ", url='" + url + '\'' +
                ", duration='" + duration + '\'' +
                "} " + super.toString();
    }
}
