/*
 * Opens pages lists through AboutTest.open and checks their rows, what a tap on each kind of row
 * starts, and the list's ad banner. Each test starts the CMS and launches the home screen in
 * @Before; the test that adds a Guides child list edits the config first and then launches again,
 * and @After restores the config. AppRunner.texts yields two strings per row, a title then a
 * subtitle, so row n covers entries 2n and 2n+1; six strings here mean three rows.
 */
package com.caldara.tapwrench;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.ActionBarActivity;
import android.webkit.WebView;
import android.widget.ListView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The child pages of a pages list, from the config or the site, and the list's ad. */
@RunWith(RobolectricTestRunner.class)
public class PagesListTest
{
    private Activity home;

    @Before
    public void launch() throws Exception
    {
        AppRunner.startCms();
        home = AppRunner.launch();
    }

    @Test
    public void configPagesOpenTheirPageOrMail()
    {
        AboutTest.open(home, "Quick Links");
        ListView list = (ListView) home.findViewById(android.R.id.list);
        assertEquals(Arrays.asList("Plan Your Visit", "Hours, tickets and parking", "Directions", "Getting here",
                "Write to Us", "info@riverside.example"), AppRunner.texts(list));

        // Row 2, entries 4 and 5, is Write to Us: a mail row that starts ACTION_SEND with its
        // address as the first EXTRA_EMAIL entry.
        list.performItemClick(null, 2, 0);
        Intent mail = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("info@riverside.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        // Row 1, Directions, opens a page activity titled after the row, with its HTML page loaded
        // into customWebview.
        list.performItemClick(null, 1, 0);
        Activity page = AppRunner.next(home);
        assertEquals("Directions", ((ActionBarActivity) page).getSupportActionBar().getTitle());
        assertEquals("http://127.0.0.1:8089/pages/directions.html",
                shadowOf((WebView) page.findViewById(R.id.customWebview)).getLastLoadedUrl());
    }

    @After
    public void restoreConfig()
    {
        ConfigVariant.restore();
    }

    /** A child list from the site (Guides, a row of Quick Links here) leaves its parent's pages as they were. */
    @Test
    @SuppressWarnings("unchecked")
    public void parentListKeepsItsPagesAfterAChildList() throws Exception
    {
        // A PAGESLIST module with ID 32 is appended to the Pages of Quick Links, so it becomes row
        // 3, after the three config rows above.
        Map<String, Object> guides = new HashMap<String, Object>();
        guides.put("Kind", "PAGESLIST");
        guides.put("ID", "32");
        guides.put("Title", "Guides");
        ((List<Object>) ConfigVariant.at(ConfigVariant.at(ConfigVariant.edit(), "Sections", 0), "Modules", 5).get("Pages")).add(guides);
        home = AppRunner.launch();
        AboutTest.open(home, "Quick Links");
        ListView list = (ListView) home.findViewById(android.R.id.list);
        list.performItemClick(null, 3, 0);
        Activity child = AppRunner.next(home);
        final ListView childList = (ListView) child.findViewById(android.R.id.list);
        // Four child rows mean the site's pages for list 32 have arrived.
        AppRunner.idleUntil(() -> childList.getChildCount() == 4);
        // The child is finished before returning, so the parent list can be tapped again.
        child.finish();

        // Row 1 of the parent still opens Directions, so loading the child list did not replace
        // the parent's pages.
        list.performItemClick(null, 1, 0);
        assertEquals("Directions", ((ActionBarActivity) AppRunner.next(home)).getSupportActionBar().getTitle());
    }

    @Test
    public void sitePagesAndARandomAdThatOpensItsLink() throws Exception
    {
        AboutTest.open(home, "Guides");
        final ListView list = (ListView) home.findViewById(android.R.id.list);
        // The rows come from the site, so the looper is idled until four of them are laid out.
        AppRunner.idleUntil(() -> list.getChildCount() == 4);
        assertEquals(Arrays.asList("Plan Your Visit", "Hours, tickets and parking", "Getting Here", "Train, bus and bike",
                "Ask a Question", "info@riverside.example", "Call Us", "+1 312 555 0100"), AppRunner.texts(list));

        // A tel: row dials the number, as the drawer's LINK rows do.
        list.performItemClick(null, 3, 0);
        // Row 3 is Call Us, entries 6 and 7; its data is a tel: URI of the row's number with the
        // spaces removed.
        Intent dial = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+13125550100", dial.getDataString());

        // Row 1 is Getting Here; its page is the same directions page that Quick Links opens.
        list.performItemClick(null, 1, 0);
        Activity page = AppRunner.next(home);
        assertEquals("http://127.0.0.1:8089/pages/directions.html",
                shadowOf((WebView) page.findViewById(R.id.customWebview)).getLastLoadedUrl());

        // AdManagerID 22 shows one ad of that gallery; a tap opens its link.
        assertTrue(home.findViewById(R.id.adBannerImageView).performClick());
        String link = shadowOf(home).getNextStartedActivity().getDataString();
        // The ad is picked at random, so either of the two gallery links is accepted, and the link
        // itself is the failure message.
        assertTrue(link, Arrays.asList("http://127.0.0.1:8089/pages/visit.html", "http://127.0.0.1:8089/pages/directions.html").contains(link));
    }
}
