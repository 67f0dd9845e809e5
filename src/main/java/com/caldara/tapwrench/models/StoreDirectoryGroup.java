/*
 * Holds one group of a store directory, built from a JSON object or from a Parcel and written back
 * to a Parcel; the Parcel constructor must read fields in exactly the order writeToParcel writes
 * them.
 */
package com.caldara.tapwrench.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreDirectoryGroup extends Model {

    public static Parcelable.Creator<StoreDirectoryGroup> CREATOR = new Parcelable.Creator<StoreDirectoryGroup>(){
        public StoreDirectoryGroup createFromParcel(Parcel source) {
            return new StoreDirectoryGroup(source);
        }

        public StoreDirectoryGroup[] newArray(int size) {
            return new StoreDirectoryGroup[size];
        }
    };

    public Integer directoryID;
    public String name;
    public String description;
    public Integer displayOrder;


    public StoreDirectoryGroup(JSONObject data) {
        if (data != null) {
            try {
                // Each get call throws JSONException when its key is missing or has the wrong
                // type, and the catch only logs it, so fields after the failing key stay null. For
                // example, a missing Name leaves name, description and displayOrder unset.
                this.id = data.getInt("GroupId");
                this.directoryID = data.getInt("DirectoryId");
                this.name = sanitize(data.getString("Name"));
                this.description = sanitize(data.getString("Description"));
                this.displayOrder  = data.getInt("DisplayOrder");
            }
            catch (JSONException e) {
                Log.v("[ERROR - StoreDirectoryGroup]", e.getMessage());
            }
        }
    }

    public StoreDirectoryGroup(Parcel source) {
        this.id = source.readLong();
        this.directoryID = source.readInt();
        this.name = source.readString();
        this.description = source.readString();
        this.displayOrder = source.readInt();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Fields are written as id, directoryID, name, description, displayOrder; a new field must
        // go in the same position here and in the Parcel constructor.
        parcel.writeLong(this.id);
        parcel.writeInt(this.directoryID);
        parcel.writeString(this.name);
        parcel.writeString(this.description);
        parcel.writeInt(this.displayOrder);
    }

    public String toString()
    {
        return "StoreDirectoryGroup {"
                +"id='"+Long.toString(this.id)
                +"'name='"+this.name
                +"'description='"+this.description
                +"'displayOrder ='"+Long.toString(this.displayOrder)+"'"
                +"} "+super.toString();
    }
}
