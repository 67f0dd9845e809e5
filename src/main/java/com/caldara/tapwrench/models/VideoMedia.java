/*
 * Video subtype of Media that adds no fields or behavior of its own: both constructors pass
 * straight to Media, and CREATOR lets a Parcel rebuild it as VideoMedia rather than as its parent
 * type.
 */
package com.caldara.tapwrench.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class VideoMedia extends Media {

    public static Parcelable.Creator<VideoMedia> CREATOR = new Parcelable.Creator<VideoMedia>(){
        public VideoMedia createFromParcel(Parcel source) {
            return new VideoMedia(source);
        }

        public VideoMedia[] newArray(int size) {
            return new VideoMedia[size];
        }
    };

    public VideoMedia(JSONObject data, Source source) {
        super(data, source);
    }

    public VideoMedia(Parcel source) {
        super(source);
    }
}
