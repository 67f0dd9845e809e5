/*
 * Models a store directory: a header name, a plans flag and five child lists (hours, categories,
 * promotions, groups and stores), each built from a matching JSON array. The JSON constructor
 * fills the lists in that order, and writeToParcel and the Parcel constructor carry the same data
 * in one fixed order. The hours list is indexed by day of week from 0, which hoursForDay and
 * hoursForToday rely on. The id lookups scan the promotion and store lists.
 */
package com.caldara.tapwrench.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreDirectory extends Model {

    public String name;
    public Boolean plansEnabled = false;

    public ArrayList<StoreDirectoryHours> hours = new ArrayList<>();
    public ArrayList<StoreDirectoryCategory> categories = new ArrayList<>();
    public ArrayList<StoreDirectoryPromotion> promotions = new ArrayList<>();
    public ArrayList<StoreDirectoryGroup> groups = new ArrayList<>();
    public ArrayList<StoreDirectoryStore> stores = new ArrayList<>();



    /*
        Default Model Constructor
     */
    public StoreDirectory() {
    }

    public StoreDirectory(JSONObject jsonData) {
        this();

        if (jsonData != null) {
            try {
                this.id = jsonData.getLong("PagePartId");
                this.name = sanitize(jsonData.getString("HeaderText"));
                // A missing "PlansEnabled" keeps false instead of throwing, unlike the other keys.
                this.plansEnabled = jsonData.has("PlansEnabled") ? jsonData.getBoolean("PlansEnabled") : false;

                // Arrays are read one after another, so a missing array ends the parse: a
                // directory with no "Hours" key also gets empty categories, promotions, groups and
                // stores.
                JSONArray hoursJSONArray = jsonData.getJSONArray("Hours");
                for (int i = 0; i < hoursJSONArray.length(); i++) {
                    StoreDirectoryHours h = new StoreDirectoryHours((JSONObject) hoursJSONArray.get(i));
                    // The array position becomes the day index, so the server's order defines the
                    // days; element 0 is the one hoursForToday picks on Sunday.
                    h.dayOfWeek = i;
                    this.hours.add(h);
                }

                JSONArray categoriesJSONArray = jsonData.getJSONArray("Categories");
                for (int i = 0; i < categoriesJSONArray.length(); i++) {
                    StoreDirectoryCategory c = new StoreDirectoryCategory((JSONObject) categoriesJSONArray.get(i));
                    this.categories.add(c);
                }

                JSONArray promoJSONArray = jsonData.getJSONArray("Promotions");
                for (int i = 0; i < promoJSONArray.length(); i++) {
                    StoreDirectoryPromotion p = new StoreDirectoryPromotion((JSONObject) promoJSONArray.get(i));
                    // Promotions whose isAvailable is false are dropped here, so they never reach
                    // getPromotionById or the Parcel.
                    if (p.isAvailable) {
                        this.promotions.add(p);
                    }
                }

                JSONArray groupsJSONArray = jsonData.getJSONArray("Groups");
                for (int i = 0; i < groupsJSONArray.length(); i++) {
                    StoreDirectoryGroup g = new StoreDirectoryGroup((JSONObject) groupsJSONArray.get(i));
                    this.groups.add(g);
                }

                JSONArray storesJSONArray = jsonData.getJSONArray("Stores");
                for (int i = 0; i < storesJSONArray.length(); i++) {
                    StoreDirectoryStore s = new StoreDirectoryStore((JSONObject) storesJSONArray.get(i));
                    this.stores.add(s);
                }

            } catch (JSONException e) {
                Log.v("[ERROR - StoreDirectory]", e.getMessage());
            }
        }
    }

    /*

        Parcelable Implementation

     */
    public StoreDirectory(Parcel in) {
        // Reads in the order writeToParcel writes, with plansEnabled last; each readTypedList
        // fills a list that the field initialisers created empty.
        this();
        this.id = in.readLong();
        this.name = in.readString();
        in.readTypedList(this.hours, StoreDirectoryHours.CREATOR);
        in.readTypedList(this.categories, StoreDirectoryCategory.CREATOR);
        in.readTypedList(this.promotions, StoreDirectoryPromotion.CREATOR);
        in.readTypedList(this.groups, StoreDirectoryGroup.CREATOR);
        in.readTypedList(this.stores, StoreDirectoryStore.CREATOR);
        // Any value other than 1 reads as false.
        this.plansEnabled = (in.readInt() == 1);
    }

    public static Creator<StoreDirectory> CREATOR = new Creator<StoreDirectory>() {
        @Override
        public StoreDirectory createFromParcel(Parcel in) {
            return new StoreDirectory(in);
        }

        @Override
        public StoreDirectory[] newArray(int size) {
            return new StoreDirectory[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.name);
        dest.writeTypedList(this.hours);
        dest.writeTypedList(this.categories);
        dest.writeTypedList(this.promotions);
        dest.writeTypedList(this.groups);
        dest.writeTypedList(this.stores);
        dest.writeInt(this.plansEnabled ? 1 : 0);
    }

    //
    //      Getters and Setters
    //

    public String getTitle() {
        return name;
    }

    public void setTitle(String title) {
        this.name = title;
    }

    @Override
    public String toString() {
        return "StoreDirectory {" +
                "name='" + name + '\'' +
                '}' +
                " " + super.toString();
    }


    /*

        Helpers

     */

    public StoreDirectoryPromotion getPromotionById(int promotionID) {
        // Linear scan that returns the first promotion whose id equals the argument, or null when
        // none does; only available promotions are in this list.
        Iterator<StoreDirectoryPromotion> iterator = this.promotions.iterator();
        while (iterator.hasNext()) {
            StoreDirectoryPromotion promotion = iterator.next();
            if (promotion.getId() == promotionID) {
                return promotion;
            }
        }

        return null;
    }

    public StoreDirectoryStore getStoreById(int storeID) {
        // Same scan over the stores, returning the first match or null.
        Iterator<StoreDirectoryStore> iterator = this.stores.iterator();
        while (iterator.hasNext()) {
            StoreDirectoryStore store = iterator.next();
            if (store.getId() == storeID) {
                return store;
            }
        }

        return null;
    }

    /**
     * Formats the entry as "open - close", or "N/A" for a closed day (no open or close time), as
     * StoreDirectoryStore does. Returns an empty string when the list has no entry for that day,
     * e.g. day 6 with only 5 entries.
     */
    public String hoursForDay(Integer dayOfWeek) {
        String _hoursForDay = "";
        if (this.hours.size() > dayOfWeek) {
            StoreDirectoryHours hours = this.hours.get(dayOfWeek);
            _hoursForDay = (hours.openAt != null && hours.closeAt != null)
                    ? String.format("%s - %s", hours.openAt, hours.closeAt) : "N/A";
        }
        return _hoursForDay;
    }

    /**
     * Picks today by the device's default time zone; Saturday maps to index 6, so a list of six
     * entries gives "" on Saturdays.
     */
    public String hoursForToday() {
        final Calendar calendar = Calendar.getInstance();
        // Calendar days start at 1 (Sunday); hours are indexed from 0
        final int day = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        return hoursForDay(day);
    }

}
