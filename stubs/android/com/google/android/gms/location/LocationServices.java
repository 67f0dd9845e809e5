// Stand-in for com.google.android.gms.location.LocationServices (Play services location): hands out the
// geofencing client of an application.
package com.google.android.gms.location;

import android.content.Context;

import java.util.Map;
import java.util.WeakHashMap;

public final class LocationServices {

    private static final Map<Context, GeofencingClient> CLIENTS = new WeakHashMap<Context, GeofencingClient>();

    private LocationServices() {
    }

    /** The same client for every context of one application. */
    public static synchronized GeofencingClient getGeofencingClient(Context context) {
        Context app = context.getApplicationContext();
        GeofencingClient client = CLIENTS.get(app);
        if (client == null) {
            client = new GeofencingClient(app);
            CLIENTS.put(app, client);
        }
        return client;
    }
}
