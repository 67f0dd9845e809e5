package com.caldara.tapwrench.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

import java.util.Locale;

/**
 * A point given two ways: x/y is the pixel position on a map image, latitude/longitude the
 * geographic one. 0 means "not set" for every value, so a real 0 coordinate looks the same as a
 * missing one.
 */
public class Position implements Parcelable {

	private int x;
	private int y;
	private double latitude;
	private double longitude;

	public Position() {
	}

	public Position(double latitude, double longitude) {
		this(0, 0, latitude, longitude);
	}

	public Position(int x, int y, double latitude, double longitude) {
		this.x = x;
		this.y = y;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	/**
	 * Read order must match writeToParcel: x, y, latitude, longitude. The models that write a
	 * position field by field (GeographicMapLocation, GeographicMap) use the same order.
	 */
	public Position(Parcel in) {
		this.x = in.readInt();
		this.y = in.readInt();
		this.latitude = in.readDouble();
		this.longitude = in.readDouble();
	}

	public static Parcelable.Creator<Position> CREATOR = new Parcelable.Creator<Position>() {
		public Position createFromParcel(Parcel in) {
			return new Position(in);
		}

		public Position[] newArray(int size) {
			return new Position[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.x);
		dest.writeInt(this.y);
		dest.writeDouble(this.latitude);
		dest.writeDouble(this.longitude);
	}

	public int getX() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	/**
	 * The geographic part only, for placing markers and moving the camera.
	 */
	public LatLng toLatLng() {
		return new LatLng(this.latitude, this.longitude);
	}

	@Override
	public String toString() {
		return String.format(Locale.US, "Position { x: %d, y: %d, latitude: %f, longitude: %f }", x, y, latitude, longitude);
	}
}
