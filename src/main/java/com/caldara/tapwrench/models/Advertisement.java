/*
 * Builds an ad from a JSON record or a Parcel, keeping an id, an image filename and a link URL.
 * writeToParcel writes the same three fields in the order the Parcel constructor reads them back.
 */
package com.caldara.tapwrench.models;

import android.os.Parcel;
import android.util.Log;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Advertisement extends Model {

	public String imageFileKey;
	public String url;

	public Advertisement(JSONObject data) {
		super();	
		Log.v("DATA", data.toString());
		
		try {
			// read the data from the JSON we were supplied
			id = data.getInt("PhotoGalleryImageId");
			imageFileKey = sanitize(data.getString("FileKey"));
			// For "a/b/c.png", lastIndexOf gives 3 and the key becomes "c.png". With no slash it
			// gives -1, so the whole key is kept.
			if (imageFileKey != null) {
				// keep only the filename from the full image path
				imageFileKey = imageFileKey.substring(imageFileKey.lastIndexOf("/") + 1);
			}
			url = sanitize(data.getString("Caption"));			
			if (url != null && url.indexOf("http") < 0) {
				url = String.format(Locale.US, "http://%s", url);
			}			
		} catch (JSONException e) {
		}
	}

	public Advertisement(Parcel p) {
		super();
		id = p.readLong();
		imageFileKey = p.readString();
		url = p.readString();				
	}

	@Override
	public String toString() {
		return String.format(Locale.US, "Advertisement { id: %d, image: %s, url: %s }", id, imageFileKey, url);
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeLong(id);
		parcel.writeString(imageFileKey);
		parcel.writeString(url);
	}

}
