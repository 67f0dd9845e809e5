/*
 * Holds one day's opening and closing times for a store, read from JSON or a Parcel; the JSON
 * holds no day, so the owning StoreDirectoryStore sets dayOfWeek from the entry's position in its
 * Hours array.
 */
package com.caldara.tapwrench.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreDirectoryHours extends Model {

    public static Parcelable.Creator<StoreDirectoryHours> CREATOR = new Parcelable.Creator<StoreDirectoryHours>() {
        public StoreDirectoryHours createFromParcel(Parcel source) {
            return new StoreDirectoryHours(source);
        }

        public StoreDirectoryHours[] newArray(int size) {
            return new StoreDirectoryHours[size];
        }
    };

    public Integer dayOfWeek;
    public String openAt;
    public String closeAt;

    public StoreDirectoryHours(JSONObject data) {
        if (data != null) {
            try {
                // isNull is true for both a missing key and a JSON null, so either case leaves the
                // time null, and the store then shows that day as N/A.
                this.openAt = (data.isNull("Open")) ? null : sanitize(data.getString("Open"));
                this.closeAt = (data.isNull("Close")) ? null : sanitize(data.getString("Close"));
                this.dayOfWeek = 0;
            } catch (JSONException e) { }
        }
    }

    public StoreDirectoryHours(Parcel source) {
        this.openAt = source.readString();
        this.closeAt = source.readString();
        this.dayOfWeek = source.readInt();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Written in the same order the Parcel constructor reads them: open, close, day.
        parcel.writeString(this.openAt);
        parcel.writeString(this.closeAt);
        parcel.writeInt(this.dayOfWeek);
    }

    public String toString() {
        return  "StoreDirectoryHours {"
                +"day='"+Integer.toString(this.dayOfWeek)+"'"
                +"open='"+this.openAt+"'"
                +"close='"+this.closeAt+"'"
                +"} " + super.toString();
    }
}
