/*
 * Calls LocationsService for map 61, with the site ID, API key and URL read from AppConfig, and
 * turns each listener callback into a string of place names followed by the centre's latitude and
 * longitude. The callback appends to a thread-safe list that the idleUntil condition polls.
 * Calling retrieveLocations a second time on the same service must yield the same string, so the
 * places of the first call are not added twice.
 */
package com.caldara.tapwrench;

import static org.junit.Assert.assertEquals;

import android.location.Location;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.caldara.tapwrench.models.GeographicMapLocation;
import com.caldara.tapwrench.util.AppConfig;

/** LocationsService hands a map's located places and its centre to the listener. */
@RunWith(RobolectricTestRunner.class)
public class LocationsServiceTest
{
    @Test
    public void placesWithAPositionAndTheCentre() throws Exception
    {
        AppRunner.startCms();
        // The app is launched first so that AppConfig holds the loaded config the service's
        // arguments are read from.
        AppRunner.launch();
        final List<Object> result = new CopyOnWriteArrayList<Object>();
        LocationsService service = new LocationsService(61, AppConfig.getSiteID(), AppConfig.getAPIKey(), AppConfig.getSiteURL());
        LocationsServiceListener listener = new LocationsServiceListener()
        {
            @Override
            public void locationServiceRetrieved(ArrayList<GeographicMapLocation> locations, Location centre)
            {
                List<String> names = new ArrayList<String>();
                for (GeographicMapLocation location : locations)
                    names.add(location.getName());
                result.add(names + " " + centre.getLatitude() + "," + centre.getLongitude());
            }
        };
        service.retrieveLocations(listener);
        AppRunner.idleUntil(() -> !result.isEmpty());
        assertEquals("[River Cafe, Information Desk, East Garage] 41.8853,-87.6216", result.get(0));
        // asked again, e.g. a refresh: the same places once
        service.retrieveLocations(listener);
        AppRunner.idleUntil(() -> result.size() == 2);
        assertEquals(result.get(0), result.get(1));
    }
}
