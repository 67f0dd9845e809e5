/*
 * Robolectric tests of the event detail screen reached from the Events list. Before each test the
 * default time zone is saved and set to America/Chicago, and then the CMS is started. After each
 * test the saved zone is restored, so later tests in the same JVM are unaffected. tap finds an
 * Event row by subject, clicks it and returns the started screen. The expected dates and times are
 * computed from the current clock, because the fixture's event falls five days from today.
 */
package com.caldara.tapwrench.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.CalendarContract;
import android.webkit.WebView;
import android.widget.ListView;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowWebView;

import com.caldara.tapwrench.AppRunner;
import com.caldara.tapwrench.EventsFragment;
import com.caldara.tapwrench.R;
import com.caldara.tapwrench.models.Event;

/** A tap on an event row (DetailType 0) opens its detail; Share offers it to a calendar. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class EventDetailTest
{
    /**
     * The default zone from before the test, put back by restoreZone.
     */
    private TimeZone zone;

    /** The device is in the venue's zone, away from UTC, in which the CMS writes its times ("...Z"). */
    @Before
    public void startCms() throws Exception
    {
        zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/Chicago"));
        AppRunner.startCms();
    }

    @After
    public void restoreZone()
    {
        TimeZone.setDefault(zone);
    }

    /** Taps the list row of the event with the subject and returns the screen it opens. */
    static Activity tap(Activity home, String subject)
    {
        // Only items whose class is exactly Event are compared, so other kinds of rows in the
        // adapter are skipped; no match fails with AssertionError, while a match that starts
        // nothing returns AppRunner.next's result, which EventSeriesTest expects to be null.
        ListView list = (ListView) home.findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItem(i).getClass() == Event.class && subject.equals(((Event) list.getAdapter().getItem(i)).getSubject()))
            {
                list.performItemClick(null, i, i);
                return AppRunner.next(home);
            }
        throw new AssertionError("no row " + subject);
    }

    @Test
    public void detailThenShareToCalendar()
    {
        Activity detail = tap(EventsTest.open("Events"), "Jazz on the Lawn");
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DATE, 5);
        // The expected date is today plus five days in the device zone, formatted in US English
        // with the full month name.
        String date = new SimpleDateFormat("MMMM d, yyyy", Locale.US).format(start.getTime());
        assertEquals(Arrays.asList("Jazz on the Lawn", date, "7:00 PM - 9:00 PM", "Garden Lawn"),
                AppRunner.texts(detail.findViewById(R.id.event_detail_title).getRootView()).subList(0, 4));
        ShadowWebView.LoadDataWithBaseURL page = shadowOf((WebView) detail.findViewById(R.id.event_detail_webview)).getLastLoadDataWithBaseURL();
        // The description is loaded into the WebView as data, and with UseMasterCSS on the page
        // links /css/master.css.
        assertTrue(page.data, page.data.contains("A trio plays standards at sunset.") && page.data.contains("/css/master.css"));

        // Menu item 1 starts a chooser whose EXTRA_INTENT is a calendar ACTION_INSERT on
        // CalendarContract.Events.
        detail.onOptionsItemSelected(new RoboMenuItem(1));
        Intent insert = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals(CalendarContract.Events.CONTENT_URI, insert.getData());
        assertEquals("Jazz on the Lawn", insert.getStringExtra(CalendarContract.Events.TITLE));
        assertEquals("Garden Lawn", insert.getStringExtra(CalendarContract.Events.EVENT_LOCATION));
        // The begin time must be 19:00:00.000 local on the start day, matching the shown 7:00 PM;
        // seconds and milliseconds are zeroed because Calendar.getInstance carries the current
        // ones.
        start.set(Calendar.HOUR_OF_DAY, 19);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        assertEquals(start.getTimeInMillis(), insert.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
    }

    /** A module without UseMasterCSS shows the description from the same template, with no stylesheet. */
    @Test
    public void detailWithoutMasterCSS()
    {
        Activity home = EventsTest.open("Events");
        ((EventsFragment) EventsTest.module(home)).config.useMasterCSS = false;
        Activity detail = tap(home, "Jazz on the Lawn");
        String page = shadowOf((WebView) detail.findViewById(R.id.event_detail_webview)).getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains("A trio plays standards at sunset.") && !page.contains("/css/master.css"));
    }
}
