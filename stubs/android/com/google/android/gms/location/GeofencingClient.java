// Stand-in for com.google.android.gms.location.GeofencingClient (Play services location). Nothing watches the
// device's location: enter(requestId) plays the device entering a registered geofence by sending its PendingIntent,
// which GeofencingEvent.fromIntent then reads.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class GeofencingClient {

    static final String EXTRA_TRANSITION = "com.google.android.location.intent.extra.transition";
    static final String EXTRA_GEOFENCE_IDS = "com.google.android.location.intent.extra.geofence_ids";

    private final Context context;
    private final Map<String, Geofence> geofences = new LinkedHashMap<String, Geofence>();
    private final Map<String, PendingIntent> intents = new LinkedHashMap<String, PendingIntent>();

    GeofencingClient(Context context) {
        this.context = context;
    }

    /** Registers (or replaces, by request id) each geofence; the PendingIntent must be mutable to get the extras. */
    public synchronized void addGeofences(List<Geofence> list, PendingIntent pendingIntent) {
        for (Geofence geofence : list) {
            geofences.put(geofence.getRequestId(), geofence);
            intents.put(geofence.getRequestId(), pendingIntent);
        }
    }

    public synchronized void removeGeofences(List<String> requestIds) {
        for (String id : requestIds) {
            geofences.remove(id);
            intents.remove(id);
        }
    }

    /** Stand-in only: the registered geofences, in the order they were added. */
    public synchronized List<Geofence> getGeofences() {
        return Collections.unmodifiableList(new ArrayList<Geofence>(geofences.values()));
    }

    /**
     * Stand-in only: the device enters the geofence with this request id. Sends its PendingIntent with the
     * transition and the triggering id, if it is registered for enter transitions; returns whether it was sent.
     */
    public boolean enter(String requestId) {
        PendingIntent pendingIntent;
        synchronized (this) {
            Geofence geofence = geofences.get(requestId);
            if (geofence == null
                    || (geofence.getTransitionTypes() & Geofence.GEOFENCE_TRANSITION_ENTER) == 0) {
                return false;
            }
            pendingIntent = intents.get(requestId);
        }
        Intent fillIn = new Intent();
        fillIn.putExtra(EXTRA_TRANSITION, Geofence.GEOFENCE_TRANSITION_ENTER);
        fillIn.putExtra(EXTRA_GEOFENCE_IDS, new String[] { requestId });
        try {
            pendingIntent.send(context, 0, fillIn);
        } catch (PendingIntent.CanceledException e) {
            throw new IllegalStateException("geofence PendingIntent was cancelled", e);
        }
        return true;
    }
}
