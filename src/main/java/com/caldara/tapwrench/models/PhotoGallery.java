/*
 * Represents a photo gallery page part: the id comes from a settings JSON object and each element
 * of a separate JSON array becomes a PhotoGalleryImage. The parcel carries the id followed by the
 * images as a typed list.
 */
package com.caldara.tapwrench.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotoGallery extends Model {
	public static Parcelable.Creator<PhotoGallery> CREATOR = new Parcelable.Creator<PhotoGallery>() {
		public PhotoGallery createFromParcel(Parcel in) {
			return new PhotoGallery(in);
		}
		
		public PhotoGallery[] newArray(int size) {
			return new PhotoGallery[size];
		}
	};
	
	private List<PhotoGalleryImage> photos;
	
	public PhotoGallery() {
		super();
		
		this.setPhotos(new ArrayList<PhotoGalleryImage>());
	}
	
	public PhotoGallery(final JSONObject settingsData, final JSONArray photosData) {
		this();
		
		try {
			// A JSON error at any point stops the loop, keeping the id and any images already
			// parsed.
			id = settingsData.getLong("PagePartId");
			
			for (int i = 0; i < photosData.length(); i++) {
				this.getPhotos().add(new PhotoGalleryImage(photosData.getJSONObject(i)));
			}
		}
		catch (final JSONException je) {
			// Do nothing here.
		}
	}
	
	public PhotoGallery(final Parcel source) {
		this();
		
		id = source.readLong();
		
		// Fills the empty list made by the no-arg constructor, matching the write order of id then
		// list.
		source.readTypedList(this.photos, PhotoGalleryImage.CREATOR);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(this.id);
		dest.writeTypedList(this.photos);
	}

	public void setPhotos(List<PhotoGalleryImage> photos) {
		this.photos = photos;
	}

	public List<PhotoGalleryImage> getPhotos() {
		return photos;
	}
}
