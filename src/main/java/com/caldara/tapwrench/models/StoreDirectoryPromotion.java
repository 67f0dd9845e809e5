/*
 * Holds one promotion of a store: its texts, images, store name, validity dates and four state
 * flags, read from JSON or a Parcel and written back to a Parcel. Dates are parsed from JSON by
 * the inherited convertStringToDate and cross a Parcel as epoch milliseconds; the flags cross as 1
 * or 0. hasImage and hasStoreImage treat a null or empty path as absent, and getValidDates turns
 * the date range into one display line.
 */
package com.caldara.tapwrench.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreDirectoryPromotion extends Model {

    public static Parcelable.Creator<StoreDirectoryPromotion> CREATOR = new Parcelable.Creator<StoreDirectoryPromotion>() {
        public StoreDirectoryPromotion createFromParcel(Parcel source) {
            return new StoreDirectoryPromotion(source);
        }

        public StoreDirectoryPromotion[] newArray(int size) {
            return new StoreDirectoryPromotion[size];
        }
    };

    public Integer storeID;
    public String title;
    public String description;
    public String finePrint;
    public String image;
    public String storeName;
    public String storeImage;
    public String storeLogo;
    public Date startDate;
    public Date endDate;

    public Boolean isPromoted;
    public Boolean isAvailable;
    public Boolean isExpired;
    public Boolean isUpcoming;

    /**
     * All keys are required but Image, StoreImage and StoreLogo. The first missing key stops
     * parsing, and every field after it, including the four flags, stays null.
     */
    public StoreDirectoryPromotion(JSONObject data) {
        if (data != null) {
            try {
                this.id = data.getInt("PromotionId");
                this.storeID = data.getInt("StoreId");
                this.title = sanitize(data.getString("Title"));
                this.description = sanitize(data.getString("Description"));
                this.finePrint = sanitize(data.getString("FinePrint"));
                // A JSON null image is no image, not the text "null".
                this.image = sanitize(data.isNull("Image") ? "" : data.getString("Image"));
                this.storeImage = sanitize(data.isNull("StoreImage") ? "" : data.getString("StoreImage"));
                this.storeLogo = sanitize(data.isNull("StoreLogo") ? "" : data.getString("StoreLogo"));
                this.storeName = sanitize(data.getString("StoreName"));
                // Both dates use the same DATE_TIME_UNIVERSAL format type and are read only after
                // every text field has been read.
                this.startDate = this.convertStringToDate(data.getString("StartDate"), DateFormatType.DATE_TIME_UNIVERSAL);
                this.endDate = this.convertStringToDate(data.getString("EndDate"), DateFormatType.DATE_TIME_UNIVERSAL);
                // Available, Expired and Upcoming lack the Is prefix that IsPromoted has;
                // StoreDirectoryStore keeps a promotion only when isAvailable is true.
                this.isPromoted = data.getBoolean("IsPromoted");
                this.isAvailable = data.getBoolean("Available");
                this.isExpired = data.getBoolean("Expired");
                this.isUpcoming = data.getBoolean("Upcoming");
            }
            catch (JSONException e) {
                Log.v("[ERROR - StoreDirectoryPromotion]", e.getMessage());
            }
        }
    }

    /**
     * Reads in exactly the order writeToParcel writes; each flag is true only when its int is 1.
     */
    public StoreDirectoryPromotion(Parcel source) {
        this.id = source.readLong();
        this.storeID = source.readInt();
        this.title = source.readString();
        this.description = source.readString();
        this.finePrint = source.readString();
        this.image = source.readString();
        this.storeImage = source.readString();
        this.storeLogo = source.readString();
        this.storeName = source.readString();
        // Dates are rebuilt from the millisecond values that writeToParcel wrote with getTime.
        this.startDate = new Date(source.readLong());
        this.endDate = new Date(source.readLong());
        this.isPromoted = (source.readInt() == 1);
        this.isAvailable = (source.readInt() == 1);
        this.isExpired = (source.readInt() == 1);
        this.isUpcoming = (source.readInt() == 1);
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeLong(this.id);
        parcel.writeInt(this.storeID);
        parcel.writeString(this.title);
        parcel.writeString(this.description);
        parcel.writeString(this.finePrint);
        parcel.writeString(this.image);
        parcel.writeString(this.storeImage);
        parcel.writeString(this.storeLogo);
        parcel.writeString(this.storeName);
        parcel.writeLong(this.startDate.getTime());
        parcel.writeLong(this.endDate.getTime());
        // The Boolean flags are unboxed here, so each must be set; the JSON constructor sets all
        // four only when every required key was read.
        parcel.writeInt(this.isPromoted ? 1 : 0);
        parcel.writeInt(this.isAvailable ? 1 : 0);
        parcel.writeInt(this.isExpired ? 1 : 0);
        parcel.writeInt(this.isUpcoming ? 1 : 0);
    }

    /**
     * The title is printed under the label name.
     */
    public String toString() {
        return  "StoreDirectoryPromotion {"
                +"id='"+Long.toString(this.id)
                +"'name='"+this.title
                +"'description='"+this.description
                +"'image='"+this.image+"'" +
                "} " + super.toString();
    }

    /**
     * Treats both null and the empty string as no image, which covers a field left unset by a
     * failed parse as well as an empty path.
     */
    public Boolean hasImage() {
        return (this.image != null && !this.image.equals(""));
    }
    public Boolean hasStoreImage() {
        return (this.storeImage != null && !this.storeImage.equals(""));
    }

    public String getValidDates() {
        // Month and day carry no leading zeros and the year has two digits; Locale.US fixes the
        // locale, so the output does not follow the device setting.
        SimpleDateFormat fmt = new SimpleDateFormat("M-d-yy", Locale.US);
        return getValidDates(fmt, "through");
    }

    public String getValidDates(SimpleDateFormat dateFormatter, String separator) {
        // Produces start, separator and end joined by single spaces, so the no-argument form gives
        // the start date, the word through, then the end date.
        return String.format("%s %s %s", dateFormatter.format(this.startDate), separator, dateFormatter.format(this.endDate));
    }
}
