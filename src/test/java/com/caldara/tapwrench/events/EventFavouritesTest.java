package com.caldara.tapwrench.events;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.QueuedWork;
import android.widget.ListView;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

import com.caldara.tapwrench.AppRunner;
import com.caldara.tapwrench.EventsFragment;
import com.caldara.tapwrench.R;

/** Favourite events and the Events list's favourites-only view: an event starred in its series is still a favourite after a restart. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class EventFavouritesTest
{
    @Test
    public void starredEventIsTheOnlyOneListedAfterARestart() throws Exception
    {
        AppRunner.startCms();
        Activity home = EventsTest.open("Series");
        ((ListView) home.findViewById(android.R.id.list)).performItemClick(null, 1, 1);
        AppRunner.next(home).findViewById(R.id.buttonFavorite).performClick(); // The River Then and Now

        // A restart: the preferences are written out and read again from their file.
        QueuedWork.waitToFinish();
        Field preferences = Class.forName("android.app.ContextImpl").getDeclaredField("sSharedPrefsCache");
        preferences.setAccessible(true);
        preferences.set(null, null);

        home = EventsTest.open("Events");
        ((EventsFragment) EventsTest.module(home)).config.favoritesOnly = true;
        EventsTest.module(home).onOptionsItemSelected(new RoboMenuItem(0));
        AppRunner.idle();
        assertEquals(Arrays.asList(EventsTest.day(1), "6 PM", "The River Then and Now", "Lecture Room B"), EventsTest.rows(home));
    }
}
