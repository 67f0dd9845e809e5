/*
 * Drives the Events module through the app's drawer and checks its list rows in order. The helpers
 * open the module, find its fragment by tag, collect the list's texts and build day headers
 * relative to today, so the assertions never depend on a fixed date. The single test runs three
 * checks in order on one Realm. First the feed rows appear. Then an edited cached event shows
 * after reopening. Then the fragment's menu item 0 brings the feed's text back.
 */
package com.caldara.tapwrench.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

import com.caldara.tapwrench.AppRunner;
import com.caldara.tapwrench.R;
import com.caldara.tapwrench.models.cached.CachedEvent;

import io.realm.Realm;

/** The Events module lists the feed's events under day headers, keeps them in Realm, and Refresh reloads them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class EventsTest
{
    @Before
    public void startCms() throws Exception
    {
        // Runs before every test, ahead of any open call that makes the module fetch.
        AppRunner.startCms();
    }

    /** Starts the app and taps the drawer row with the title; the module opens in the drawer screen. */
    static Activity open(String title)
    {
        return AppRunner.openFromDrawer(title);
    }

    static Fragment module(Activity home)
    {
        // findFragmentByTag returns null when no fragment has that tag, and the later
        // onOptionsItemSelected call would then throw a NullPointerException.
        return ((FragmentActivity) home).getSupportFragmentManager().findFragmentByTag("ModuleFragment");
    }

    static List<String> rows(Activity home)
    {
        // Texts of the view with the platform list id, in the order AppRunner.texts gives them.
        return AppRunner.texts(home.findViewById(android.R.id.list));
    }

    /** The header of the day that is days from today. */
    static String day(int days)
    {
        // Calendar.getInstance uses the default time zone, so "tomorrow" follows the JVM clock;
        // Locale.US keeps weekday and month names in English, giving a header shaped like weekday,
        // full month, day without leading zero, four-digit year.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, days);
        return new SimpleDateFormat("EEEE, MMMM d, yyyy", Locale.US).format(c.getTime());
    }

    static void assertRows(Activity home, String... rows)
    {
        List<String> shown = rows(home);
        // Only the first occurrence of the first expected row is used as the anchor; the other
        // expected rows must follow it with nothing between them.
        int at = shown.indexOf(rows[0]);
        // The bound check fails before subList could throw: with 5 rows shown, a match at 3 and 3
        // expected rows, 3 + 3 = 6 > 5 fails here, and a missing row gives -1 and also fails, with
        // the full row list as the message.
        assertTrue(shown.toString(), at >= 0 && at + rows.length <= shown.size());
        assertEquals(Arrays.asList(rows), shown.subList(at, at + rows.length));
    }

    @Test
    public void feedUnderDayHeadersThenCacheThenRefresh() throws Exception
    {
        Activity home = open("Events");
        assertNotNull(((ImageView) home.findViewById(R.id.events_banner)).getDrawable());
        assertRows(home, day(1), "6 PM", "The River Then and Now", "Lecture Room B", day(2), "12 AM", "Garden Day", "Garden");

        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // findFirst returns null unless the first open cached event 4102, so this relies on the
        // feed check above; a managed object may only be changed inside the transaction.
        realm.where(CachedEvent.class).equalTo("id", 4102L).findFirst().setSubject("Cached talk");
        realm.commitTransaction();
        realm.close();
        // Reopening should show the edited subject, so the list is read from the cache rather than
        // the feed.
        home = open("Events");
        assertRows(home, day(1), "6 PM", "Cached talk");

        // Menu item id 0 is the Refresh; idle lets the reload finish before the feed's subject is
        // expected back.
        module(home).onOptionsItemSelected(new RoboMenuItem(0));
        AppRunner.idle();
        assertRows(home, day(1), "6 PM", "The River Then and Now");
    }
}
