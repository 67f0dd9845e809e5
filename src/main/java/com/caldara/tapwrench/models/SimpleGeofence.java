/*
 * Represents one circular geofence owned by an app: a centre, a radius in metres, a notification
 * message and the last enter and exit times. Instances are built from JSON or a Parcel and written
 * back by toJSON or writeToParcel with the same keys and field order. They are also turned into a
 * Google Play services Geofence or an Android Location. Entry handling shares the lastEnter field:
 * shouldNotifyOnEntrance compares it with the time one hour ago and wasEntered moves it to now, so
 * the check has to run before the update.
 */
package com.caldara.tapwrench.models;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.google.android.gms.location.Geofence;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SimpleGeofence extends Model {

    /**
     * The notificationLimit value that selects the once-per-hour rule in shouldNotifyOnEntrance;
     * other values impose no limit.
     */
    private static final long GEOFENCE_NOTIFICATION_LIMIT_ONCE_PER_HOUR = 1;
    private static final long SECONDS_PER_HOUR = 3600;
    private static final long MILLISECONDS_PER_SECOND = 1000;
    public static final long GEOFENCE_EXPIRATION_IN_HOURS = 12;
    /**
     * 12 h × 3600 s × 1000 ms = 43,200,000 ms, the lifetime given to each Geofence built by
     * toGeofence.
     */
    public static final long GEOFENCE_EXPIRATION_TIME = GEOFENCE_EXPIRATION_IN_HOURS * SECONDS_PER_HOUR * MILLISECONDS_PER_SECOND;

    public Double latitude;
    public Double longitude;
    public Double radius;
    public String name;
    public String message;
    public Date lastEnter;
    public Date lastExit;
    public Integer notificationLimit;
    public Long appID;
    public Boolean isActive;
    public Boolean isEnabled;

    /**
     * Builds the Geofence request id from the app id and the geofence id, e.g. appID 7 and id 42
     * give "geofence-7-42"; Locale.US keeps the digits ASCII whatever the device locale.
     */
    public String getKey() {
        return String.format(Locale.US, "geofence-%d-%d", this.appID, this.id);
    }

    public SimpleGeofence() {
    }

    /**
     * A null object leaves every field null, radius included, since the radius floor below runs
     * only inside the null check. Otherwise parsing stops at the first missing required key and
     * keeps the fields set so far.
     */
    public SimpleGeofence(JSONObject jsonData) {

        if (jsonData != null) {
            try {
                this.appID = jsonData.getLong("MobileAppID");
                this.id = jsonData.getLong("ID");

                this.isActive = jsonData.getBoolean("IsActive");
                this.isEnabled = jsonData.getBoolean("IsEnabled");

                // Absent enter or exit times get the fixed past date from getDefaultDate, old
                // enough that the first entrance passes the once-per-hour check.
                this.lastEnter = jsonData.has("LastEnter") ? new Date(jsonData.getLong("LastEnter")) : this.getDefaultDate();
                this.lastExit = jsonData.has("LastExit") ? new Date(jsonData.getLong("LastExit")) : this.getDefaultDate();

                this.latitude = jsonData.getDouble("Latitude");
                this.longitude = jsonData.getDouble("Longitude");

                this.message = sanitize(jsonData.getString("Message"));
                this.name = sanitize(jsonData.getString("Name"));

                this.notificationLimit = jsonData.getInt("NotificationLimit");
                this.radius = jsonData.getDouble("Radius");

            } catch (JSONException e) {
                Log.v("[ERROR - StoreDirectory]", e.getMessage());
            }

            // Radius is floored at 150: 80 becomes 150, 200 stays 200, and a parse that failed
            // before reading "Radius" also gets 150.
            if (this.radius == null || this.radius < 150) {
                this.radius = 150.0;
            }
        }
    }

    /**
     * Reads in the order writeToParcel writes; booleans arrive as 1 or 0 and dates as epoch
     * milliseconds, so none of these can be null here.
     */
    public SimpleGeofence(Parcel in) {
        this();

        this.appID = in.readLong();
        this.id = in.readLong();
        this.isActive = (in.readInt() == 1);
        this.isEnabled = (in.readInt() == 1);

        this.lastEnter = new Date(in.readLong());
        this.lastExit = new Date(in.readLong());

        this.latitude = in.readDouble();
        this.longitude = in.readDouble();

        this.message = in.readString();
        this.name = in.readString();

        this.notificationLimit = in.readInt();
        this.radius = in.readDouble();
    }

    public static Creator<SimpleGeofence> CREATOR = new Creator<SimpleGeofence>() {
        @Override
        public SimpleGeofence createFromParcel(Parcel in) {
            return new SimpleGeofence(in);
        }

        @Override
        public SimpleGeofence[] newArray(int size) {
            return new SimpleGeofence[size];
        }
    };

    /**
     * Every wrapper field is unboxed, and both dates are dereferenced, so all of them must be
     * non-null before writing.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeLong(this.appID);
        dest.writeLong(this.id);
        dest.writeInt(this.isActive ? 1 : 0);
        dest.writeInt(this.isEnabled ? 1 : 0);

        dest.writeLong(this.lastEnter.getTime());
        dest.writeLong(this.lastExit.getTime());

        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);

        dest.writeString(this.message);
        dest.writeString(this.name);

        dest.writeInt(this.notificationLimit);
        dest.writeDouble(this.radius);
    }

    /**
     * Distance in metres from the given location to this geofence's centre, computed by
     * Location.distanceTo.
     */
    public float distanceTo(Location location) {
        Location targetLocation = this.toLocation();
        return location.distanceTo(targetLocation);
    }

    public void wasEntered() {
        Calendar c = Calendar.getInstance();
        this.lastEnter = c.getTime();
    }

    public void wasExited() {
        Calendar c = Calendar.getInstance();
        this.lastExit = c.getTime();
    }


    /**
     * Only a notificationLimit of 1 restricts the result: it is then false unless lastEnter is
     * more than an hour old. For example, a lastEnter 30 minutes ago gives false and 90 minutes
     * ago gives true; a null limit or any other value gives true.
     */
    public Boolean shouldNotifyOnEntrance() {

        Boolean shouldNotify = true;

        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.HOUR_OF_DAY, -1);
        Date time1HourAgo = cal.getTime();

        Log.d("GEOFENCE", String.format(Locale.US, "Last Notification: %s", this.lastEnter));

        // Limited geofences notify at most once per hour
        if (this.notificationLimit != null && this.notificationLimit == GEOFENCE_NOTIFICATION_LIMIT_ONCE_PER_HOUR) {
            // A lastEnter exactly one hour old is not before the cutoff, so it still blocks the
            // notification.
            if (!this.lastEnter.before(time1HourAgo)) {
                shouldNotify = false;
            }
        }

        return shouldNotify;
    }

    /**
     * Registers only the enter transition, so this fence reports no exits; the radius is narrowed
     * to float for the builder.
     */
    public Geofence toGeofence() {
        return new Geofence.Builder()
                .setRequestId(this.getKey())
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER)
                .setCircularRegion(
                        this.latitude,
                        this.longitude,
                        this.radius.floatValue()
                )
                .setExpirationDuration(GEOFENCE_EXPIRATION_TIME)
                .build();
    }

    /**
     * Uses the keys the JSON constructor reads and writes dates as epoch milliseconds, the form
     * that constructor turns back into Dates, so the result can be parsed again. A JSONException
     * is printed and the object built so far is returned.
     */
    public JSONObject toJSON() {
        JSONObject JSON = new JSONObject();
        try {
            JSON.put("MobileAppID", this.appID);
            JSON.put("ID", this.id);
            JSON.put("IsActive", this.isActive);
            JSON.put("IsEnabled", this.isEnabled);
            JSON.put("LastEnter", this.lastEnter.getTime());
            JSON.put("LastExit", this.lastExit.getTime());
            JSON.put("Latitude", this.latitude);
            JSON.put("Longitude", this.longitude);

            JSON.put("Message", this.message);
            JSON.put("Name", this.name);
            JSON.put("NotificationLimit", this.notificationLimit);
            JSON.put("Radius", this.radius);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return JSON;
    }


    /**
     * The Location's provider string is the geofence name; only latitude and longitude are set.
     */
    public Location toLocation() {
        Location targetLocation = new Location(this.name);
        targetLocation.setLatitude(this.latitude);
        targetLocation.setLongitude(this.longitude);

        return targetLocation;
    }

    /**
     * Day 0 of January is normalised by the lenient calendar to the day before January 1; the time
     * of day stays that of the call.
     */
    private Date getDefaultDate() {
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.set(2000, Calendar.JANUARY, 0);
        return new Date(calendar.getTimeInMillis());
    }

}
