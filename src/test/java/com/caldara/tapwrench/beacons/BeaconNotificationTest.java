/*
 * Fetches region and monitor beacons from the local CMS into the Realm cache, then checks that a
 * beacon's notification and its in-app popup each show the beacon's message and open its screen.
 * startCms runs before each test so that fetch has a server to answer. fetch shares the fetched
 * list across calls, so each call waits for its own response by counting. The test posts a
 * notification and fires the scheduled alarm for the second one. It then shows a popup over a
 * launched activity and taps it.
 */
package com.caldara.tapwrench.beacons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.android.volley.Response;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.caldara.tapwrench.AppRunner;
import com.caldara.tapwrench.BeaconsService;
import com.caldara.tapwrench.EventsActivity;
import com.caldara.tapwrench.R;
import com.caldara.tapwrench.TapWrenchApplication;
import com.caldara.tapwrench.WebActivity;
import com.caldara.tapwrench.models.cached.CachedBeacon;

/** Fetched beacons give a notification or an in-app popup with their message that opens their screen. */
@RunWith(RobolectricTestRunner.class)
public class BeaconNotificationTest
{
    /**
     * Every response given to fetch's listener is added here. Only the size is read: it works as a
     * counter that grows by one for each finished request.
     */
    private final List<Object> fetched = new ArrayList<Object>();

    @Before
    public void startCms() throws Exception
    {
        AppRunner.startCms();
    }

    /**
     * Requests one beacon list, region or monitor, and waits for the response. It then scans every
     * cached beacon for the major and minor pair and returns null if none matches. For example,
     * fetch(true, 2, 1) returns the cached beacon with major 2 and minor 1.
     */
    private CachedBeacon fetch(boolean region, int major, int minor) throws Exception
    {
        String url = "http://127.0.0.1:8089/swx/api/v1/mobileapps/42/beacons.json?api_key=demo-key&type=" + (region ? "region" : "monitor");
        Response.Listener done = new Response.Listener() {
            public void onResponse(Object response) { fetched.add(response); }
        };
        // The size is taken before the request so the wait ends only on this call's response. The
        // second fetch in the test starts at size 1 and waits for 2.
        int before = fetched.size();
        if (region)
            BeaconsService.retrieveAndCacheAllRegionBeacons(TapWrenchApplication.getInstance().requestQueue, url, done, null);
        else
            BeaconsService.retrieveAndCacheAllMonitorBeacons(TapWrenchApplication.getInstance().requestQueue, url, done, null);
        AppRunner.idleUntil(() -> fetched.size() > before);
        // All cached beacons are searched, not only this response, so a beacon cached by an
        // earlier fetch can also match.
        for (CachedBeacon beacon : Realm.getDefaultInstance().where(CachedBeacon.class).findAll())
            if (beacon.getMajor() == major && beacon.getMinor() == minor)
                return beacon;
        return null;
    }

    @Test
    public void notificationAndPopupOpenTheBeaconsScreen() throws Exception
    {
        TapWrenchApplication app = TapWrenchApplication.getInstance();
        app.postNotification(fetch(true, 2, 1), "Riverside Center", true);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Thanks for visiting the garden.", shadowOf(notification).getContentText());
        assertEquals(R.drawable.icon, notification.getSmallIcon().getResId());
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(WebActivity.class.getName(), opens.getComponent().getClassName());
        // Posting the notification also sets the app's current module to the beacon's page.
        assertEquals("http://127.0.0.1:8089/pages/visit.html", app.getCurrentModule().url);
        // The action is delayed: its copy comes when the alarm goes off.
        shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().operation.send();
        // Sending the alarm only queues work on the main looper. Idling runs that work so the
        // second notification exists before the count below.
        shadowOf(Looper.getMainLooper()).idle();
        // One notification comes from postNotification and one from the alarm.
        assertEquals(2, shadowOf(manager).getAllNotifications().size());

        Activity home = AppRunner.launch();
        app.showNotificationPopupWithText(home, fetch(false, 2, 2), "Riverside Center", true);
        Dialog popup = ShadowDialog.getLatestDialog();
        ViewGroup content = (ViewGroup) popup.findViewById(android.R.id.content);
        assertTrue(AppRunner.texts(content).contains("Tonight's events"));
        // Clicking the content's first child starts EventsActivity and makes EVENTS the current
        // module's kind.
        content.getChildAt(0).performClick();
        assertEquals(EventsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals("EVENTS", app.getCurrentModule().kind);
    }
}
