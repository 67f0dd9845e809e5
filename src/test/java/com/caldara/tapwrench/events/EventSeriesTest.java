/*
 * Robolectric tests of event series, started fresh from the CMS before each test. The first test
 * opens River Lectures from the Series list and checks its coming events, link buttons,
 * description, favourite star and Share. It also checks that a recreated screen shows the same
 * texts. The second sets DetailType to 1 on the Events module, so an event row opens its series,
 * or shows a toast when the event has none.
 */
package com.caldara.tapwrench.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.ActionBarActivity;
import android.widget.ImageButton;
import android.widget.ListView;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import com.caldara.tapwrench.AppRunner;
import com.caldara.tapwrench.EventSeriesDetailActivity;
import com.caldara.tapwrench.EventsFragment;
import com.caldara.tapwrench.R;
import com.caldara.tapwrench.TapWrenchApplication;
import com.caldara.tapwrench.models.Event;

/**
 * The series list opens a series with its coming events (star, map), its link buttons, description and Share;
 * an Events row opens its series when the module's DetailType is not 0.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class EventSeriesTest
{
    @Before
    public void startCms() throws Exception
    {
        AppRunner.startCms();
    }

    /**
     * Returns the date the given number of days ahead in the pattern, upper-cased; for example,
     * "MMM" gives the month abbreviation in capitals, as the series rows show it.
     */
    static String in(int days, String pattern)
    {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, days);
        return new SimpleDateFormat(pattern, Locale.US).format(c.getTime()).toUpperCase(Locale.US);
    }

    @Test
    public void seriesDetailWithItsButtons()
    {
        Activity home = EventsTest.open("Series");
        assertEquals(Arrays.asList("Garden Concerts", "River Lectures"), EventsTest.rows(home));
        ((ListView) home.findViewById(android.R.id.list)).performItemClick(null, 1, 1);
        Activity detail = AppRunner.next(home);
        assertEquals("River Lectures", ((ActionBarActivity) detail).getSupportActionBar().getTitle());
        List<String> texts = AppRunner.texts(detail.findViewById(R.id.eventSeriesDetailsLayout));
        // Three coming events, 1, 9 and 45 days ahead, each as day, month and a time-location
        // line; the first line keeps its "<b>B</b>" as plain text. The labels of the four link
        // buttons follow.
        assertEquals(Arrays.asList(in(1, "d"), in(1, "MMM"), "6:00 PM - Lecture Room <b>B</b>", in(9, "d"), in(9, "MMM"),
                "6:00 PM - Lecture Room B", in(45, "d"), in(45, "MMM"), "12:15 PM - Lecture Room B", "Facebook", "Twitter",
                "Music", "Website"), texts.subList(0, 13));
        assertTrue(texts.get(13).contains("Monthly talks about the river and the city."));
        // A second screen built from the same intent and recreated must show exactly the same
        // texts, so nothing is lost across a configuration change.
        Activity rotated = Robolectric.buildActivity(EventSeriesDetailActivity.class, detail.getIntent()).setup().recreate().get();
        assertEquals(texts, AppRunner.texts(rotated.findViewById(R.id.eventSeriesDetailsLayout)));

        ImageButton star = (ImageButton) detail.findViewById(R.id.buttonFavorite);
        star.performClick();
        // The star switches to the favourite drawable and stores the event's id, 4102, as the only
        // favourite.
        assertEquals(R.drawable.series_event_favorite, shadowOf(star.getDrawable()).getCreatedFromResId());
        assertEquals(Arrays.asList(4102), Event.getFavorites(detail));

        detail.findViewById(R.id.buttonLocation).performClick();
        // Location, Facebook and Website each set the current module (page part 61, or a URL)
        // before starting a screen; Music starts a Play store search for the series.
        assertEquals(61, (int) TapWrenchApplication.getInstance().getCurrentModule().pagePartID);
        assertTrue(shadowOf(detail).getNextStartedActivity() != null);
        detail.findViewById(R.id.buttonFacebook).performClick();
        assertEquals("https://m.facebook.com/riversidecenter", TapWrenchApplication.getInstance().getCurrentModule().getUrl());
        assertTrue(shadowOf(detail).getNextStartedActivity() != null);
        detail.findViewById(R.id.buttonMusic).performClick();
        assertTrue(shadowOf(detail).getNextStartedActivity().getDataString().startsWith("https://play.google.com/store/search?q=River"));
        detail.findViewById(R.id.buttonWeb).performClick();
        assertEquals("http://127.0.0.1:8089/pages/visit.html", TapWrenchApplication.getInstance().getCurrentModule().getUrl());
        // The Website screen is taken off the queue so that the next started activity read is
        // Share's chooser.
        shadowOf(detail).getNextStartedActivity();
        detail.onOptionsItemSelected(new RoboMenuItem(0));
        Intent send = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // Menu item 0 shares a text that begins with the series name.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("I'm checking out River Lectures at "));
    }

    @Test
    public void eventRowOpensItsSeriesWhenDetailTypeIsNotZero()
    {
        Activity home = EventsTest.open("Events");
        ((EventsFragment) EventsTest.module(home)).config.detailType = 1;
        // Museum Tour is in no series, so tap gets no new screen (null); the toast appears only
        // after idle.
        assertNull(EventDetailTest.tap(home, "Museum Tour")); // in no series: the toast, and the list stays
        AppRunner.idle();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Sorry, we're having a problem retrieving the details"));
        assertNull(AppRunner.next(home));
        EventDetailTest.tap(home, "Jazz on the Lawn");
        // The series screen starts only after the looper runs, hence idle before reading the next
        // activity.
        AppRunner.idle();
        Activity series = AppRunner.next(home);
        assertTrue(series instanceof EventSeriesDetailActivity);
        assertEquals("Garden Concerts", ((ActionBarActivity) series).getSupportActionBar().getTitle());
    }
}
