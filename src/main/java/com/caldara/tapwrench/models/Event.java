/*
 * Holds one calendar event, filled from a JSON record, a Parcel or another Event, and offers
 * display strings, date checks and a favorites list stored in SharedPreferences as ids joined by
 * commas. The geo fields are filled separately. setGeoDetailsFromLocationText geocodes
 * locationText into latitude, longitude and state, and setDistanceToLocation turns those
 * coordinates into miles from a given Location. updateCachedObjectWithGeoDetails then writes all
 * four values onto the matching cached rows in Realm, so calling the three in that order keeps the
 * cache in step. The favorites methods keep no state in the object; each call rereads the stored
 * list.
 */
package com.caldara.tapwrench.models;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.google.android.maps.GeoPoint;
import com.caldara.tapwrench.models.cached.CachedEvent;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Event extends Model {
	private String subject;
	private String detail;
	private String locationText;
	private Date startDateTime;
	private Date endDateTime;
	private String recurrenceRule;
	public int eventSeriesID;
	
	private List<EventCategory> categories;
	
	public Boolean isAllDay;
	public Boolean isPrivate;
	
	private Date dateFetched; // used for caching

    private String state;
    private double latitude;
    private double longitude;

    /**
     * Stays 0 until set, and hasDistanceInMiles treats 0 as no distance.
     */
    private double distanceInMiles;
    
	public Event() { super(); }

    /**
     * Creates a new Event object based on another Event.
     * @param event The Event to copy
     */
    public Event(Event event) {
        // Copies the server fields only. Latitude, longitude, state and distance keep their
        // defaults, and categories is the same list object as the source's, so an edit to one list
        // shows in both.
        this();
        this.id = event.getId();
        this.subject = event.getSubject();
        this.detail = event.getDetail();
        this.locationText = event.getLocationText();
        this.startDateTime = event.getStartDateTime();
        this.endDateTime = event.getEndDateTime();
        this.recurrenceRule = event.getRecurrenceRule();
        this.eventSeriesID = event.eventSeriesID;
        this.isAllDay = event.isAllDay;
        this.isPrivate = event.isPrivate;
        this.categories = event.getCategories();
        this.dateFetched = event.getDateFetched();
    }

    public Event(JSONObject data) {
		// values that come from JSON
		
		try {
			// Each getter throws JSONException when its key is missing or has the wrong type. The
			// catch below keeps whatever was assigned before the failure and leaves later fields
			// unset, so a bad Subject leaves the dates, flags and categories null.
			this.id = data.getLong("EventModuleId");
			this.subject = sanitize(data.getString("Subject"));
			this.detail = sanitize(data.getString("Description"));
			this.locationText = sanitize(data.getString("Location"));
            this.startDateTime = convertStringToDate(data.getString("StartDateTime"), DateFormatType.DATE_TIME_SITEWRENCH);
            this.endDateTime = convertStringToDate(data.getString("EndDateTime"), DateFormatType.DATE_TIME_SITEWRENCH);
			this.recurrenceRule = sanitize(data.getString("RecurrenceRule"));
			
			// EventGroupId alone is optional: a missing key gives series id 0 instead of ending
			// the whole parse.
			try {
				this.eventSeriesID = data.getInt("EventGroupId");
			} catch (JSONException e) {
				this.eventSeriesID = 0;
			}
			
			// Stamped with the device clock at parse time, not with a value from the record.
			this.dateFetched = Calendar.getInstance().getTime();
			this.isAllDay = data.getBoolean("IsAllDay");
			this.isPrivate = data.getBoolean("IsPrivate");
			
			this.categories = new ArrayList<EventCategory>();
			
			JSONArray categoriesData = data.getJSONArray("Categories");
			for (int i = 0; i < categoriesData.length(); i++) {
				this.categories.add(new EventCategory(categoriesData.getJSONObject(i)));
			}
		} catch (JSONException e) {
			Log.v("[ERROR - Event]", e.getMessage());
			Log.v("[ERROR - Event]", e.getStackTrace().toString());
		}
	}
	
	/**
	 * Reads in exactly the order writeToParcel writes. recurrenceRule, eventSeriesID and the geo
	 * fields are not in the parcel, so they come back as null or 0, and isRecurring returns false.
	 */
	public Event(Parcel in) {
		this.id = in.readLong();
		this.subject = in.readString();
		this.detail = in.readString();
		this.locationText = in.readString();
		
		this.startDateTime = new Date(in.readLong());
		this.endDateTime = new Date(in.readLong());
		
		// The list must exist before readTypedList fills it at the end.
		this.categories = new ArrayList<EventCategory>();
		
		this.isAllDay = (in.readInt() == 1) ? true : false;
		this.isPrivate = (in.readInt() == 1) ? true : false;
		
		this.dateFetched = new Date(in.readLong());
		
		in.readTypedList(this.categories, EventCategory.CREATOR);
	}
	
	public static Parcelable.Creator<Event> CREATOR = 
	new Parcelable.Creator<Event>() {
		public Event createFromParcel(Parcel in) {
			return new Event(in);
		}
		
		public Event[] newArray(int size) {
			return new Event[size];
		}
	};
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// startDateTime, endDateTime, dateFetched, isAllDay and isPrivate are dereferenced or
		// unboxed here, so all must be non-null. The two flags are written as 1 or 0.
		dest.writeLong(this.id);
		dest.writeString(this.subject);
		dest.writeString(this.detail);
		dest.writeString(this.locationText);
		dest.writeLong(this.startDateTime.getTime());
		dest.writeLong(this.endDateTime.getTime());
		dest.writeInt( (this.isAllDay) ? 1 : 0);
		dest.writeInt( (this.isPrivate) ? 1 : 0);
		dest.writeLong(this.dateFetched.getTime());
		dest.writeTypedList(this.categories);
	}
	
	// MARK: Getters & Setters
	
	public String getSubject() {
		return this.subject;
	}
	
	public void setSubject(String subject) {
		this.subject = subject;
	}
	
	public String getDetail() {
		return this.detail;
	}
	
	public void setDetail(String detail) {
		this.detail = detail;
	}
	
	public String getLocationText() {
		return this.locationText;
	}
	
	public void setLocationText(String location) {
		this.locationText = location;
	}
	
	public String getStartTime() {
	     SimpleDateFormat formatter = new SimpleDateFormat("h:mm a", Locale.US);
	     return formatter.format(this.startDateTime);
	}
	
	public String getStartDateMonth() {
	     SimpleDateFormat formatter = new SimpleDateFormat("MMM", Locale.US);
	     return formatter.format(this.startDateTime);
	}
	
	public Date getStartDateTime() {
		return this.startDateTime;
	}
	
	public void setStartDateTime(Date date) {
		this.startDateTime = date;
	}
	
	public Date getEndDateTime() {
		return this.endDateTime;
	}
	
	public void setEndDateTime(Date date) {
		this.endDateTime = date;
	}
	
	public String getRecurrenceRule() {
		return this.recurrenceRule;
	}
	
	public void setRecurrenceRule(String rule) {
		this.recurrenceRule = rule;
	}
	
	/**
	 * Only null counts as non-recurring; any string, even an empty one, counts as recurring.
	 */
	public boolean isRecurring() {
		return this.recurrenceRule != null;
	}
	
	public List<EventCategory> getCategories() {
		return this.categories;
	}
	
	public void setCategories(List<EventCategory> categories) {
		// Stores a copy, so later changes to the caller's list do not reach this event. A null
		// argument makes the ArrayList constructor throw NullPointerException.
		this.categories = new ArrayList<EventCategory>(categories);
	}
	
	public void setDateFetched(Date date) {
		this.dateFetched = date;
	}
	
	public Date getDateFetched() {
		return this.dateFetched;
	}
	
	// MARK: Overrides
	
	@Override
	public boolean equals(Object o) {
		// Two events are equal when the superclass agrees and they share both id and start time,
		// so the same id with two different start times gives two distinct events.
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;
		
		Event event = (Event) o;
		
		if (this.id != event.id) return false;
		if (this.startDateTime != null ? !this.startDateTime.equals(event.startDateTime) :
											  event.startDateTime != null) return false;
			
		return true;
	}
	
	@Override
	public int hashCode() {
		// Mixes the same two fields that equals compares, folding the 64-bit id into 32 bits by
		// XOR of its halves, so equal events hash alike.
		int result = super.hashCode();
		result = 31 * result + (int) (this.id ^ (this.id >>> 32));
		result = 31 * result + (this.startDateTime != null ? this.startDateTime.hashCode() : 0);
		
		return result;
	}
	
	@Override
	public String toString() {
		return "Event{" +
		"subject='" + this.subject + "'" +
		", detail='" + this.detail + "'" +
		", locationText='" + this.locationText + "" +
		"', startDateTime=" + this.startDateTime +
		", endDateTime=" + this.endDateTime + 
		", recurrenceRule='" + this.recurrenceRule + '\'' +
		", categories=" + this.categories + 
		"} " + super.toString();
	}
	
	// MARK: Favorites
	
	public static ArrayList<Integer> getFavorites(Context context) {
		SharedPreferences settings = context.getSharedPreferences("TWEvents", Context.MODE_PRIVATE);
		ArrayList<Integer> favorites = new ArrayList<Integer>();
		
		// An absent or empty value gives an empty list. Otherwise "12,40,7" gives [12, 40, 7], and
		// a token that is not an int makes parseInt throw NumberFormatException.
		String saved = settings.getString("Favorites", "");
		if (!saved.isEmpty()) {
			String[] savedFavorites = saved.split(",");
			for (String favID : savedFavorites) {
				favorites.add(Integer.parseInt(favID));
			}
		}
		
		return favorites;
	}
	
	
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public void addToFavorites(Context context) {
		// Checking first keeps each id in the stored list at most once.
		if (!this.isFavorite(context)) {
			SharedPreferences settings = context.getSharedPreferences("TWEvents", Context.MODE_PRIVATE);
			ArrayList<Integer> favorites = Event.getFavorites(context);
			
			// The long id is narrowed to int to match the stored format, so an id outside the int
			// range wraps.
			favorites.add((int) this.id);
			String toSave = StringUtils.join(favorites, ",");
			
			Log.v("NEW", toSave);
			
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("Favorites", toSave);
			// commit writes synchronously; apply, used from API 9 on, returns at once and writes
			// to disk in the background.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD)
				editor.commit();
			else 
				editor.apply();
		}	
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public void removeFromFavorites(Context context) {
		if (!this.isFavorite(context)) return;
		
		SharedPreferences settings = context.getSharedPreferences("TWEvents", Context.MODE_PRIVATE);
		ArrayList<Integer> favorites = Event.getFavorites(context);
		
		// favID is an Integer, so remove takes the Object overload and deletes that value rather
		// than an index. Breaking straight after the removal stops the loop from touching the
		// changed list, which would throw ConcurrentModificationException.
		for (Integer favID : favorites) {
			if (favID.intValue() == (int) this.id) {
				Log.v("REMOVAL", "WAS SUCCESSFUL");
				favorites.remove(favID);
				break;
			}
		}
		
		// Removing the last id joins to an empty string, which getFavorites reads back as no
		// favorites.
		String toSave = StringUtils.join(favorites, ",");
		Log.v("SAVED", toSave);
		
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("Favorites", toSave);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD)	editor.commit();
		else 							editor.apply();
	}
	
	public Boolean isValid() throws ParseException {
	     Calendar c = Calendar.getInstance();
	     // Events starting any time today count as valid
	     Date today = dateWithoutTime(c.getTime());
	     
	     // False for a null start or for one before today's midnight. At 3 PM, an event starting
	     // at 9 AM today is still valid, but one from yesterday is not.
	     return (this.getStartDateTime() == null) ? false :
	    	 	(this.getStartDateTime().compareTo(today) < 0) ? false : true;
	    		 
	}
	 
	public Date dateWithoutTime(Date date) throws ParseException {
	    if (date == null) {
	        return null;
	    } else {
	        // Formatting without a time and then parsing the text back yields midnight of the same
	        // day in the default time zone and locale; for example, 15:42 becomes 00:00 of that
	        // day.
	        SimpleDateFormat sdf = new SimpleDateFormat("E MMM dd yyyy");
	        return sdf.parse(sdf.format(date));
	    }
	}
	
	
	public Boolean isFavorite(Context context) {		
		return Event.getFavorites(context).contains((int) this.id);	
	}

	public String getStartDay() {
		SimpleDateFormat formatter = new SimpleDateFormat("MMM d", Locale.US);
		return formatter.format(this.startDateTime);
	}
	
	public String getEndDay() {
		SimpleDateFormat formatter = new SimpleDateFormat("MMM d", Locale.US);
		return formatter.format(this.endDateTime);
	}
	
	public String getStartEndTime() {
		String start = "";
		
		// Gives "All Day", or a range such as "9:00 AM - 10:30 AM" built from start and end.
		if (this.isAllDay) {
			start = "All Day";
		} else {
			SimpleDateFormat formatter = new SimpleDateFormat("h:mm a", Locale.US);
			start = String.format("%s - %s",
					formatter.format(this.startDateTime),
					formatter.format(this.endDateTime));
		}
		
		return start;
	}

    public void setGeoDetailsFromLocationText(Context context, HashMap<String, Object> statesDictionary) {
        Geocoder coder = new Geocoder(context);

        try {
            // Geocoder runs this lookup synchronously and may do network I/O; only the first of up
            // to five matches is used. With no match, or after an IOException, the geo fields stay
            // as they were.
            List<Address> addresses = coder.getFromLocationName(locationText, 5);
            if (addresses == null || addresses.size() == 0) {
                return;
            }

            Address location = addresses.get(0);
            double lat = location.getLatitude();
            double lon = location.getLongitude();

            String state = location.getAdminArea();

            String fullStateName = location.getAdminArea();

            // Map the state abbreviation to its full name when known
            if(statesDictionary != null){
                // The admin area is the lookup key. When the dictionary has no entry for it, the
                // admin area itself is kept as the state.
                String stateName = (String)statesDictionary.get(state);
                if(stateName != null){
                    fullStateName = stateName;
                }
            }
            this.state = fullStateName;
            this.latitude = lat;
            this.longitude = lon;

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getState() {
        return state;
    }

    public boolean hasState() {
        // Null and empty both count as no state.
        if(state != null && state.length() > 0) {
            return true;
        } else {
            return false;
        }
    }

    // Distance to location in miles
    private static final double METERS_PER_MILE = 1609.344;

    public void setDistanceToLocation(Location location) {
        // Copying the given Location keeps its other properties and replaces only the coordinates.
        // For example, 16093.44 m divided by 1609.344 gives 10 miles. With the coordinates never
        // set, the distance is measured to 0,0.
        Location eventLocation = new Location(location);
        eventLocation.setLatitude(this.latitude);
        eventLocation.setLongitude(this.longitude);

        double meters = location.distanceTo(eventLocation);
        this.distanceInMiles = meters / METERS_PER_MILE;
    }

    public void setDistanceInMiles(double distance) {
        this.distanceInMiles = distance;
    }

    public double getDistanceInMiles() {
        return this.distanceInMiles;
    }

    public boolean hasDistanceInMiles() {
        // Only a positive value counts, so an event at exactly the reference location reads as
        // having no distance.
        return (this.distanceInMiles > 0);
    }

    public void updateCachedObjectWithGeoDetails(Context context) {
        Realm realm = Realm.getDefaultInstance();
        // Every cached row with this id gets the same values inside one transaction, and a null
        // state is stored as an empty string. The Realm instance is closed at the end, so these
        // results must not be used afterwards.
        RealmResults<CachedEvent> existingObjects = realm.where(CachedEvent.class).equalTo("id", this.id).findAll();
        realm.beginTransaction();
        for(int i = 0; i < existingObjects.size(); i++) {
            existingObjects.get(i).setLatitude(this.latitude);
            existingObjects.get(i).setLongitude(this.longitude);
            existingObjects.get(i).setState((state != null) ? state : "");
            existingObjects.get(i).setDistanceInMiles(this.distanceInMiles);
        }
        realm.commitTransaction();
        realm.close();
    }


    // Uses the stored coordinates if set, otherwise geocodes the location text
    public GeoPoint getGeoLocation(Context context) {
        Geocoder coder = new Geocoder(context);

        GeoPoint p1 = null;

        // A latitude of exactly 0.0 is taken as unset, which sends the event to the geocoder even
        // when a longitude is set. GeoPoint takes microdegrees, so 40.7128 becomes 40712800.
        if(this.latitude != 0.0) {
            p1 = new GeoPoint((int)(this.latitude * 1E6), (int)(this.longitude * 1E6));
        } else {

            try {

                List<Address> addresses = coder.getFromLocationName(locationText, 5);
                if (addresses == null || addresses.size() == 0) {
                    // Returns null when nothing matches. An IOException also leaves p1 null, so
                    // callers must handle a null result.
                    return null;
                }

                Address location = addresses.get(0);
                double lat = location.getLatitude();
                double lon = location.getLongitude();

                p1 = new GeoPoint((int) (location.getLatitude() * 1E6),
                        (int) (location.getLongitude() * 1E6));

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return p1;
    }

    @Deprecated
	public GeoPoint getLocationFromAddress(String strAddress, Context context) {
    	
        Geocoder coder = new Geocoder(context);
        
        GeoPoint p1 = null;

        // Stored coordinates win over the strAddress argument, which is geocoded only when
        // latitude is 0.0.
        if(this.latitude != 0.0) {
            p1 = new GeoPoint((int)(this.latitude * 1E6), (int)(this.longitude * 1E6));
            return p1;
        }
        
        try {     
            List<Address> addresses = coder.getFromLocationName(strAddress, 5);
            if (addresses == null || addresses.size() == 0) {
            	return null;
            }
            
            Address location = addresses.get(0);
            double lat = location.getLatitude();
            double lon = location.getLongitude();

            p1 = new GeoPoint((int) (location.getLatitude() * 1E6), 
                      (int) (location.getLongitude() * 1E6));

        } catch (IOException e) {
            e.printStackTrace();
        }
        
        return p1;
    }

    public boolean occursOnDate(Date date) {
        Calendar eventDateCal = Calendar.getInstance();
        eventDateCal.setTime(this.getStartDateTime());

        Calendar dateCal = Calendar.getInstance();
        dateCal.setTime(date);

        // Compares calendar year and day of year in the default time zone, so any time on that day
        // matches. The start date must be non-null.
        if(eventDateCal.get(Calendar.YEAR) == dateCal.get(Calendar.YEAR) &&
                eventDateCal.get(Calendar.DAY_OF_YEAR) == dateCal.get(Calendar.DAY_OF_YEAR)) {
            return true;
        }

        return false;
    }
	
}
