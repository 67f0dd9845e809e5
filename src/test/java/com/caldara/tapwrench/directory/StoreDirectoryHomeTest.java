/*
 * Opens the Market Hall directory home against the local CMS. It checks today's hours, the four
 * promoted promotions, a featured store and an event, then opens a store page and the map. A
 * second test makes the directory's details request fail and checks that promotions and stores
 * still load, then leaves during a load. A third test points the module at a directory closed
 * today and expects "N/A". restoreConfig runs after each test to undo the config edit and the
 * failure pattern.
 */
package com.caldara.tapwrench.directory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.caldara.tapwrench.AppRunner;
import com.caldara.tapwrench.ConfigVariant;
import com.caldara.tapwrench.MapViewActivity;
import com.caldara.tapwrench.R;
import com.caldara.tapwrench.StoreDetailActivity;

/** The directory home shows today's hours, the promoted promotions, featured stores and events. */
@RunWith(RobolectricTestRunner.class)
public class StoreDirectoryHomeTest
{
    /** The directory's Hours in the sample site, Sunday first. */
    private static final String[] HOURS = { "11:00 AM - 5:00 PM", "10:00 AM - 8:00 PM", "10:00 AM - 8:00 PM",
            "10:00 AM - 8:00 PM", "10:00 AM - 9:00 PM", "10:00 AM - 9:00 PM", "9:00 AM - 9:00 PM" };

    @Test
    public void homeShowsTheDirectoryAndOpensStoreAndMap() throws Exception
    {
        Activity home = DirectoryRunner.open("Market Hall");
        AppRunner.idle();

        assertEquals("Market Hall", DirectoryRunner.title(home));
        List<String> texts = AppRunner.texts(home.findViewById(R.id.content_frame));
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes HOURS. On
        // a Wednesday (4) the expected text is HOURS[3], "10:00 AM - 8:00 PM".
        assertTrue(texts.contains(HOURS[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1]));
        assertEquals(Arrays.asList("River Cafe", "Two Coffees for One", "Chart & Compass Books", "20% Off Maps"),
                AppRunner.texts(home.findViewById(R.id.promotions)));
        // Winter Soup Deal is a promotion that is not promoted, so the home screen leaves it out.
        assertFalse(texts.contains("Winter Soup Deal"));
        assertTrue(AppRunner.texts(home.findViewById(R.id.stores)).contains("Bluebird Bakery"));
        assertTrue(AppRunner.texts(home.findViewById(R.id.events)).contains("Museum Tour"));

        // The store rows use the store's id as their view id, so id 14 finds that row.
        home.findViewById(14).performClick(); // the row of store 14
        Activity store = AppRunner.next(home);
        assertTrue(store instanceof StoreDetailActivity);
        assertEquals("Bluebird Bakery", DirectoryRunner.title(store));
        store.onWindowFocusChanged(true); // the directory's plan leaves out the banner
        assertEquals(View.GONE, store.findViewById(R.id.bannerImageView).getVisibility());

        home.findViewById(R.id.mapButton).performClick();
        assertTrue(AppRunner.next(home) instanceof MapViewActivity);
    }

    @After
    public void restoreConfig()
    {
        ConfigVariant.restore();
        // A failed assertion can skip the test's own clearProperty, so the pattern is cleared here
        // as well.
        System.clearProperty("cms.fail");
    }

    /** The directory's details failing still leaves the promotions and featured stores; leaving during a load is quiet. */
    @Test
    public void directoryFailureAndLeavingWhileLoading() throws Exception
    {
        // Only requests whose path ends in /details fail, so the promotions and store requests
        // still succeed.
        System.setProperty("cms.fail", ".*/details");
        Activity home = DirectoryRunner.open("Market Hall");
        AppRunner.idle();
        assertEquals(Arrays.asList("River Cafe", "Two Coffees for One", "Chart & Compass Books", "20% Off Maps"),
                AppRunner.texts(home.findViewById(R.id.promotions)));
        assertTrue(AppRunner.texts(home.findViewById(R.id.stores)).contains("Bluebird Bakery"));
        // Cleared before leaveWhileLoading, so those loads are not failed by this pattern.
        System.clearProperty("cms.fail");

        DirectoryRunner.leaveWhileLoading("Market Hall");
    }

    /** A directory closed on the day (Winter Market in the sample site) shows "N/A" for today's hours. */
    @Test
    public void closedDirectoryShowsNA() throws Exception
    {
        // Sections index 3, Modules index 0 gets ID "102", the directory that is closed on the
        // day.
        ConfigVariant.at(ConfigVariant.at(ConfigVariant.edit(), "Sections", 3), "Modules", 0).put("ID", "102");
        Activity home = DirectoryRunner.open("Market Hall");
        final TextView hours = (TextView) home.findViewById(R.id.databarTodaysHours);
        // The hours arrive after the screen opens, so the test idles until the text is non-empty
        // before comparing.
        AppRunner.idleUntil(() -> hours.getText().length() > 0);
        assertEquals("N/A", hours.getText().toString());
    }
}
