/*
 * Models one point on a locator map, with its id, category id, address parts, description, image
 * key, Position and an optional list of category names. It can be built from a JSON record that
 * accepts either of two id keys, from a key/value Map holding only address and coordinates, or
 * from a Parcel. getFullAddress joins the address parts into one line, and getMarkerOptions turns
 * the location into a Google Maps marker. The categories list may be null, and the category
 * helpers then treat it as empty and never create it.
 */
package com.caldara.tapwrench.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.MarkerOptions;
import com.caldara.tapwrench.util.PositionUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeographicMapLocation extends Model {

    public static Parcelable.Creator<GeographicMapLocation> CREATOR = new Parcelable.Creator<GeographicMapLocation>() {
        @Override
        public GeographicMapLocation createFromParcel(Parcel source) {
            return new GeographicMapLocation(source);
        }

        @Override
        public GeographicMapLocation[] newArray(int size) {
            return new GeographicMapLocation[size];
        }
    };

    private String name;
    private int categoryId;
    private String detail;
    private String address;
    private String city;
    private String state;
    private String zipCode;
    private Position position;
    /**
     * Always 0 after JSON parsing, and carried unchanged through a Parcel.
     */
    public int displayLayer;
    public String imageFileKey;
    /**
     * The raw JSON record. It is not written to a Parcel, so it is null after a Parcel round trip.
     */
    private JSONObject config;
    /**
     * From JSON this stays null unless "Activities" has entries, whereas a Parcel always leaves a
     * list, which may be empty.
     */
    private List<String> categories;

    public GeographicMapLocation() {
        super();
    }

    public GeographicMapLocation (JSONObject location) {
        try {
            // "LocatorMapLocationId" wins when present, with "PlaceId" as the fallback. A record
            // with neither key throws here and ends parsing.
            this.id = location.has("LocatorMapLocationId") ? location.getLong("LocatorMapLocationId") : location.getLong("PlaceId");
            // A missing key and an explicit JSON null both become 0.
            this.categoryId = (!location.has("LocatorMapCategoryId") || location.isNull("LocatorMapCategoryId")) ? 0 : location.getInt("LocatorMapCategoryId");
            this.name = location.getString("Name").trim();
            this.address = location.getString("Address").trim();
            this.city = location.getString("City").trim();
            this.state = location.getString("State").trim();
            this.zipCode = location.getString("Zipcode").trim();
            // Runs of newline and carriage-return characters collapse to a single "\n", so
            // "a\r\n\r\nb" becomes "a\nb". Unlike the fields above, the description is not
            // trimmed.
            this.detail = location.getString("Description").replaceAll("[\\n\\r]+", "\n");
            this.imageFileKey = location.getString("Image");
            this.position = PositionUtil.parsePosition(location);
            this.displayLayer = 0;

            // The list is created only for a non-empty "Activities" array, so an empty array
            // leaves categories null, and addCategory later does nothing.
            if (location.has("Activities")) {
                JSONArray categories = location.getJSONArray("Activities");
                if (categories.length() > 0) {
                    this.categories = new ArrayList<>();
                    for (int i = 0; i < categories.length(); i++) {
                        // Only each entry's "Name" string is kept.
                        JSONObject category = (JSONObject) categories.get(i);
                        this.categories.add(category.getString("Name"));
                    }
                }
            }

            // Assigned last, so config is set only when every earlier read succeeded.
            this.config = location;
        } catch (JSONException e) {

        }
    }

    /**
     * Fills only the address parts and position, leaving name, detail, image key and categories
     * null. The zip code key here is "ZipCode", while the JSON key is "Zipcode".
     */
    public GeographicMapLocation(Map<String, Object> data) {
        this.address = (String) data.get("Address");
        this.city = (String) data.get("City");
        this.state = (String) data.get("State");
        this.zipCode = (String) data.get("ZipCode");
        // Both values must be Double objects, and a missing one makes the unboxing below throw
        // NullPointerException.
        Double latitude = (Double) data.get("Latitude");
        Double longitude = (Double) data.get("Longitude");
        // Built with the two-argument Position constructor, so no x or y pixel values are supplied
        // here.
        this.position = new Position(latitude.doubleValue(), longitude.doubleValue());
    }

    public GeographicMapLocation(Parcel parcel) {
        this.id = parcel.readLong();
        this.categoryId = parcel.readInt();
        this.name = parcel.readString();
        this.address = parcel.readString();
        this.city = parcel.readString();
        this.state = parcel.readString();
        this.zipCode = parcel.readString();
        this.detail = parcel.readString();
        this.imageFileKey = parcel.readString();
        this.displayLayer = parcel.readInt();

        // The arguments are read left to right as x, y, latitude, longitude, matching the four
        // writes in writeToParcel.
        this.position = new Position(parcel.readInt(), parcel.readInt(), parcel.readDouble(), parcel.readDouble());

        // A null list is written as an empty read, so an unparcelled location always has a list,
        // empty when no categories were written.
        this.categories = new ArrayList<>();
        parcel.readList(this.categories, String.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeInt(this.categoryId);
        dest.writeString(this.name);
        dest.writeString(this.address);
        dest.writeString(this.city);
        dest.writeString(this.state);
        dest.writeString(this.zipCode);
        dest.writeString(this.detail);
        dest.writeString(this.imageFileKey);
        dest.writeInt(this.displayLayer);

        dest.writeInt(this.position.getX());
        dest.writeInt(this.position.getY());
        dest.writeDouble(this.position.getLatitude());
        dest.writeDouble(this.position.getLongitude());

        // The strings go through writeList's generic value encoding, which readList above decodes.
        dest.writeList(this.categories);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getAddress() {
        return address;
    }

    /**
     * All four parts must be non-null, because each one's length is checked. With address "12 Main
     * St", city "Springfield", state "IL" and zip "62701", the steps give "12 Main St,", then "12
     * Main St, Springfield", then "12 Main St, Springfield, IL", then "12 Main St, Springfield, IL
     * 62701". With an empty address, the result starts with a space, as in " Springfield".
     */
    public String getFullAddress() {
        String fullAddress = "";
        if (this.getAddress().length() > 0) {
            fullAddress = String.format("%s,", this.getAddress());
        }
        if (this.getCity().length() > 0) {
            fullAddress = String.format("%s %s", fullAddress, this.getCity());
        }
        if (this.getState().length() > 0) {
            fullAddress = String.format("%s, %s", fullAddress, this.getState());
        }
        if (this.getZipCode().length() > 0) {
            fullAddress = String.format("%s %s", fullAddress, this.getZipCode());
        }

        return fullAddress;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public Position getPosition() {
        return position;
    }

    public void setPosition(Position position) {
        this.position = position;
    }

    public JSONObject getConfig() {
        return config;
    }

    public List<String> getCategories() {
        return categories;
    }

    /**
     * A null list counts as containing nothing.
     */
    public boolean hasCategory(String category) {
        return (categories != null && categories.contains(category));
    }

    /**
     * Does nothing on a null list, and adds without checking for duplicates, unlike addCategories.
     */
    public void addCategory(String category) {
        if (categories != null) {
            categories.add(category);
        }
    }

    /**
     * Skips names already present, including ones added earlier in the same call, so each name is
     * stored once. A null list, this location's or the given one, adds nothing.
     */
    public void addCategories(List<String> categories) {
        if (this.categories != null && categories != null) {
            for (String categ : categories) {
                if (!this.hasCategory(categ)) {
                    this.categories.add(categ);
                }
            }
        }
    }

    /**
     * Returns null when the latitude or the longitude is exactly 0, so latitude 41.8 with
     * longitude 0 yields no marker, and callers must check for null. The position itself must be
     * non-null.
     */
    public MarkerOptions getMarkerOptions() {
        MarkerOptions options = null;
        Position position = this.getPosition();

        if (position.getLatitude() != 0 && position.getLongitude() != 0) {
            options = new MarkerOptions();
            options.position(position.toLatLng());
            options.title(this.getName());
            options.snippet(this.getFullAddress());
        }

        return options;
    }

    /**
     * Leaves out the image key, categories and config, and appends the superclass's string.
     */
    @Override
    public String toString() {
        return "GeographicMapLocation{" +
                "name='" + name + '\'' +
                ", categoryId=" + categoryId +
                ", detail='" + detail + '\'' +
                ", address='" + address + '\'' +
                ", city='" + city + '\'' +
                ", state='" + state + '\'' +
                ", zipCode='" + zipCode + '\'' +
                ", position=" + position +
                ", displayLayer=" + displayLayer +
                "} " + super.toString();
    }

}
