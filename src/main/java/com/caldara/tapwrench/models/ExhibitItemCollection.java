/*
 * Models an exhibit collection holding its items, parsed from server JSON or rebuilt from a
 * Parcel, and can turn itself into a GeographicMapLocation for map display. Position comes from
 * optional Latitude and Longitude keys and falls back to a default Position. Each item is parsed
 * by the ExhibitItem JSON constructor. Parceling writes the scalar fields, then the coordinates,
 * then the items through ExhibitItem.CREATOR.
 */
package com.caldara.tapwrench.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExhibitItemCollection extends Model {
	private String name;
	private String detail;
	private Date dateCreated;
	private String imageFileKey;
	private boolean isActive;
	public Position position;
	private List<ExhibitItem> items = new ArrayList<ExhibitItem>();
	
	public ExhibitItemCollection() {
		super();
	}

	/**
	 * The first missing or mistyped key is logged and ends parsing; fields after it keep their
	 * prior values, so position stays null if parsing stops before it.
	 */
	public ExhibitItemCollection(JSONObject json) {
		this();
		try {
		    id = json.getLong("ExhibitCollectionId");
		    name = sanitize(json.getString("Name"));
		    detail = sanitize(json.getString("Description"));
		    dateCreated = convertStringToDate(json.getString("DateCreated"), DateFormatType.DATE_TIME_SITEWRENCH);
		    imageFileKey = sanitize(json.getString("ImageFileKey"));
		    // IsActive arrives as a number: 1 means active, any other value inactive.
		    isActive = json.getLong("IsActive") == 1;
		    
		    if (json.has("Latitude") && json.has("Longitude")) {
		        // The inner catch keeps bad coordinates from ending the whole parse, so Items are
		        // still read.
		        try {
		            double latitude = json.getDouble("Latitude");
                    double longitude = json.getDouble("Longitude");
                    position = new Position(latitude, longitude);
                } catch (JSONException e) {
                    position = new Position();
                }
		    } else {
		        position = new Position();
		    }
		    
		    items = new ArrayList<ExhibitItem>();
		    JSONArray itemsJSON = json.getJSONArray("Items");
		    for (int i = 0; i < itemsJSON.length(); i++){
		        // Each item goes through ExhibitItem's JSON constructor, which reads that item's
		        // own fields from this object.
		        items.add(new ExhibitItem(itemsJSON.getJSONObject(i)));
		    }
		} catch (JSONException e) {
		    Log.v("ExhibitItemCollection", e.getMessage());
		}
	}

	public ExhibitItemCollection(Parcel parcel) {
		this();
		id = parcel.readLong();
		name = parcel.readString();
		detail = parcel.readString();

		long date = parcel.readLong();
		// -1 stands for a null date, matching writeToParcel.
		dateCreated = (date == -1 ? null : new Date(date) );


		imageFileKey = parcel.readString();
		isActive = parcel.readInt() == 1;
		// Only latitude and longitude are restored; other Position fields keep their defaults.
		position = new Position();
		position.setLatitude(parcel.readDouble());
		position.setLongitude(parcel.readDouble());
		parcel.readTypedList(items, ExhibitItem.CREATOR);
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeLong(id);
		out.writeString(name);
		out.writeString(detail);
		out.writeLong((dateCreated == null ? -1 : dateCreated.getTime()));
		out.writeString(imageFileKey);
		out.writeInt(isActive ? 1 : 0);

		// Writes 0, 0 for a null position so the reader always finds two doubles; after
		// unparceling, position is non-null with both coordinates 0.
		if(position != null) {
			out.writeDouble(position.getLatitude());
			out.writeDouble(position.getLongitude());
		}
		else {
			out.writeDouble(0);
			out.writeDouble(0);
		}

		Log.d("TAG", "items: " + items);
		// Each item is written by its own writeToParcel and read back through ExhibitItem.CREATOR
		// in the Parcel constructor.
		out.writeTypedList(items);
	}
	
	public static Parcelable.Creator<ExhibitItemCollection> CREATOR = new Parcelable.Creator<ExhibitItemCollection>() {
		
		public ExhibitItemCollection createFromParcel(Parcel parcel) {
			 return new ExhibitItemCollection(parcel);
		}

		@Override
		public ExhibitItemCollection[] newArray(int size) {
			return new ExhibitItemCollection[size];
		}
	};
	
	/**
	 * Wraps this collection in a GeographicMapLocation so map views can show it.
	 */
	public GeographicMapLocation getMapLocation() {
	    // The location receives this collection's id, name, detail, image key and position.
	    GeographicMapLocation location = new GeographicMapLocation();
	    location.setId(id);
	    location.setName(name);
	    location.setDetail(detail);
		location.imageFileKey = imageFileKey;
	    location.setPosition(position);
	    return location;
	}
	
	public String getName() {
		return name == null ? "" : name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getDetail() {
		// Returns an empty string for null, which also keeps getDetailFromHTML from passing null
		// to Html.fromHtml.
		return detail == null ? "" : detail;
	}
	public Spanned getDetailFromHTML() {
	    return Html.fromHtml(getDetail());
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
	public String getImageFileKey() {
		return imageFileKey;
	}
	public void setImageFileKey(String imageFileKey) {
		this.imageFileKey = imageFileKey;
	}
	public boolean isActive() {
		return isActive;
	}
	public void setActive(boolean isActive) {
		this.isActive = isActive;
	}
	public List<ExhibitItem> getItems() {
		return items;
	}

	@Override
	public String toString() {
		return "ExhibitItemCollection{" +
				"name='" + name + '\'' +
				", detail='" + detail + '\'' +
				", dateCreated=" + dateCreated +
				", imageFileKey='" + imageFileKey + '\'' +
				", isActive=" + isActive +
				", items=" + items +
				"} " + super.toString();
	}
}
