/*
 * Audio entry with no fields of its own: both constructors hand off to Media, and CREATOR lets
 * Android rebuild it from a Parcel through the Parcel constructor.
 */
package com.caldara.tapwrench.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class AudioMedia extends Media {

	public AudioMedia(JSONObject data, Source source) {
		super(data, source);
	}

	public AudioMedia(Parcel p) {
		super(p);
	}

	/**
	 * Creator for Parcelable compatibility
	 */
	public static Parcelable.Creator<AudioMedia> CREATOR = new Parcelable.Creator<AudioMedia>() {
		public AudioMedia createFromParcel(Parcel p) {
			return new AudioMedia(p);
		}
		
		public AudioMedia[] newArray(int size) {
			return new AudioMedia[size];
		}				
	};	
	
}
