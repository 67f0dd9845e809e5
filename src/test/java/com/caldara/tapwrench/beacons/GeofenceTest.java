/*
 * Launches the app against the local CMS and waits until its geofences are registered with the
 * Play Services geofencing client. It checks that there are three and that each expires after
 * twelve hours. It then enters the second and third registered geofences. Each one posts a
 * notification under its own id with that geofence's message. The first notification's content
 * intent builds GeofenceMessageActivity, which shows the title and message and leaves no
 * notification behind.
 */
package com.caldara.tapwrench.beacons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.caldara.tapwrench.AppRunner;
import com.caldara.tapwrench.GeofenceMessageActivity;
import com.caldara.tapwrench.R;
import com.caldara.tapwrench.TapWrenchApplication;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.LocationServices;

/** The app's active geofences are registered; entering one posts a notification that opens its message. */
@RunWith(RobolectricTestRunner.class)
public class GeofenceTest
{
    @Before
    public void startCms() throws Exception
    {
        AppRunner.startCms();
    }

    @Test
    public void enteringAGeofenceNotifiesAndOpensItsMessage() throws Exception
    {
        AppRunner.launch();
        final GeofencingClient client = LocationServices.getGeofencingClient(TapWrenchApplication.getInstance());
        // Launching does not wait for registration, so the test idles until at least one geofence
        // is present before reading the list.
        AppRunner.idleUntil(() -> client.getGeofences().size() > 0);
        List<String> ids = new ArrayList<String>();
        for (Geofence geofence : client.getGeofences())
            ids.add(geofence.getRequestId());
        // ids keeps the client's order, so indexes 1 and 2 below pick the second and third
        // geofence.
        assertEquals(3, ids.size());
        for (Geofence geofence : client.getGeofences())
            assertEquals(12 * 60 * 60 * 1000L, geofence.getExpirationDuration());

        assertTrue(client.enter(ids.get(1)));
        AppRunner.idle();
        NotificationManager manager = (NotificationManager) TapWrenchApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(4202);
        assertEquals("The garden trail starts here.", shadowOf(notification).getContentText());

        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        // The activity is built from the notification's own saved intent, so its extras are the
        // ones the notification carries.
        Activity message = Robolectric.buildActivity(GeofenceMessageActivity.class, opens).setup().get();
        assertEquals("Garden Gate", message.getTitle());
        assertEquals("The garden trail starts here.", ((TextView) message.findViewById(R.id.textViewMessage)).getText().toString());
        // Opening the message leaves the notification manager with nothing shown.
        assertEquals(0, shadowOf(manager).size());

        // River Landing comes without its notification limit: it is still watched and still notifies.
        assertTrue(client.enter(ids.get(2)));
        AppRunner.idle();
        assertEquals("Boats leave from the river landing.", shadowOf(shadowOf(manager).getNotification(4204)).getContentText());
    }
}
