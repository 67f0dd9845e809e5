/*
 * Models one store of a store directory: contact details, address, social handles, map position,
 * display settings, and lists of daily hours, categories and available promotions. The JSON
 * constructor reads keys one after another and fills the lists from nested arrays; the Parcel
 * constructor and writeToParcel move the same data in one fixed order. Display helpers format the
 * address, social URLs and hours. The favorite methods keep store IDs in AppSettings, loading a
 * fresh AppSettings on each call and saving it after a change.
 */
package com.caldara.tapwrench.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.util.Log;

import com.caldara.tapwrench.util.AppSettings;
import com.caldara.tapwrench.util.PositionUtil;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreDirectoryStore extends Model {

    public static Parcelable.Creator<StoreDirectoryStore> CREATOR = new Parcelable.Creator<StoreDirectoryStore>() {
        public StoreDirectoryStore createFromParcel(Parcel source) {
            return new StoreDirectoryStore(source);
        }

        public StoreDirectoryStore[] newArray(int size) {
            return new StoreDirectoryStore[size];
        }
    };

    public String name;
    public String description;
    public String image;
    public String logo;
    public String phone;
    public Position position;
    public String address;
    public String city;
    public String state;
    public String zipCode;
    public String url;
    public String facebook;
    public String twitter;
    public String instagram;

    public Integer displayOrder;
    public Integer displayLayer;
    public Integer groupID;
    public Integer directoryID;
    public Boolean isActive;
    public Boolean isFeatured;
    /**
     * The lists start empty, so a failed JSON parse leaves them usable and the Parcel constructor
     * can fill them in place.
     */
    public ArrayList<StoreDirectoryHours> hours = new ArrayList();
    public ArrayList<StoreDirectoryCategory> categories = new ArrayList();
    public ArrayList<StoreDirectoryPromotion> promotions = new ArrayList();

    public StoreDirectoryStore(){
        super();
    }
    public StoreDirectoryStore(JSONObject data) {
        this();
        if (data != null) {
            // Keys are read in this order and the first JSONException ends the parse, so every
            // later field stays null while the lists keep what was already added. For example, a
            // missing City keeps the categories but leaves every field read after it unset.
            try {
                this.id = data.getInt("Id");
                this.directoryID = data.getInt("DirectoryId");
                this.address = sanitize(data.getString("Address"));
                if (data.has("Categories")) {
                    JSONArray catData = data.getJSONArray("Categories");
                    for (int i = 0; i < catData.length(); i++) {
                        // Each array element must be a JSON object, and each category is added
                        // whatever its own parse yields.
                        StoreDirectoryCategory cat = new StoreDirectoryCategory((JSONObject) catData.get(i));
                        this.categories.add(cat);
                    }
                }
                this.city = sanitize(data.getString("City"));
                this.description = sanitize(data.getString("Description"));
                if (this.description != null) {
                    // The two-character sequences backslash-n and backslash-r become real newline
                    // and carriage return characters before Html.fromHtml reduces the markup to
                    // plain text.
                    description = description.replace("\\n", "\n");
                    description = description.replace("\\r", "\r");
                    this.description = Html.fromHtml(description).toString();
                }
                // isNull is also true for a missing key, so an absent or null DisplayOrder becomes
                // 0; the same holds for LocatorMapGroupId below, and for IsActive and IsFeatured,
                // which become false.
                this.displayOrder = (data.isNull("DisplayOrder")) ? 0 : data.getInt("DisplayOrder");
                // JSON never supplies a layer; only a Parcel can carry a different value.
                this.displayLayer = 0;
                this.facebook = sanitize(data.getString("Facebook"));
                this.groupID = (data.isNull("LocatorMapGroupId")) ? 0 : data.getInt("LocatorMapGroupId");
                if (data.has("Hours")) {
                    JSONArray hoursData = data.getJSONArray("Hours");
                    for (int i = 0; i < hoursData.length(); i++) {
                        StoreDirectoryHours h = new StoreDirectoryHours((JSONObject) hoursData.get(i));
                        // The day index is the entry's position in the array, which hoursForToday
                        // reads with Sunday as 0.
                        h.dayOfWeek = i;
                        this.hours.add(h);
                    }
                }
                this.image = sanitize(data.getString("Image"));
                this.instagram = sanitize(data.getString("Instagram"));
                this.isActive = (data.isNull("IsActive")) ? false : data.getBoolean("IsActive");
                this.isFeatured = (data.isNull("IsFeatured")) ? false : data.getBoolean("IsFeatured");
                this.logo = sanitize(data.getString("Logo"));
                // When sanitize gives null for the logo, the store image stands in.
                this.logo = (this.logo == null) ? this.image : this.logo;
                this.name = sanitize(data.getString("Name"));
                this.position = PositionUtil.parsePosition(data, null, null, "Latitude", "Longitude");
                this.phone = sanitize(data.getString("Phone"));
                if (data.has("Promotions")) {
                    JSONArray promoData = data.getJSONArray("Promotions");
                    for (int i = 0; i < promoData.length(); i++) {
                        StoreDirectoryPromotion promo = new StoreDirectoryPromotion((JSONObject) promoData.get(i));
                        // Only promotions flagged available are kept, so getPromotionById never
                        // finds the others.
                        if (promo.isAvailable) {
                            this.promotions.add(promo);
                        }
                    }
                }
                this.state = sanitize(data.getString("State"));
                this.twitter = sanitize(data.getString("Twitter"));
                this.url = sanitize(data.getString("Url"));
                this.zipCode = sanitize(data.getString("ZipCode"));
            } catch (JSONException e) {
                Log.v("[ERROR - StoreDirectoryStore]", e.getMessage());
            }
            // The log call sits after the catch, so a store whose parse stopped early is logged
            // too.
            Log.v("STORE", this.toString());
        }
    }

    public StoreDirectoryStore(Parcel source) {
        // Reads fields in exactly the order writeToParcel writes them, with id placed among the
        // others rather than first; any change must be made in both places.
        this();
        this.address = source.readString();
        this.city = source.readString();
        this.description = source.readString();
        this.directoryID = source.readInt();
        this.displayLayer = source.readInt();
        this.displayOrder = source.readInt();
        this.facebook = source.readString();
        this.groupID = source.readInt();
        this.id = source.readLong();
        this.isActive = (source.readInt() == 1);
        this.isFeatured = (source.readInt() == 1);
        this.image = source.readString();
        this.instagram = source.readString();
        this.logo = source.readString();
        this.name = source.readString();
        this.phone = source.readString();
        // Position is read as a Parcelable with its own class loader, matching writeParcelable in
        // writeToParcel.
        this.position = source.readParcelable(Position.class.getClassLoader());
        this.state = source.readString();
        this.twitter = source.readString();
        this.url = source.readString();
        this.zipCode = source.readString();
        // The typed lists fill the lists made at declaration, using the CREATOR of each element
        // class.
        source.readTypedList(this.hours, StoreDirectoryHours.CREATOR);
        source.readTypedList(this.categories, StoreDirectoryCategory.CREATOR);
        source.readTypedList(this.promotions, StoreDirectoryPromotion.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // A store whose parse stopped early has null numbers and flags; they go as 0 and false.
        parcel.writeString(this.address);
        parcel.writeString(this.city);
        parcel.writeString(this.description);
        parcel.writeInt(this.directoryID == null ? 0 : this.directoryID);
        parcel.writeInt(this.displayLayer == null ? 0 : this.displayLayer);
        parcel.writeInt(this.displayOrder == null ? 0 : this.displayOrder);
        parcel.writeString(this.facebook);
        parcel.writeInt(this.groupID == null ? 0 : this.groupID);
        parcel.writeLong(this.id);
        parcel.writeInt(this.isActive != null && this.isActive ? 1 : 0);
        parcel.writeInt(this.isFeatured != null && this.isFeatured ? 1 : 0);
        parcel.writeString(this.image);
        parcel.writeString(this.instagram);
        parcel.writeString(this.logo);
        parcel.writeString(this.name);
        parcel.writeString(this.phone);
        parcel.writeParcelable(this.position, flags);
        parcel.writeString(this.state);
        parcel.writeString(this.twitter);
        parcel.writeString(this.url);
        parcel.writeString(this.zipCode);
        parcel.writeTypedList(this.hours);
        parcel.writeTypedList(this.categories);
        parcel.writeTypedList(this.promotions);
    }

    /**
     * Builds the address only when both city and state are set. Address A, city C, state S and zip
     * Z give A, a comma and line break, then C, S Z. Otherwise it returns the description, which
     * may be null.
     */
    public String fullAddress() {
        String _fullAddress = "";
        if (this.city !=null && this.state != null) {
            if (this.address != null) {
                _fullAddress = String.format("%s,\n", this.address);
            }
            // City and state are already known to be set here, so only the address and zip checks
            // can skip a part.
            if (this.city != null) {
                _fullAddress = String.format("%s%s", _fullAddress, this.city);
            }
            if (this.state != null) {
                _fullAddress = String.format("%s, %s", _fullAddress, this.state);
            }
            if (this.zipCode != null) {
                _fullAddress = String.format("%s %s", _fullAddress, this.zipCode);
            }
        }
        else {
            _fullAddress = this.description;
        }
        return _fullAddress;
    }

    public String toString()
    {
        return  "StoreDirectoryStore {"
                +"id='"+Long.toString(this.id)+"'"
                +"name='"+this.name+"'"
                +"description='"+this.description+"'"
                +"image='"+this.image+"'"
                +"displayOrder ='"+this.displayOrder+"'"
                +"displayLayer="+this.displayLayer+"'"
                +"position='"+((this.position == null) ? "n/a": this.position.toString())+"'"
                +"groupID ='"+this.groupID+"'"+
                "} " + super.toString();
    }

// Helpers
    public Boolean hasCategory(int categoryID) {
        // Returns false for an empty list; each category ID is cast to int before it is compared.
        Boolean result = false;
        for (StoreDirectoryCategory cat : this.categories) {
            if ((int) cat.getId() == categoryID) {
                result = true;
                break;
            }
        }
        return result;
    }
    public int[] getCategoryIDs() {
        // The IDs keep the list's order and are cast to int.
        int[] ids = new int[this.categories.size()];
        for(int i = 0; i < this.categories.size(); i++) {
            ids[i] = (int) this.categories.get(i).getId();
        }

        return ids;
    }
    /**
     * A value containing http anywhere is used as given. Otherwise it is taken as a handle and
     * appended to the site's base URL. An empty or null value gives the empty string.
     */
    public String getFacebookUrl() {
        return (this.hasFacebook()) ? (this.facebook.indexOf("http") > -1) ? facebook : String.format("http://www.facebook.com/%s", this.facebook) : "";
    }
    /**
     * Same rule as getFacebookUrl, with the Instagram base URL.
     */
    public String getInstagramUrl() {
        return (this.hasInstagram()) ? (this.instagram.indexOf("http") > -1) ? instagram : String.format("http://www.instagram.com/%s", this.instagram) : "";
    }
    public String getTwitterUrl() {
        return (this.hasTwitter()) ? (this.twitter.indexOf("http") > -1) ? twitter : String.format("http://www.twitter.com/%s", this.twitter) : "";
    }
    /**
     * Linear search by ID; returns null when no kept promotion matches.
     */
    public StoreDirectoryPromotion getPromotionById(int promotionID)
    {
        StoreDirectoryPromotion promotion = null;
        for(StoreDirectoryPromotion p : this.promotions){
            if(p.getId() == promotionID){
                promotion = p;
                break;
            }
        }
        return promotion;
    }
    /**
     * A website alone also counts as social.
     */
    public boolean hasSocial() {
        return (this.hasFacebook() || this.hasInstagram() || this.hasTwitter() || this.hasWeb());
    }
    public boolean hasFacebook() {
        return (this.facebook != null && !this.facebook.equals(""));
    }
    public boolean hasInstagram() {
        return (this.instagram != null && !this.instagram.equals(""));
    }
    public boolean hasTwitter() {
        return (this.twitter != null && !this.twitter.equals(""));
    }
    public boolean hasWeb() {
        return (this.url != null && !this.url.equals(""));
    }
    /**
     * dayOfWeek is a 0-based index into hours; N/A comes back when the list is too short or either
     * time is missing.
     */
    public String hoursForDay(Integer dayOfWeek) {
        String _hoursForDay = "N/A";
        if (this.hours.size() > dayOfWeek) {
            StoreDirectoryHours hours = this.hours.get(dayOfWeek);
            if (hours.openAt != null && hours.closeAt != null) {
                _hoursForDay = String.format("%s - %s", hours.openAt, hours.closeAt);
            }
        }
        return _hoursForDay;

    }
    public String hoursForToday() {
        Calendar calendar = Calendar.getInstance();
        int day = calendar.get(Calendar.DAY_OF_WEEK);
        // Calendar numbers days from 1 for Sunday to 7 for Saturday, in the device's default time
        // zone; subtracting 1 gives the 0-based index, so Wednesday, 4, reads hours entry 3.
        day--;
        return hoursForDay(day);
    }

    public void addToFavorites(Context context){
        // The check keeps an ID from being added twice; AppSettings is loaded from the context,
        // changed and saved each time.
        if(!this.isFavorite(context)){
            AppSettings appSettings = new AppSettings(context);
            appSettings.favoriteStoreIDs.add((int)this.getId());
            appSettings.save();
        }
    }

    public boolean isFavorite(Context context){
        AppSettings appSettings = new AppSettings(context);
        for ( Integer storeID : appSettings.favoriteStoreIDs ) {
            // storeID is unboxed, so the comparison is by value, not by reference.
            if(storeID == getId()){
                return true;
            }
        }
        return false;
    }

    public void removeFromFavorites(Context context){
        if(this.isFavorite(context)){
            AppSettings appSettings = new AppSettings(context);
            ArrayList<Integer> updatedFavorites = new ArrayList<Integer>();
            for ( Integer storeID : appSettings.favoriteStoreIDs ) {
                // Unboxing compares by value; every entry equal to this ID is dropped, duplicates
                // included.
                if(storeID != (int)this.getId()){
                    updatedFavorites.add(storeID);
                }
            }
            // The filtered list replaces the stored one, and save persists it.
            appSettings.favoriteStoreIDs = updatedFavorites;
            appSettings.save();
        }
    }
}
