/*
 * Extends the locations map configuration for exhibits. It records whether map entries carry their
 * own "ExhibitIDs" list, looks exhibits up by id, and carries that flag through a Parcel after the
 * superclass's fields, with the same read and write order.
 */
package com.caldara.tapwrench.util;

import android.os.Parcel;
import android.os.Parcelable;

import com.caldara.tapwrench.models.ExhibitItem;
import com.caldara.tapwrench.models.GeographicMapLocation;

import java.util.List;
import java.util.Map;

public class ExhibitsMapModuleConfig extends LocationsMapModuleConfig {

	public static String ExhibitIDs_PARAM = "ExhibitIDs";

	public boolean hasMultipleExhibitsForEachMap;
	public List<ExhibitItem> exhibitItems;
	public Integer exhibitItemID;
	public List<GeographicMapLocation> locations;

	public ExhibitsMapModuleConfig(Map<String, Object> conf) {
		super(conf);

		// hasMultiple and mapsWithObjects come from the superclass, and only the first map entry
		// is checked for an "ExhibitIDs" key.
		if (hasMultiple) {
			hasMultipleExhibitsForEachMap = mapsWithObjects.get(0).get(ExhibitIDs_PARAM) != null;
		} else {
			hasMultipleExhibitsForEachMap = false;
		}
	}
	
	/**
	 * Linear search that returns the first exhibit whose id equals ID, or null if none matches.
	 * exhibitItems must be assigned first, and a null ID fails when unboxed by the cast.
	 */
	public ExhibitItem getExhibitItem(Integer ID) {
		ExhibitItem item = null;
		for (ExhibitItem exhibitItem : exhibitItems) {
			if ((int) exhibitItem.getId() == (int) ID) {
				item = exhibitItem;
				break;
			}
		}
		return item;
	}
	
	// Parcelable

	public static Parcelable.Creator<ExhibitsMapModuleConfig> CREATOR = new Parcelable.Creator<ExhibitsMapModuleConfig>() {
        @Override
        public ExhibitsMapModuleConfig createFromParcel(Parcel parcel) {
            return new ExhibitsMapModuleConfig(parcel);
        }

        @Override
        public ExhibitsMapModuleConfig[] newArray(int size) {
            return new ExhibitsMapModuleConfig[size];
        }
    };

    public ExhibitsMapModuleConfig(Parcel parcel) {

        // Reads happen in write order: the superclass's fields first, then this class's flag.
        super(parcel);

        hasMultipleExhibitsForEachMap = (Boolean) parcel.readValue(null);

    }

    @Override
    public int describeContents() {
    	return super.describeContents();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {

        super.writeToParcel(out, flags);

        // Written after the superclass's data so that the Parcel constructor reads it last.
        out.writeValue(hasMultipleExhibitsForEachMap);

    }
}
