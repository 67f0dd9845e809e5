/*
 * A Robolectric test of EventsService against the CMS for calendar 41. The listener stores each
 * callback's data in fields, and the test idles until both callbacks have arrived. The test checks
 * the category names, that the events callback runs on the main looper, and that dates come in
 * ascending order, each keyed by the start time of its first event. It also checks that two
 * fixture events are left out and that Realm holds one cached event per returned date for that
 * calendar.
 */
package com.caldara.tapwrench.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.caldara.tapwrench.AppRunner;
import com.caldara.tapwrench.EventsService;
import com.caldara.tapwrench.EventsServiceListener;
import com.caldara.tapwrench.models.Event;
import com.caldara.tapwrench.models.EventCategory;
import com.caldara.tapwrench.models.cached.CachedEvent;
import com.caldara.tapwrench.util.AppConfig;

import io.realm.Realm;

/** EventsService gives a calendar's categories, and its coming public events by start time, kept in Realm. */
@RunWith(RobolectricTestRunner.class)
public class EventsServiceTest
{
    /**
     * Written by the listener and read by the idleUntil condition; volatile so those writes are
     * seen whichever thread makes them.
     */
    volatile ArrayList<EventCategory> categories;
    volatile HashMap<Date, ArrayList<Event>> events;
    volatile ArrayList<Date> dates;
    volatile boolean eventsOnMainThread;

    @Test
    public void categoriesAndEventsOfACalendar() throws Exception
    {
        AppRunner.startCms();
        // The service is built for calendar 41 with the CMS's API key and site URL from AppConfig.
        EventsService service = new EventsService(41, AppConfig.getAPIKey(), AppConfig.getSiteURL(), new EventsServiceListener()
        {
            public void categoriesResponseReceived(ArrayList<EventCategory> received)
            {
                categories = received;
            }

            public void eventsForDaysResponseReceived(HashMap<Date, ArrayList<Event>> received, ArrayList<Date> days)
            {
                eventsOnMainThread = Looper.myLooper() == Looper.getMainLooper();
                dates = days;
                events = received;
            }
        });
        service.retrieveCategories();
        service.retrieveEvents(30);
        // Idles until both categories and events have been delivered.
        AppRunner.idleUntil(new Callable<Boolean>()
        {
            public Boolean call()
            {
                return categories != null && events != null;
            }
        });

        List<String> names = new ArrayList<String>();
        for (EventCategory category : categories)
            names.add(category.getName());
        assertEquals("[Talks, Family, Music]", names.toString());
        assertTrue(eventsOnMainThread);

        List<String> subjects = new ArrayList<String>();
        for (int i = 0; i < dates.size(); i++)
        {
            // Dates must be strictly increasing, and each key must equal the start time of the
            // first event under it.
            assertTrue(i == 0 || dates.get(i - 1).before(dates.get(i)));
            assertEquals(dates.get(i), events.get(dates.get(i)).get(0).getStartDateTime());
            subjects.add(events.get(dates.get(i)).get(0).getSubject());
        }
        assertTrue(subjects.toString(), subjects.containsAll(java.util.Arrays.asList("The River Then and Now", "Garden Day", "Story Time")));
        // Staff Meeting and Autumn Lecture exist in the fixture but must not be returned.
        assertFalse(subjects.contains("Staff Meeting"));
        assertFalse(subjects.contains("Autumn Lecture"));
        Realm realm = Realm.getDefaultInstance();
        // One subject was collected per date, so the number of cached events for page part 41 must
        // equal the number of dates.
        assertEquals(subjects.size(), realm.where(CachedEvent.class).equalTo("pagePartId", 41L).findAll().size());
        realm.close();
    }
}
