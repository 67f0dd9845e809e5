/*
 * Names one bundled picture at three sizes and loads each as a Bitmap from the app's drawable
 * resources on first request, caching it in its field. The thumbnail name is the given name with
 * "_thumb" appended, while preview and full image use the name as given. Only the three names are
 * parceled; cached bitmaps are not carried, so a recreated frame loads them again.
 */
package com.caldara.tapwrench.models;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

public class PhotoFrame implements Parcelable {
	public static Parcelable.Creator<PhotoFrame> CREATOR = new Parcelable.Creator<PhotoFrame>() {
		public PhotoFrame createFromParcel(Parcel in) {
			return new PhotoFrame(in);
		}
		
		public PhotoFrame[] newArray(int size) {
			return new PhotoFrame[size];
		}
	};
	
	private String thumbnailName;
	private Bitmap thumbnail;
	
	private String previewName;
	private Bitmap preview;
	
	private String imageName;
	private Bitmap image;
	
	/**
	 * For "sunset" the thumbnail name is "sunset_thumb" and both preview and image names are
	 * "sunset".
	 */
	public PhotoFrame(final String imageName) {
		super();
		
		this.thumbnailName = String.format("%s_thumb", imageName);
		this.previewName = imageName;
		this.imageName = imageName;
	}
	
	/**
	 * Reads the names in the order writeToParcel writes them: thumbnail, preview, image.
	 */
	public PhotoFrame(final Parcel source) {
		super();
		
		this.thumbnailName = source.readString();
		this.previewName = source.readString();
		this.imageName = source.readString();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.thumbnailName);
		dest.writeString(this.previewName);
		dest.writeString(this.imageName);
	}
	
	/**
	 * Turns a name into a drawable resource name by cutting everything from the last dot (when the
	 * dot is not the first character) and replacing hyphens with underscores, e.g. "my-photo.jpg"
	 * becomes "my_photo". If no drawable matches, getIdentifier returns 0 and getDrawable throws
	 * Resources.NotFoundException; the cast also needs a bitmap resource.
	 */
	private Bitmap getBitmap(final String resourceKey, final Context ctx) {
		String tmp = resourceKey;
		if (tmp.lastIndexOf(".") > 0) {
			tmp = tmp.substring(0, tmp.lastIndexOf("."));
		}
		tmp = tmp.replaceAll("-", "_");
		Log.v("PHOTOFRAME", tmp);
		int res = ctx.getResources().getIdentifier("drawable/" + tmp, 
				null,
				ctx.getPackageName());
		BitmapDrawable d = (BitmapDrawable) ctx.getResources().getDrawable(res);
		return d.getBitmap();
	}

	public String getThumbnailName() {
		return thumbnailName;
	}

	public void setThumbnailName(String thumbnailName) {
		// Appends the suffix itself, so pass the base name: "x" is stored as "x_thumb".
		this.thumbnailName = String.format("%s_thumb", thumbnailName);
	}
	
	/**
	 * The first call loads and caches; renaming afterwards does not clear the cached bitmap,
	 * though setThumbnail replaces it.
	 */
	public Bitmap getThumbnail(Context c) {
		if (thumbnail == null) {
			thumbnail = this.getBitmap(thumbnailName, c);
		}
		
		return thumbnail;
	}

	public void setThumbnail(Bitmap thumbnail) {
		this.thumbnail = thumbnail;
	}

	public String getPreviewName() {
		return previewName;
	}

	public void setPreviewName(String previewName) {
		this.previewName = previewName;
	}

	public Bitmap getPreview(Context c) {
		if (preview == null) {
			preview = this.getBitmap(previewName, c);
		}
		
		return preview;
	}

	public void setPreview(Bitmap preview) {
		this.preview = preview;
	}

	public String getImageName() {
		return imageName;
	}

	public void setImageName(String imageName) {
		this.imageName = imageName;
	}

	public Bitmap getImage(Context c) {
		if (image == null) {
			image = this.getBitmap(imageName, c);
		}
		
		return image;
	}

	public void setImage(Bitmap image) {
		this.image = image;
	}

	@Override
	public String toString() {
		return "PhotoFrame{" +
				"thumbnailName='" + thumbnailName + '\'' +
				", thumbnail=" + thumbnail +
				", previewName='" + previewName + '\'' +
				", preview=" + preview +
				", imageName='" + imageName + '\'' +
				", image=" + image +
				'}';
	}
}
