/*
 * Holds an event series and its events, parsed from server JSON or rebuilt from a Parcel, with the
 * events parceled as a typed list through Event.CREATOR.
 */
package com.caldara.tapwrench.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventSeries extends Model {
	
	public String itunes;
	public String detail;
	public String facebook;
    public String imageFileKey;
	public String name;
	public String twitter;
	public String url;
    public ArrayList<Event> events;

	/**
	 * Text fields pass through the inherited sanitize. The first missing key ends parsing
	 * silently, and because events is created last, any failure before "Events" leaves it null.
	 */
	public EventSeries(JSONObject json) {
		try {
			id = json.getLong("PagePartId"); 
			detail = sanitize(json.getString("Description"));	
			facebook = sanitize(json.getString("Facebook"));
			imageFileKey = sanitize(json.getString("ImageFileKey"));
			name = sanitize(json.getString("Name"));
			twitter = sanitize(json.getString("Twitter"));
			url = sanitize(json.getString("URL"));
			
			events = new ArrayList<Event>();
			JSONArray eventsJSON = json.getJSONArray("Events");
			for (int i = 0; i < eventsJSON.length(); i++){
				Event e = new Event(eventsJSON.getJSONObject(i));
				events.add(e);
			}
		} catch (JSONException e) {
			
		}
	}

	/**
	 * Reads in the same order writeToParcel writes; itunes is not parceled and stays null.
	 */
	public EventSeries(Parcel parcel) {

		id = parcel.readLong();
		detail = parcel.readString();
		facebook = parcel.readString();
		imageFileKey = parcel.readString();
		name = parcel.readString();
		twitter = parcel.readString();
		url = parcel.readString();
		events = new ArrayList<Event>();
		parcel.readTypedList(events, Event.CREATOR);
	}

	@Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(id);
        out.writeString(detail);
        out.writeString(facebook);
        out.writeString(imageFileKey);
        out.writeString(name);
        out.writeString(twitter);
        out.writeString(url);
        out.writeTypedList(events);
    }
	
	public static Parcelable.Creator<EventSeries> CREATOR = new Parcelable.Creator<EventSeries>() {
		
		public EventSeries createFromParcel(Parcel parcel) {
			 return new EventSeries(parcel);
		}

		@Override
		public EventSeries[] newArray(int size) {
			return new EventSeries[size];
		}
	};
}
