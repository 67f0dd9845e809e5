package com.caldara.tapwrench.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * One article read from an RSS feed (RSSFeedXMLContentHandler) or from the Realm cache
 * (CachedArticle). The text fields are never null: a null set becomes "", because the list
 * compares titles and the cache needs a non-null url.
 */
public class NewsArticleFromRSS extends Model {

    private String title = "";
    private String url = "";
    private String author = "";
    private String preview = "";
    private String mediaURL = "";
    private Date date;

    public NewsArticleFromRSS() {
        super();
    }

    /**
     * Read order must match writeToParcel. The date travels as epoch milliseconds, -1 for none.
     */
    public NewsArticleFromRSS(Parcel p) {
        super();
        id = p.readLong();
        title = p.readString();
        url = p.readString();
        author = p.readString();
        preview = p.readString();
        mediaURL = p.readString();
        long time = p.readLong();
        date = (time == -1) ? null : new Date(time);
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeLong(id);
        parcel.writeString(title);
        parcel.writeString(url);
        parcel.writeString(author);
        parcel.writeString(preview);
        parcel.writeString(mediaURL);
        parcel.writeLong(date == null ? -1 : date.getTime());
    }

    public static Parcelable.Creator<NewsArticleFromRSS> CREATOR = new Parcelable.Creator<NewsArticleFromRSS>() {
        public NewsArticleFromRSS createFromParcel(Parcel p) {
            return new NewsArticleFromRSS(p);
        }

        public NewsArticleFromRSS[] newArray(int size) {
            return new NewsArticleFromRSS[size];
        }
    };

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = (title == null) ? "" : title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = (url == null) ? "" : url;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = (author == null) ? "" : author;
    }

    public String getPreview() {
        return preview;
    }

    public void setPreview(String preview) {
        this.preview = (preview == null) ? "" : preview;
    }

    public String getMediaURL() {
        return mediaURL;
    }

    public void setMediaURL(String mediaURL) {
        this.mediaURL = (mediaURL == null) ? "" : mediaURL;
    }

    /**
     * Null when the feed's date matched neither format the handler tries.
     */
    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    @Override
    public String toString() {
        return "NewsArticleFromRSS{" +
                "title='" + title + '\'' +
                ", url='" + url + '\'' +
                ", author='" + author + '\'' +
                ", date=" + date +
                "} " + super.toString();
    }
}
