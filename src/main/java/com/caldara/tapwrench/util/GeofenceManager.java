package com.caldara.tapwrench.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.caldara.tapwrench.GeofenceMessageActivity;
import com.caldara.tapwrench.Parcels;
import com.caldara.tapwrench.TapWrenchApplication;
import com.caldara.tapwrench.models.SimpleGeofence;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.google.android.gms.location.LocationServices;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Region monitoring. Creating one loads the app's geofences from the site, keeps them in
 * SimpleGeofenceStore and registers the active ones with Play Services. Entering one posts a
 * notification that opens GeofenceMessageActivity, at most as often as the geofence allows.
 */
public class GeofenceManager {

    private static final String TAG = "GEOFENCE";

    private Context context;
    private SimpleGeofenceStore store;

    public GeofenceManager(Context context) {
        // Kept beyond the activity that created it, so only the application context is held.
        this.context = context.getApplicationContext();
        this.store = new SimpleGeofenceStore(this.context);

        loadGeofences();
    }

    /**
     * GET {Site.URL}{API.Base}/mobileapps/{App ID}/geofences.json, which answers a JSON array of
     * geofences in the form SimpleGeofence(JSONObject) reads.
     */
    private void loadGeofences() {
        String url = String.format(Locale.US, "%s%s/mobileapps/%d/geofences.json?api_key=%s",
                AppConfig.getSiteURL(), AppConfig.getAPIBase(), AppConfig.getAppID(), AppConfig.getAPIKey());
        // Log the URL without the API key
        Log.v("LOADING", url.split("api_key=")[0]);

        Response.Listener<JSONArray> success = new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                registerGeofences(response);
            }
        };
        Response.ErrorListener error = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Failed to load geofences: " + error.toString());
            }
        };

        TapWrenchApplication.getInstance().requestQueue.add(new JsonArrayRequest(url, success, error));
    }

    /**
     * Stores every geofence of the response (keeping each one's last entrance) and registers the
     * active, enabled ones. A registration replaces an earlier one with the same key.
     */
    private void registerGeofences(JSONArray geofencesData) {
        List<Geofence> geofences = new ArrayList<Geofence>();

        for (int i = 0; i < geofencesData.length(); i++) {
            try {
                SimpleGeofence geofence = store.getOrCreateGeofence(geofencesData.getJSONObject(i));
                if (isMonitored(geofence)) {
                    geofences.add(geofence.toGeofence());
                }
            } catch (JSONException e) {
                Log.e(TAG, "Skipped a geofence: " + e.getMessage());
            }
        }

        if (geofences.isEmpty()) {
            return;
        }

        try {
            LocationServices.getGeofencingClient(context).addGeofences(geofences, getTransitionPendingIntent(context));
            Log.d(TAG, String.format(Locale.US, "Registered %d geofences", geofences.size()));
        } catch (SecurityException e) {
            // Location permission is missing.
            Log.e(TAG, "Failed to register geofences: " + e.getMessage());
        }
    }

    private static boolean isMonitored(SimpleGeofence geofence) {
        return geofence.isActive != null && geofence.isActive && geofence.isEnabled != null && geofence.isEnabled;
    }

    /**
     * One PendingIntent for every geofence. It must stay mutable, because Play Services adds the
     * transition to it.
     */
    private static PendingIntent getTransitionPendingIntent(Context context) {
        Intent intent = new Intent(context, GeofenceTransitionReceiver.class);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flags |= PendingIntent.FLAG_MUTABLE;
        }
        return PendingIntent.getBroadcast(context, 0, intent, flags);
    }

    /**
     * Posts the geofence's message under the id GeofenceMessageActivity cancels: the geofence id
     * as an int. Tapping it opens that screen with the geofence.
     */
    private static void postNotification(Context context, SimpleGeofence geofence) {
        int notificationId = (int) geofence.getId();

        Intent intent = new Intent(context, GeofenceMessageActivity.class);
        intent.putExtra(Parcels.GEOFENCE.toString(), geofence);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        // The request code keeps one PendingIntent per geofence, so each carries its own extra.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        TapWrenchApplication application = TapWrenchApplication.getInstance();
        int smallIcon = (application != null && application.getSmallIconResId() > 0)
                ? application.getSmallIconResId() : context.getApplicationInfo().icon;

        Notification.Builder builder = new Notification.Builder(context);
        builder.setSmallIcon(smallIcon);
        builder.setContentTitle(geofence.name);
        builder.setContentText(geofence.message);
        builder.setAutoCancel(true);
        builder.setContentIntent(pendingIntent);
        builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notificationId, builder.build());
    }

    /**
     * Receives the geofence transitions from Play Services. It must be declared in the manifest.
     */
    public static class GeofenceTransitionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            GeofencingEvent event = GeofencingEvent.fromIntent(intent);
            if (event == null || event.hasError()) {
                Log.e(TAG, "Received no geofencing event");
                return;
            }

            // Only entrances are registered for (SimpleGeofence.toGeofence).
            if (event.getGeofenceTransition() != Geofence.GEOFENCE_TRANSITION_ENTER) {
                return;
            }

            SimpleGeofenceStore store = new SimpleGeofenceStore(context);
            for (Geofence triggered : event.getTriggeringGeofences()) {
                // The request id is the geofence's store key.
                SimpleGeofence geofence = store.getGeofenceByKey(triggered.getRequestId());
                if (geofence == null || !isMonitored(geofence)) {
                    continue;
                }

                // lastEnter records the last notification, which the hourly limit counts from.
                if (geofence.shouldNotifyOnEntrance()) {
                    geofence.wasEntered();
                    store.saveGeofence(geofence);
                    postNotification(context, geofence);
                }
            }
        }
    }
}
