/*
 * Tests the Podcast module in three cases. The first feed item's details show and it plays inline
 * in a VideoView. A video item opens the web screen instead. A play tap after a feed that failed
 * to load does nothing. openWithFeed swaps the FeedURL in the Podcast drawer item's config only
 * while that row is clicked and the module loads, then puts the old value back.
 */
package com.caldara.tapwrench.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

import com.caldara.tapwrench.AppRunner;
import com.caldara.tapwrench.R;
import com.caldara.tapwrench.TapWrenchApplication;
import com.caldara.tapwrench.WebActivity;
import com.caldara.tapwrench.models.DeckNavigationItem;

/** The podcast screen shows the feed's first item and plays it inline, or opens a video's page. */
@RunWith(RobolectricTestRunner.class)
public class PodcastTest
{
    @Before
    public void startCms() throws Exception
    {
        AppRunner.startCms();
    }

    @Test
    public void firstItemPlaysInline() throws Exception
    {
        final Activity home = MediaArchiveTest.open("Podcast");
        // The feed loads asynchronously; waiting for the title makes sure the other details are in
        // place too.
        AppRunner.idleUntil(() -> AppRunner.texts(home.findViewById(R.id.content_frame)).contains("Episode 12: The Steamboat Move"));
        assertTrue(AppRunner.texts(home.findViewById(R.id.content_frame)).containsAll(java.util.Arrays.asList(
                "Duration: 00:00:01", "Author: Riverside Center", "How we moved a steamboat model into the gallery.")));

        home.findViewById(R.id.imageViewPlay).performClick();
        VideoView video = (VideoView) home.findViewById(R.id.video);
        assertEquals(View.VISIBLE, video.getVisibility());
        assertEquals("http://127.0.0.1:8089/assets/100/podcast-ep12.wav", shadowOf(video).getVideoURIString());
        // START means start() was called on the VideoView after its URI was set.
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
    }

    @Test
    public void videoItemOpensItsPage() throws Exception
    {
        final Activity home = openWithFeed("http://127.0.0.1:8089/feeds/podcast-video.xml");
        AppRunner.idleUntil(() -> AppRunner.texts(home.findViewById(R.id.content_frame)).contains("The Steamboat on Film"));

        home.findViewById(R.id.imageViewPlay).performClick();
        Activity page = AppRunner.next(home);
        assertTrue(page instanceof WebActivity);
        assertEquals("The Steamboat on Film", ((ActionBarActivity) page).getSupportActionBar().getTitle());
        // The video item's link becomes the current module's URL, and the web screen loads that
        // URL.
        assertEquals("https://www.youtube.com/watch?v=steamboat12", TapWrenchApplication.getInstance().getCurrentModule().url);
    }

    @Test
    public void playAfterAFailedFeedDoesNothing() throws Exception
    {
        Activity home = openWithFeed("http://127.0.0.1:8089/feeds/missing.xml");
        home.findViewById(R.id.imageViewPlay).performClick();
        // With no item loaded, the tap starts no activity and the video view stays invisible.
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals(View.INVISIBLE, home.findViewById(R.id.video).getVisibility());
    }

    /** Starts the app and opens the Podcast row with another feed. */
    private static Activity openWithFeed(String url)
    {
        // Launches without opening any module, so the row can be clicked after the URL is swapped.
        final Activity home = AppRunner.launch();
        ListView drawer = (ListView) home.findViewById(R.id.drawerListView);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++)
        {
            DeckNavigationItem item = (DeckNavigationItem) drawer.getAdapter().getItem(i);
            if ("Podcast".equals(item.title))
            {
                // The config is kept for the whole process: the other tests get the sample feed back.
                Object feed = item.config.config.put("FeedURL", url);
                // performItemClick passes a null view, position i and id i, as the drawer's click
                // listener receives them.
                drawer.performItemClick(null, i, i);
                // The module must load the swapped feed before the old URL is restored below.
                AppRunner.idle();
                item.config.config.put("FeedURL", feed);
            }
        }
        return home;
    }
}
