/*
 * Models one store directory category parsed from JSON and passed between Android components as a
 * Parcel. The Parcel constructor reads the fields in the order writeToParcel writes them.
 */
package com.caldara.tapwrench.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreDirectoryCategory extends Model {

    public Integer directoryID;
    public String name;
    public String color;
    public String detail;
    public String image;
    public Integer displayOrder;

    /**
     * JSON nulls in the text fields become empty strings before sanitize, and a null
     * "DisplayOrder" becomes 0. "CategoryId" and "DirectoryId" are required, and a missing one
     * ends the parse, leaving every later field null.
     */
    public StoreDirectoryCategory(JSONObject jsonData) {

        if (jsonData != null) {
            try {
                // The int read here widens to the long id that writeToParcel writes with
                // writeLong.
                this.id = jsonData.getInt("CategoryId");
                this.directoryID = jsonData.getInt("DirectoryId");

                this.name = sanitize(jsonData.isNull("Name") ? "" : jsonData.getString("Name"));
                this.color = sanitize(jsonData.isNull("Color") ? "" : jsonData.getString("Color"));

                this.detail = sanitize(jsonData.isNull("Description") ? "" : jsonData.getString("Description"));
                this.image = sanitize(jsonData.isNull("Image") ? "" : jsonData.getString("Image"));

                this.displayOrder = jsonData.isNull("DisplayOrder") ? 0 : jsonData.getInt("DisplayOrder");

            } catch (JSONException e) {
                Log.v("[ERROR - StoreDirectoryCategory]", e.getMessage());
            }
        }
    }

    /*

        Parcelable Implementation

     */
    public StoreDirectoryCategory(Parcel in) {
        // id is read as a long to match writeLong; directoryID and displayOrder come back from
        // ints, so after a round trip they are never null.
        this.id = in.readLong();
        this.directoryID = in.readInt();
        this.name = in.readString();
        this.color = in.readString();
        this.detail = in.readString();
        this.image = in.readString();
        this.displayOrder = in.readInt();
    }

    public static Creator<StoreDirectoryCategory> CREATOR = new Creator<StoreDirectoryCategory>() {
        @Override
        public StoreDirectoryCategory createFromParcel(Parcel in) {
            return new StoreDirectoryCategory(in);
        }

        @Override
        public StoreDirectoryCategory[] newArray(int size) {
            return new StoreDirectoryCategory[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // directoryID and displayOrder are unboxed, so both must be non-null before writing; a
        // JSON parse that stopped before them leaves them null.
        dest.writeLong(this.id);
        dest.writeInt(this.directoryID);
        dest.writeString(this.name);
        dest.writeString(this.color);
        dest.writeString(this.detail);
        dest.writeString(this.image);
        dest.writeInt(this.displayOrder);
    }

    @Override
    public String toString() {
        return "StoreDirectoryCategory {" +
                "id='" + Long.toString(this.id) + "'" +
                "name='" + name + "'" +
                "detail='" + detail + "'" +
                "image='" + image + "'" +
                "displayOrder ='" + Long.toString(displayOrder) + "'" +
                "} " + super.toString();
    }
}
