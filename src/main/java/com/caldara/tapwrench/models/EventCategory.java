package com.caldara.tapwrench.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A calendar category. Equality comes from Model (class and id), so a category from the settings
 * screen matches the same category inside an event.
 */
public class EventCategory extends Model {

	private String name = "";
	private long parentId;

	public EventCategory() {
		super();
	}

	/**
	 * EventCategoryId and Name are required; a missing one ends parsing and leaves the rest at its
	 * default. ParentId is optional and 0 (top level) when absent.
	 */
	public EventCategory(JSONObject data) {
		super();
		try {
			this.id = data.getLong("EventCategoryId");
			this.name = data.getString("Name");
			this.parentId = data.optLong("ParentId", 0);
		} catch (JSONException e) {
		}
	}

	/**
	 * Read order must match writeToParcel: id, name, parentId.
	 */
	public EventCategory(Parcel in) {
		super();
		this.id = in.readLong();
		this.name = in.readString();
		this.parentId = in.readLong();
	}

	public static Parcelable.Creator<EventCategory> CREATOR = new Parcelable.Creator<EventCategory>() {
		public EventCategory createFromParcel(Parcel in) {
			return new EventCategory(in);
		}

		public EventCategory[] newArray(int size) {
			return new EventCategory[size];
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(this.id);
		dest.writeString(this.name);
		dest.writeLong(this.parentId);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getParentId() {
		return parentId;
	}

	public void setParentId(long parentId) {
		this.parentId = parentId;
	}

	@Override
	public String toString() {
		return "EventCategory{" +
				"name='" + name + '\'' +
				", parentId=" + parentId +
				"} " + super.toString();
	}
}
