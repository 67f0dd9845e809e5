/*
 * Fetches a map's locations from the site's secondary API and passes the parsed result to a
 * listener. retrieveLocations builds the request URL from the map ID and site token and runs it
 * through a FetchDataTask. A non-null JSON response goes to ProcessResponseTask, which reads the
 * center point and the location array on an AsyncTask worker thread. The listener and the latest
 * location list are fields shared by both steps, so the listener must be set through
 * retrieveLocations before any response arrives.
 */
package com.caldara.tapwrench;

import android.location.Location;
import android.os.AsyncTask;
import android.util.Log;

import com.caldara.tapwrench.models.GeographicMapLocation;
import com.caldara.tapwrench.util.AppConfig;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationsService {
    long mapID;
    long siteID;
    String siteToken;
    String siteURL;
    /**
     * Replaced on each retrieveLocations call, so only the most recent caller's listener receives
     * results.
     */
    LocationsServiceListener locationServiceListener;
    ArrayList<GeographicMapLocation> locations = new ArrayList<GeographicMapLocation>();

    private LocationsService() {}

    /**
     * Chains to the private no-argument constructor. The four values are fixed here and only read
     * when a request is built.
     */
    public LocationsService(long mapID, long siteID, String siteToken, String siteURL) {
        this();

        this.mapID      = mapID;
        this.siteID     = siteID;
        this.siteToken  = siteToken;
        this.siteURL    = siteURL;
    }

    /**
     * The URL is built as siteURL + secondary API base + "/maps/<mapID>.json?api_key=<siteToken>".
     */
    public void retrieveLocations(LocationsServiceListener listener) {

        locationServiceListener = listener;

        // Make the request using the data
        String source = siteURL + AppConfig.getAPIBaseSecondary() + "/maps/" + this.mapID + ".json?api_key=" + this.siteToken;
        Log.d(getClass().toString(), "Retrieving locations from: " + source);

        FetchDataHandler fetchHandler = new FetchDataHandler() {

            @Override
            public void handleResponse(Object response) {

                // A null response is only logged, and the listener is never called for this
                // request.
                if (response != null)
                {
                    Log.d(getClass().toString(), "Response is: " + response.toString());
                    (new ProcessResponseTask()).execute((JSONObject) response);
                }
                else
                {
                    Log.d("LocationsService", "Response is null");
                }
            }
        };

        FetchDataTask fetchTask = new FetchDataTask(fetchHandler);
        fetchTask.execute(source);
    }

    private class ProcessResponseTask extends AsyncTask<JSONObject, Void, Void>
    {

        @Override
        protected Void doInBackground(JSONObject... params) {

            JSONObject jsonResponse = params[0];
            Location centerPoint = new Location("Casey Morgan");
            // Each response gets its own list, so a second call does not add to the first one's.
            locations = new ArrayList<GeographicMapLocation>();

            try
            {
                // getDouble throws JSONException when a key is missing, which jumps to the catch.
                // The center then stays at the Location defaults and the list stays empty or
                // partly filled.
                centerPoint.setLatitude(jsonResponse.getDouble("CenterPointLat"));
                centerPoint.setLongitude(jsonResponse.getDouble("CenterPointLong"));

                JSONArray jsonLocations = jsonResponse.getJSONArray("Locations");

                for (int index = 0; index < jsonLocations.length(); index++) {

                    GeographicMapLocation annotation = new GeographicMapLocation(jsonLocations.getJSONObject(index));

                    // Only entries whose latitude and longitude are both nonzero are kept. For
                    // example, a point at latitude 0, longitude 12 is dropped.
                    if (annotation.getPosition().getLatitude() != 0 && annotation.getPosition().getLongitude() != 0) {
                        locations.add(annotation);
                    }
                }
            }
            catch(JSONException e)
            {
                // A parse failure is only printed, and the listener below still runs with whatever
                // was gathered before the error.
                e.printStackTrace();
            }

            // Runs inside doInBackground, so the listener is called on the AsyncTask worker
            // thread, not the UI thread.
            locationServiceListener.locationServiceRetrieved(locations, centerPoint);

            return null;
        }
    }
}
