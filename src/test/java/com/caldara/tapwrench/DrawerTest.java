/*
 * Checks the drawer's rows, colors, header and footer images, and what each kind of row does:
 * module rows swap the content frame in place, while call, email and directions rows start outside
 * intents. One test moves the initial module into a drawer section and taps the header banner;
 * another opens a CUSTOM module. Config changes go through ConfigVariant and are undone after each
 * test.
 */
package com.caldara.tapwrench;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/** The drawer, and a CUSTOM module opened from it. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest
{
    @Before
    public void startCms() throws Exception
    {
        AppRunner.startCms();
    }

    @After
    public void restoreConfig()
    {
        ConfigVariant.restore();
    }

    /** Taps the drawer row with the title, as the user does. */
    static void tapRow(Activity home, String title)
    {
        // Shares AppRunner's drawer tap, which skips headers and idles until the screen loads.
        AppRunner.tapDrawerRow(home, title);
    }

    static CharSequence title(Activity activity)
    {
        // Reads the support action bar's title, which the drawer screen sets to the open module's
        // title.
        return ((ActionBarActivity) activity).getSupportActionBar().getTitle();
    }

    @Test
    public void sectionsRowsBannerFooterAndLinks()
    {
        Activity home = AppRunner.launch();
        ListView list = (ListView) home.findViewById(R.id.drawerListView);
        // Position 0 is the first section's header, VISIT, and position 1 is that section's first
        // module row.
        View header = list.getAdapter().getView(0, null, list);
        assertEquals("VISIT", ((TextView) header.findViewById(R.id.deckNavItemHeader)).getText().toString());
        assertEquals(Color.parseColor("#F4D03F"), ((TextView) header.findViewById(R.id.deckNavItemHeader)).getCurrentTextColor());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Home", ((TextView) row.findViewById(R.id.deckNavItemLabel)).getText().toString());
        assertEquals(Color.WHITE, ((TextView) row.findViewById(R.id.deckNavItemLabel)).getCurrentTextColor());
        assertNotNull(((ImageView) row.findViewById(R.id.deckNavItemIcon)).getDrawable());
        assertEquals(Color.parseColor("#1B2631"), ((ColorDrawable) home.findViewById(R.id.drawer).getBackground()).getColor());
        assertNotNull(((ImageView) home.findViewById(R.id.headerImageView)).getDrawable());
        assertNotNull(((ImageView) home.findViewById(R.id.footerImageView)).getDrawable());

        tapRow(home, "About Us");
        // A module row replaces the content frame inside home, so no new activity is requested.
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals("About Us", title(home));
        assertTrue(AppRunner.texts(home.findViewById(R.id.content_frame)).contains(
                "Riverside Center is a museum, garden and market hall on the river. Open every day."));

        tapRow(home, "Stores");
        assertEquals("Stores", title(home));

        tapRow(home, "Call Us");
        // Contact rows hand off to other apps: a dial intent with a tel: URI, a send intent whose
        // recipients are a String array, and a view intent for the page's URL.
        Intent dial = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+13125550100", dial.getDataString());
        tapRow(home, "Email Us");
        Intent mail = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] {"info@riverside.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        tapRow(home, "Directions");
        Intent browse = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals("http://127.0.0.1:8089/pages/directions.html", browse.getDataString());
    }

    /** With the initial module among the drawer's rows, the banner tap must hand on its typed config. */
    @Test
    public void bannerOpensTheInitialModuleOfTheDrawer()
    {
        Map<String, Object> config = ConfigVariant.edit();
        // Emptying the top-level modules and marking the first section's first module IsInitial
        // makes the drawer row Home the initial module.
        config.put("Modules", new ArrayList<Object>());
        ConfigVariant.at(ConfigVariant.at(config, "Sections", 0), "Modules", 0).put("IsInitial", true);

        Activity home = AppRunner.launch();
        tapRow(home, "About Us");
        // The header banner opens the initial module, so after About Us the screen must switch
        // back to Home.
        home.findViewById(R.id.headerImageView).performClick();
        AppRunner.idle();
        assertEquals("Home", title(home));
        assertTrue(AppRunner.texts(home.findViewById(R.id.content_frame)).contains("Explore"));
    }

    @Test
    public void customModuleOpensItsFragmentClass() throws Exception
    {
        final Activity home = AppRunner.launch();
        tapRow(home, "Highlights");
        // The custom screen fills its texts after background work, so the wait is for a known
        // item.
        AppRunner.idleUntil(() -> AppRunner.texts(home.findViewById(R.id.content_frame)).contains("Staff Pick: The River Model"));
        assertEquals("Highlights", title(home));
        List<String> texts = AppRunner.texts(home.findViewById(R.id.content_frame));
        assertTrue(texts.contains("Family Sundays"));
    }
}
