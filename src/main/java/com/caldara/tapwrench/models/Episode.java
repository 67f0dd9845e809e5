/*
 * Models one media entry, such as a talk or show, parsed from JSON or restored from a Parcel. It
 * keeps file keys for image, audio and video along with a publish date. URLs for audio and video
 * come from Media.getUrlForFile. The video helpers sort the video key by substring into external,
 * Vimeo or YouTube links, and the Vimeo path fills an HTML template from the app's assets. The
 * Parcel constructor must read fields in the same order writeToParcel writes them, with both dates
 * carried as epoch milliseconds.
 */
package com.caldara.tapwrench.models;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model abstraction for episodes. Episodes are typically found grouped within Series but can exist standalone as well.
 *
 */
public class Episode extends Model {

    /**
     * A null audio or video key is what makes hasAudio or hasVideo return false.
     */
    private String name, subtitle, detail, mediaReferences, speaker, imageFileKey, videoFileKey;
    private Date datePublished;
    /**
     * The audio and video objects are set only through setAudio and setVideo; neither constructor
     * fills them, and they are not parcelled.
     */
    private AudioMedia audio;
    private String audioFileKey;
    private VideoMedia video;

    public Episode() {
        super();
    }

    public Episode(JSONObject episode) {
        // A missing key stops parsing at that field, and later fields stay null. The speaker is the
        // Subtitle, and the audio and video objects are not set here.
        try {
            this.id = episode.getLong("MediaArchiveEntryId");
            this.setName(sanitize(episode.getString("Name")));
            this.setSubtitle(sanitize(episode.getString("Subtitle")));
            this.setSpeaker(this.getSubtitle());
            this.setDetail(sanitize(episode.getString("Description")));
            this.setMediaReferences(sanitize(episode.getString("MediaReferences")));
            this.setImageFileKey(sanitize(episode.getString("ItemImageFileKey")));
            // Parsed with the DATE_TIME_SITEWRENCH format from Model, and the same Date is then
            // shared with the inherited datestamp.
            this.setDatePublished(convertStringToDate(episode.getString("DisplayDateTime"), Model.DateFormatType.DATE_TIME_SITEWRENCH));
            this.datestamp = this.getDatePublished();
            this.setAudioFileKey(sanitize(episode.getString("AudioFileKey")));
            this.setVideoFileKey(sanitize(episode.getString("VideoFileKey")));
        } catch (JSONException exception) {
            // The error is only logged, so the caller gets a partly filled Episode rather than an
            // exception.
            Log.v("ERROR", exception.getMessage());
        }
    }

    /**
     * The reads follow the write order: id, name, subtitle, detail, mediaReferences, speaker,
     * imageFileKey, audioFileKey, videoFileKey, datePublished, datestamp.
     */
    public Episode(Parcel deserializedEpisode) {
        this.id = deserializedEpisode.readLong();
        this.setName(deserializedEpisode.readString());
        this.setSubtitle(deserializedEpisode.readString());
        this.setDetail(deserializedEpisode.readString());
        this.setMediaReferences(deserializedEpisode.readString());
        this.setSpeaker(deserializedEpisode.readString());
        this.setImageFileKey(deserializedEpisode.readString());
        this.setAudioFileKey(deserializedEpisode.readString());
        this.setVideoFileKey(deserializedEpisode.readString());
        // Rebuilds the Date from the milliseconds value that writeToParcel stored with getTime.
        this.setDatePublished(new Date(deserializedEpisode.readLong()));
        this.datestamp = new Date(deserializedEpisode.readLong());
    }

    @Override
    public void writeToParcel(Parcel serializedEpisode, int flags) {
        serializedEpisode.writeLong(this.id);
        serializedEpisode.writeString(this.getName());
        serializedEpisode.writeString(this.getSubtitle());
        serializedEpisode.writeString(this.getDetail());
        serializedEpisode.writeString(this.getMediaReferences());
        serializedEpisode.writeString(this.getSpeaker());
        serializedEpisode.writeString(this.getImageFileKey());
        serializedEpisode.writeString(this.getAudioFileKey());
        serializedEpisode.writeString(this.getVideoFileKey());
        // Both dates must be non-null here because getTime is called on them; a JSON parse that
        // stopped before "DisplayDateTime" leaves them null.
        serializedEpisode.writeLong(this.getDatePublished().getTime());
        serializedEpisode.writeLong(this.datestamp.getTime());
    }

    public static Parcelable.Creator<Episode> CREATOR = new Parcelable.Creator<Episode>() {
        public Episode createFromParcel(Parcel in) {
            return new Episode(in);
        }

        public Episode[] newArray(int size) {
            return new Episode[size];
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

    public String getMediaReferences() {
        return mediaReferences;
    }

    public void setMediaReferences(String mediaReferences) {
        this.mediaReferences = mediaReferences;
    }

    public String getSpeaker() {
        return speaker;
    }

    public void setSpeaker(String speaker) {
        this.speaker = speaker;
    }

    public String getImageFileKey() {
        return imageFileKey;
    }

    public void setImageFileKey(String imageFileKey) {
        this.imageFileKey = imageFileKey;
    }

    public Date getDatePublished() {
        return datePublished;
    }

    public String getDatePublishedFormatted() {
        // Prints the full weekday, full month name, day without padding and four-digit year, using
        // English names from Locale.US whatever the device locale is.
        SimpleDateFormat formatter = new SimpleDateFormat("EEEE, MMMM d, yyyy", Locale.US);
        return formatter.format(datePublished);
    }

    public void setDatePublished(Date datePublished) {
        this.datePublished = datePublished;
    }

    public void setAudioFileKey(String audioFileKey) {
        this.audioFileKey = audioFileKey;
    }

    public String getAudioFileKey() {
        return audioFileKey;
    }

    public AudioMedia getAudio() {
        return audio;
    }

    public void setAudio(AudioMedia audio) {
        this.audio = audio;
    }

    public String getAudioUrl(Context context) {
        // Passes the raw key to Media.getUrlForFile, so the key may be null when the episode has
        // no audio.
        return Media.getUrlForFile(context, getAudioFileKey());
    }

    public Boolean hasAudio() {
        return audioFileKey != null;
    }

    public void setVideoFileKey(String videoFileKey) {
        this.videoFileKey = videoFileKey;
    }

    public String getVideoFileKey() {
        return videoFileKey;
    }

    public String getVideoUrl(Context context) {
        return Media.getUrlForFile(context, getVideoFileKey());
    }

    public VideoMedia getVideo() {
        return video;
    }

    public void setVideo(VideoMedia video) {
        this.video = video;
    }

    public Boolean hasVideo() {
        return videoFileKey != null;
    }

    public Boolean hasExternalVideo() {
        // A plain substring test, so "https" links also match; it needs a non-null key, so check
        // hasVideo first.
        return getVideoFileKey().indexOf("http") != -1;
    }

    public Boolean hasVimeoVideo() {
        return getVideoFileKey().indexOf("vimeo.com") != -1;
    }

    public String getVimeoContent(AssetManager assets) {
        String vimeoContent = "";
        try {
            // Here we grab the video ID from the full URL, which in vimeo's case will be the same as everything after the last /
            String videoId = getVideoFileKey().substring(getVideoFileKey().lastIndexOf("/") + 1);
            Log.v("VIMEO", videoId);

            // This takes the template file vimeo.html and injects in our videoId
            String template = IOUtils.toString(assets.open("vimeo.html"), "UTF-8");
            // The template's first %s receives the id; any other % in vimeo.html must be escaped
            // as %%, or String.format throws an unchecked exception that this catch does not
            // handle.
            vimeoContent = String.format(template, videoId);

        } catch (IOException e) {
            // When the asset cannot be read, the method returns "".
            e.printStackTrace();
        }

        return vimeoContent;
    }

    public Boolean hasYoutubeVideo() {
        // Matches both the long youtube.com form and the short youtu.be form, and it also needs a
        // non-null key.
        return (getVideoFileKey().indexOf("youtube.com") != -1 || getVideoFileKey().indexOf("youtu.be") != -1);
    }

    @Override
    public String toString() {
        return "Episode{" +
                "name='" + name + '\'' +
                ", subtitle='" + subtitle + '\'' +
                ", detail='" + detail + '\'' +
                ", mediaReferences='" + mediaReferences + '\'' +
                ", speaker='" + speaker + '\'' +
                ", imageFileKey='" + imageFileKey + '\'' +
                ", datePublished=" + datePublished +
                ", audio=" + audio +
                ", video=" + video +
                "} " + super.toString();
    }
}
