/*
 * Callback that receives the parsed map locations together with the map's center point.
 */
package com.caldara.tapwrench;

import android.location.Location;

import com.caldara.tapwrench.models.GeographicMapLocation;

import java.util.ArrayList;

public interface LocationsServiceListener {
	
	public void locationServiceRetrieved(ArrayList<GeographicMapLocation> locations, Location centerPoint);
}
