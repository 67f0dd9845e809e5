package com.caldara.tapwrench.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.caldara.tapwrench.models.SimpleGeofence;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores each geofence as a JSON string in private SharedPreferences, keyed by the geofence's
 * getKey().
 */
public class SimpleGeofenceStore {

    // Name of the SharedPreferences file holding the flattened geofences
    private static final String SHARED_PREFERENCES =
            "SharedPreferences";

    // Create a private reference to the preferences file
    private final SharedPreferences mPrefs;

    // Constructor with a single Context parameter
    public SimpleGeofenceStore(Context context) {
        // Get a SharedPreferences instance for the App's package
        mPrefs = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * The incoming JSON defines the geofence, but lastEnter and lastExit are carried over from any
     * stored copy with the same key, and the merged result is written back. Stored text that isn't
     * valid JSON throws JSONException.
     */
    public SimpleGeofence getOrCreateGeofence(JSONObject geofenceJSON) throws JSONException {
        SimpleGeofence geofence = new SimpleGeofence(geofenceJSON);

        String geofenceDataString = mPrefs.getString(geofence.getKey(), null);

        if (geofenceDataString != null) {
            // Read the data from the Preferences file
            SimpleGeofence storedGeofence = new SimpleGeofence(new JSONObject(geofenceDataString));
            geofence.lastEnter = storedGeofence.lastEnter;
            geofence.lastExit = storedGeofence.lastExit;
        }

        saveGeofence(geofence);
        return geofence;
    }

    /**
     * Returns null when no entry exists or when the stored text cannot be parsed.
     */
    public SimpleGeofence getGeofenceByKey(String key) {
        SimpleGeofence geofence = null;
        String geofenceDataString = mPrefs.getString(key, null);

        if (geofenceDataString != null) {
            // Read the data from the Preferences file
            try {
                geofence = new SimpleGeofence(new JSONObject(geofenceDataString));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return geofence;
    }

    // Save the geofence in SharedPreferences
    public void saveGeofence(SimpleGeofence geofence) {
        // Get a SharedPreferences editor instance
        SharedPreferences.Editor editor = mPrefs.edit();

        String geofenceJSON = geofence.toJSON().toString();

        editor.putString(geofence.getKey(), geofenceJSON);

        // Commit the changes
        editor.commit();
    }

    public void clearGeofence(String key) {
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.remove(key);
        editor.commit();
    }
}
