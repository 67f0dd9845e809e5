/*
 * Holds one gallery photo built from JSON: caption and file key, created and modified dates parsed
 * with the UTC DATE_TIME_SITEWRENCH pattern, display order and an active flag. getFileKey trims
 * the stored key to its last path segment, and getFileKeyUrl passes that name to
 * Media.getUrlForFile. Dates and the flag are parceled as primitives so that null can round-trip
 * for dates.
 */
package com.caldara.tapwrench.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotoGalleryImage extends Model {
	public static Parcelable.Creator<PhotoGalleryImage> CREATOR = new Parcelable.Creator<PhotoGalleryImage>() {
		public PhotoGalleryImage createFromParcel(Parcel in) {
			return new PhotoGalleryImage(in);
		}
		
		public PhotoGalleryImage[] newArray(int size) {
			return new PhotoGalleryImage[size];
		}
	};
	
	private String caption;
	private Date dateCreated;
	private Date dateModified;
	private long displayOrder;
	private String fileKey;
	private Boolean isActive;
	
	/**
	 * Fields are read in order and a missing key ends parsing at that point, so later fields keep
	 * defaults; a blank caption or file key becomes null, and an unparseable date becomes null
	 * without stopping.
	 */
	public PhotoGalleryImage(final JSONObject data) {
		super();
		
		try {
			id = data.getLong("PhotoGalleryImageId");
			this.setCaption(this.sanitize(data.getString("Caption")));
			this.setFileKey(this.sanitize(data.getString("FileKey")));
			this.setDateCreated(this.convertStringToDate(data.getString("DateCreated"), 
														 Model.DateFormatType.DATE_TIME_SITEWRENCH));
			this.setDateModified(this.convertStringToDate(data.getString("DateModified"), 
														  Model.DateFormatType.DATE_TIME_SITEWRENCH));
			this.setDisplayOrder(data.getLong("DisplayOrder"));
			// If parsing stopped earlier isActive remains null, which writeToParcel sends as 0.
			this.setIsActive(Boolean.valueOf(data.getBoolean("IsActive")));
		}
		catch (final JSONException je) {
			// Do nothing here.
		}
	}
	
	/**
	 * Must mirror writeToParcel: id, display order, caption, file key, both dates as epoch
	 * milliseconds (-1 for none), then active as 1 or 0.
	 */
	public PhotoGalleryImage(final Parcel source) {
		super();
		
		id = source.readLong();
		displayOrder = source.readLong();
		caption = source.readString();
		fileKey = source.readString();
		long created = source.readLong();
		dateCreated = (created == -1) ? null : new Date(created);
		long modified = source.readLong();
		dateModified = (modified == -1) ? null : new Date(modified);
		// A null isActive was written as 0, so it comes back false rather than null.
		isActive = (source.readInt() == 1 ? true : false);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeLong(displayOrder);
		dest.writeString(caption);
		dest.writeString(fileKey);
		// A date exactly one millisecond before the epoch has time -1 and would read back as null.
		dest.writeLong(dateCreated == null ? -1 : dateCreated.getTime());
		dest.writeLong(dateModified == null ? -1 : dateModified.getTime());
		dest.writeInt(isActive != null && isActive.booleanValue() ? 1 : 0);
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public String getCaption() {
		return caption;
	}

	public void setDateCreated(Date dateCreated) {
		this.dateCreated = dateCreated;
	}

	public Date getDateCreated() {
		return dateCreated;
	}

	public void setDateModified(Date dateModified) {
		this.dateModified = dateModified;
	}

	public Date getDateModified() {
		return dateModified;
	}

	public void setDisplayOrder(long displayOrder) {
		this.displayOrder = displayOrder;
	}

	public long getDisplayOrder() {
		return displayOrder;
	}

	public void setFileKey(String fileKey) {
		this.fileKey = fileKey;
	}

	/**
	 * Returns the text after the last slash, e.g. "images/gallery/beach.jpg" gives "beach.jpg";
	 * with no slash lastIndexOf is -1 and the whole key is returned. A null key, which sanitize
	 * yields for an empty one, throws here.
	 */
	public String getFileKey() {
		//returns filename.ext
		return fileKey.substring(fileKey.lastIndexOf("/") + 1);
	}

	public String getFileKeyUrl(Context ctx) {
		// Passes only the bare file name from getFileKey, not the full stored key.
		return Media.getUrlForFile(ctx, getFileKey());
	}
	
	public void setIsActive(Boolean isActive) {
		this.isActive = isActive;
	}

	public Boolean getIsActive() {
		return isActive;
	}
}
