/*
 * Models a locator map module: its name, pixel size, centre Position, image metadata and list of
 * locations. Both the JSON and Parcel constructors first chain to the no-arg constructor, which
 * creates the empty locations list they then fill. In the Parcel layout the id, name and size come
 * first, then the centre as x, y, latitude and longitude, then the metadata's own fields written
 * inline, and finally the typed location list. JSON errors are swallowed silently, so fields read
 * before a failing key keep their values, and locations already parsed stay in the list.
 */
package com.caldara.tapwrench.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.caldara.tapwrench.util.PositionUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeographicMap extends Model {

    public static Parcelable.Creator<GeographicMap> CREATOR = new Parcelable.Creator<GeographicMap>() {
        @Override
        public GeographicMap createFromParcel(Parcel source) {
            return new GeographicMap(source);
        }

        @Override
        public GeographicMap[] newArray(int size) {
            return new GeographicMap[size];
        }
    };

    private String name;
    private int width;
    private int height;
    /**
     * This default Position keeps writeToParcel from meeting a null centre when JSON parsing fails
     * before the centre is read.
     */
    private Position center = new Position();
    /**
     * A placeholder built from an empty JSON object, replaced once the "Image" object has been
     * read.
     */
    private GeographicMapMetadata metadata = new GeographicMapMetadata(new JSONObject());
    private List<GeographicMapLocation> locations;

    public GeographicMap() {
        super();
        this.setLocations(new ArrayList<GeographicMapLocation>());
    }

    public GeographicMap(JSONObject data) {
        // Chaining here creates the locations list before the loop below adds to it.
        this();
        try {
            this.id = data.getLong("LocatorMapModuleId");
            this.name = data.getString("Name");
            this.width = data.getInt("MapWidth");
            this.height = data.getInt("MapHeight");
            // The centre is read from the map record's own top-level keys, not from a nested
            // object.
            this.center = PositionUtil.parsePosition(data);
            this.metadata = new GeographicMapMetadata(data.getJSONObject("Image"));

            JSONArray locations = data.getJSONArray("Locations");
            // Each array entry becomes a GeographicMapLocation, which catches its own JSON errors,
            // but an entry that is not an object makes getJSONObject throw here and ends the loop.
            for (int i = 0; i < locations.length(); i++) {
                this.getLocations().add(new GeographicMapLocation(locations.getJSONObject(i)));
            }
        } catch (JSONException e) {

        }
    }

    public GeographicMap(Parcel parcel) {
        // Chaining here supplies the list that readTypedList fills at the end.
        this();
        this.id = parcel.readLong();
        this.name = parcel.readString();
        this.width = parcel.readInt();
        this.height = parcel.readInt();
        // Java evaluates arguments left to right, so the reads run in the order x, y, latitude,
        // longitude, which matches the four writes in writeToParcel.
        this.center = new Position(parcel.readInt(), parcel.readInt(), parcel.readDouble(), parcel.readDouble());
        // The metadata reads its block straight from the same Parcel with no marker, so this call
        // must sit between the centre and the location list.
        this.metadata = new GeographicMapMetadata(parcel);

        // Each entry is built through GeographicMapLocation.CREATOR, matching writeTypedList in
        // writeToParcel.
        parcel.readTypedList(this.getLocations(), GeographicMapLocation.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.name);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeInt(this.center.getX());
        dest.writeInt(this.center.getY());
        dest.writeDouble(this.center.getLatitude());
        dest.writeDouble(this.center.getLongitude());

        // Written inline rather than as a nested Parcelable, so the reader has to call
        // GeographicMapMetadata's Parcel constructor at exactly this point.
        this.metadata.writeToParcel(dest, flags);

        dest.writeTypedList(this.getLocations());
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public Position getCenter() {
        return center;
    }

    public void setCenter(Position center) {
        this.center = center;
    }

    public GeographicMapMetadata getMetadata() {
        return metadata;
    }

    public void setMetadata(GeographicMapMetadata metadata) {
        this.metadata = metadata;
    }

    /**
     * Returns the live list, so callers that add to it change this map's locations.
     */
    public List<GeographicMapLocation> getLocations() {
        return locations;
    }

    public void setLocations(List<GeographicMapLocation> locations) {
        this.locations = locations;
    }

    @Override
    public String toString() {
        return "GeographicMap{" +
                "name='" + name + '\'' +
                ", width=" + width +
                ", height=" + height +
                ", center=" + center +
                ", metadata=" + metadata +
                ", locations=" + this.getLocations() +
                "} " + super.toString();
    }

}
