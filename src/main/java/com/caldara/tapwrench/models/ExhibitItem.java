/*
 * Models one exhibit item that can come from server JSON, from an ExhibitItemCollection or from a
 * Parcel, and can be shown as a map marker. The JSON path reads ids, text, creation date, position
 * through PositionUtil and a media list, and keeps the raw JSON as config. The Parcel path
 * restores the same data except bannerImage and config. Position and media start non-null, so the
 * marker and parcel code can read them even when parsing stops early.
 */
package com.caldara.tapwrench.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.text.Spanned;

import com.google.analytics.tracking.android.Log;
import com.google.android.gms.maps.model.MarkerOptions;
import com.caldara.tapwrench.util.PositionUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExhibitItem extends Model {
	private String name;
	private String detail;
	public String quickLookupCode;
	private Date dateCreated;
	public Long collectionID;

    /**
     * Default instance keeps getPosition usable before any position is parsed.
     */
    private Position position = new Position();

    public String bannerImage;
	private List<ExhibitMedia> media = new ArrayList<ExhibitMedia>();
	public JSONObject config;

	public ExhibitItem() {
	    super();
	}
	
	/**
	 * Calls this() first so the media list exists. A failing key is logged and ends parsing, and
	 * since config is assigned last, it is set only when every key parsed.
	 */
	public ExhibitItem(JSONObject json) {
	    this();
	    try {
	        id = json.getLong("LocatorMapLocationId");
			collectionID = json.getLong("ExhibitCollectionId");
	        name = sanitize(json.getString("Name"));
	        detail = sanitize(json.getString("Description"));
	        dateCreated = convertStringToDate(json.getString("DateCreated"), DateFormatType.DATE_TIME_SITEWRENCH);
	        position = PositionUtil.parsePosition(json);
	        quickLookupCode = sanitize(json.getString("QuickLookupCode"));
	        JSONArray mediaJSON = json.getJSONArray("Media");
	        for (int i = 0; i < mediaJSON.length(); i++){
	            media.add(new ExhibitMedia(mediaJSON.getJSONObject(i)));
	        }

	        config = json;
	    } catch (JSONException e) {
	        Log.v(e.getMessage());
	    }
	}
	
	/*
	 * Builds an item from the fields of an exhibit collection.
	 */
	public ExhibitItem(ExhibitItemCollection collection) {
	    this();
	    // Copies only the collection-level fields: collectionID and quickLookupCode stay null and
	    // media stays empty. Any RuntimeException is logged and leaves the remaining fields unset.
	    try {
	        id = collection.getId();
	        name = sanitize(collection.getName());
            detail = sanitize(collection.getDetail());
            dateCreated = collection.getDateCreated();
            position = collection.position;
            bannerImage = collection.getImageFileKey();
	    } catch (RuntimeException e) {
	        Log.v(e.getMessage());
	    }
	    
	}

	public ExhibitItem(Parcel parcel) {
		this();
		id = parcel.readLong();
		// writeToParcel stores a null collectionID as -1, which comes back here as -1, not null.
		collectionID = parcel.readLong();
		name = parcel.readString();
		detail = parcel.readString();
		quickLookupCode = parcel.readString();

		long date = parcel.readLong();
		// -1 marks a null date, matching writeToParcel.
		dateCreated = (date == -1 ? null : new Date(date));

		// Position is rebuilt field by field in the written order: x and y as ints, then latitude
		// and longitude as doubles.
		position = new Position();
		position.setX(parcel.readInt());
        position.setY(parcel.readInt());
        position.setLatitude(parcel.readDouble());
        position.setLongitude(parcel.readDouble());
		parcel.readTypedList(media, ExhibitMedia.CREATOR);
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeLong(id);
		out.writeLong(collectionID == null ? -1 : collectionID);
		out.writeString(name);
		out.writeString(detail);
		out.writeString(quickLookupCode);
		out.writeLong(dateCreated == null ? -1 : dateCreated.getTime());
		out.writeInt(position.getX());
        out.writeInt(position.getY());
        out.writeDouble(position.getLatitude());
        out.writeDouble(position.getLongitude());
		out.writeTypedList(media);
	}
	
	public static Parcelable.Creator<ExhibitItem> CREATOR = new Parcelable.Creator<ExhibitItem>() {
		
		public ExhibitItem createFromParcel(Parcel parcel) {
			 return new ExhibitItem(parcel);
		}

		@Override
		public ExhibitItem[] newArray(int size) {
			return new ExhibitItem[size];
		}
	};
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getDetail() {
		return detail;
	}
	/**
	 * Treats a null detail as empty text before converting the HTML.
	 */
	public Spanned getDetailFromHTML() {
	    return Html.fromHtml(getDetail() == null ? "" : getDetail());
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
    public Position getPosition() {
        return position;
    }
    public void setPosition(Position position) {
        this.position = position;
    }
    /**
     * Returns the live list, so changes made through it are parceled too.
     */
    public List<ExhibitMedia> getMedia() {
        return media;
    }
    
    public JSONObject getConfig() {
        return config;
    }

	@Override
	public String toString() {
		return "ExhibitItem{" +
				"name='" + name + '\'' +
				", detail='" + detail + '\'' +
				", quickLookupCode='" + quickLookupCode + '\'' +
				", dateCreated=" + dateCreated +
				", position=" + position +
				", media=" + media +
				"} " + super.toString();
	}

    /**
     * Creates marker options from the item's position when a latitude is set, otherwise returns null.
     */
    public MarkerOptions getMarkerOptions() {
        if (getPosition().getLatitude() != 0) {
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(getPosition().toLatLng());
            markerOptions.title(getName());
            markerOptions.snippet(getDetail());
            return markerOptions;
        }

        return null;
    }
}
