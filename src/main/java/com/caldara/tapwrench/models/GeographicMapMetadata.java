/*
 * Describes a locator map's image: two corner Positions that tie pixels to coordinates, a
 * meters-per-pixel scale, the image's name, pixel size, update date, file key and an active flag.
 * The JSON constructor reads the corners through PositionUtil with explicit key names and stops at
 * the first JSON error, leaving later fields at their defaults. The Parcel layout is each corner
 * as x, y, latitude and longitude, then scale, name, width, height, the date as milliseconds with
 * -1 for null, the file key and the flag as 1 or 0. GeographicMap writes this block inline without
 * any framing, so the read and write orders here must stay identical.
 */
package com.caldara.tapwrench.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.caldara.tapwrench.util.PositionUtil;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class GeographicMapMetadata extends Model {

    public static Parcelable.Creator<GeographicMapMetadata> CREATOR = new Parcelable.Creator<GeographicMapMetadata>() {
        @Override
        public GeographicMapMetadata createFromParcel(Parcel source) {
            return new GeographicMapMetadata(source);
        }

        @Override
        public GeographicMapMetadata[] newArray(int size) {
            return new GeographicMapMetadata[size];
        }
    };

    private Position topLeft;
    private Position bottomRight;
    private double metersPerPixel;
    private String name;
    private int width;
    private int height;
    private Date dateUpdated;
    private String fileKey;
    private boolean isActive;

    public GeographicMapMetadata(JSONObject data) {
        try {
            // Passes the exact key names for x, y, latitude and longitude, since the corners do
            // not use the default key names.
            this.topLeft = PositionUtil.parsePosition(data, "TopLeftX", "TopLeftY", "TopLeftLatitude", "TopLeftLongitude");
            this.bottomRight = PositionUtil.parsePosition(data, "BottomRightX", "BottomRightY", "BottomRightLatitude", "BottomRightLongitude");
            this.metersPerPixel = data.getDouble("MetersPerPixel");
            this.name = data.getString("Name");
            this.width = data.getInt("Width");
            this.height = data.getInt("Height");
            // Parsed with the same DATE_TIME_SITEWRENCH format as the other models.
            this.dateUpdated = this.convertStringToDate(data.getString("DateUpdated"), DateFormatType.DATE_TIME_SITEWRENCH);
            this.fileKey = data.getString("FileKey");
            // Only exactly 1 counts as active, so 0, 2 and -1 all give false.
            this.isActive = (data.getInt("IsActive") == 1);
        } catch (JSONException e) {

        }
    }

    public GeographicMapMetadata(Parcel parcel) {
        // Arguments are evaluated left to right, so each corner consumes x, y, latitude and
        // longitude in the order they were written.
        this.topLeft = new Position(parcel.readInt(), parcel.readInt(), parcel.readDouble(), parcel.readDouble());
        this.bottomRight = new Position(parcel.readInt(), parcel.readInt(), parcel.readDouble(), parcel.readDouble());
        this.metersPerPixel = parcel.readDouble();
        this.name = parcel.readString();
        this.width = parcel.readInt();
        this.height = parcel.readInt();
        long dateUpdated = parcel.readLong();
        // -1 is the marker for a null date.
        this.dateUpdated = (dateUpdated == -1 ? null : new Date(dateUpdated));
        this.fileKey = parcel.readString();
        this.isActive = (parcel.readInt() == 1);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Both corners must be non-null here, because their getters are called without a check.
        dest.writeInt(this.topLeft.getX());
        dest.writeInt(this.topLeft.getY());
        dest.writeDouble(this.topLeft.getLatitude());
        dest.writeDouble(this.topLeft.getLongitude());

        dest.writeInt(this.bottomRight.getX());
        dest.writeInt(this.bottomRight.getY());
        dest.writeDouble(this.bottomRight.getLatitude());
        dest.writeDouble(this.bottomRight.getLongitude());

        dest.writeDouble(this.metersPerPixel);
        dest.writeString(this.name);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        // -1 marks a missing dateUpdated.
        dest.writeLong(this.dateUpdated == null ? -1 : this.dateUpdated.getTime());
        dest.writeString(this.fileKey);
        // The boolean is stored as an int, and the reader treats only 1 as true.
        dest.writeInt((this.isActive ? 1 : 0));
    }

    public Position getTopLeft() {
        return topLeft;
    }

    public void setTopLeft(Position topLeft) {
        this.topLeft = topLeft;
    }

    public Position getBottomRight() {
        return bottomRight;
    }

    public void setBottomRight(Position bottomRight) {
        this.bottomRight = bottomRight;
    }

    public double getMetersPerPixel() {
        return metersPerPixel;
    }

    public void setMetersPerPixel(double metersPerPixel) {
        this.metersPerPixel = metersPerPixel;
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

    public Date getDateUpdated() {
        return dateUpdated;
    }

    public void setDateUpdated(Date dateUpdated) {
        this.dateUpdated = dateUpdated;
    }

    public String getFileKey() {
        return fileKey;
    }

    public void setFileKey(String fileKey) {
        this.fileKey = fileKey;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean active) {
        isActive = active;
    }

    @Override
    public String toString() {
        return "GeographicMapMetadata{" +
                "topLeft=" + topLeft +
                ", bottomRight=" + bottomRight +
                ", metersPerPixel=" + metersPerPixel +
                ", name='" + name + '\'' +
                ", width=" + width +
                ", height=" + height +
                ", dateUpdated=" + dateUpdated +
                ", fileKey='" + fileKey + '\'' +
                ", isActive=" + isActive +
                "} " + super.toString();
    }

}
