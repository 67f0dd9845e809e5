/*
 * Robolectric tests walk from a drawer module through a collection's item list to either the swipe
 * pager or the single exhibit page. They check action bar titles, row texts, the HTML loaded into
 * the detail WebView, and the intents for video, share and map. They also check that an audio
 * player created while its clip is still loading ends up in the END state and never plays. The
 * collection list is reached through items(), which later taps can reuse from the same home
 * screen. Before each test the CMS is started, and after each test ConfigVariant.restore runs,
 * because the tests change module settings along the way.
 */
package com.caldara.tapwrench;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.caldara.tapwrench.util.ModuleConfig;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** A collection's items, the swipe pager (ListDetailType 1) and the exhibit detail page. */
@RunWith(RobolectricTestRunner.class)
public class ExhibitDetailTest
{
    @Before
    public void startCms() throws Exception
    {
        // Runs before every test, so each test opens its modules against freshly started content.
        AppRunner.startCms();
    }

    @After
    public void restoreConfig()
    {
        // Runs after every test, including the ones that set listDetailType or add the Workshop
        // module.
        ConfigVariant.restore();
    }

    /** Opens the Exhibits module and taps the collection row; returns the items screen. */
    static Activity items(Activity home, int row) throws Exception
    {
        // The row index is passed as both the position and the id of performItemClick; the clicked
        // view is null.
        final ListView list = (ListView) home.findViewById(android.R.id.list);
        // The list is filled only once its data has arrived, so a click made before that would
        // find no row at that position. Both modules opened this way, Exhibits and Workshop, show
        // two collections.
        AppRunner.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        list.performItemClick(null, row, row);
        // Returns the activity that the tap started from home, so callers can chain the next tap
        // onto it.
        return AppRunner.next(home);
    }

    static String title(Activity activity)
    {
        // Throws ClassCastException if the screen is not an ActionBarActivity.
        return ((ActionBarActivity) activity).getSupportActionBar().getTitle().toString();
    }

    @Test
    public void itemsPagerAndDetail() throws Exception
    {
        Activity home = ExhibitsTest.open("Exhibits");
        Activity items = items(home, 0);
        assertEquals("The River Gallery", title(items));
        ListView rows = (ListView) items.findViewById(android.R.id.list);
        // getView with a null convertView builds a fresh row; the first text in that row is the
        // item's name.
        assertEquals("Steamboat Model", AppRunner.texts(rows.getAdapter().getView(0, null, rows)).get(0));
        assertEquals("Old River Map", AppRunner.texts(rows.getAdapter().getView(1, null, rows)).get(0));

        // Under the default listDetailType of 1, tapping row 1 opens the pager already positioned
        // on that item, so its title is "Old River Map" rather than the first item's.
        rows.performItemClick(null, 1, 1);
        Activity pager = AppRunner.next(items);
        assertEquals("Old River Map", title(pager));
        ViewPager pages = (ViewPager) pager.findViewById(R.id.pager);
        // instantiateItem forces the adapter to build page 1's fragment, so its view can be
        // searched without swiping to it.
        View page = ((Fragment) pages.getAdapter().instantiateItem(pages, 1)).getView();
        assertTrue(AppRunner.texts(page).toString().contains("The river as surveyed in 1850."));
        page.findViewById(R.id.video_button).performClick();
        // The video button starts an intent whose data is a vnd.youtube URI built from the item's
        // video id.
        assertEquals("vnd.youtube:riverMap01", shadowOf(pager).getNextStartedActivity().getDataString());
        // Captured while Exhibits is the current module; the later listDetailType = 0 is set
        // through this reference, after the map screen has been opened.
        ModuleConfig exhibits = TapWrenchApplication.getInstance().getCurrentModule();
        page.findViewById(R.id.exhibit_item_toolbar_button_map).performClick();
        Activity map = AppRunner.next(pager);
        assertTrue(map instanceof ExhibitsMapActivity);
        assertEquals("Old River Map", ExhibitsMapTest.fragment(map).mapFragment.getMap().getMarkers().get(0).getTitle());
        // Swiping back to page 0 must also change the action bar title to the item on that page.
        pages.setCurrentItem(0);
        assertEquals("Steamboat Model", title(pager));

        // Plain rows (ListDetailType 0) open the single exhibit page, with audio, share and next.
        exhibits.listDetailType = 0;
        // The collection is opened again from home, so the new list reads listDetailType 0 and its
        // rows open ExhibitItemActivity.
        items = items(home, 0);
        rows = (ListView) items.findViewById(android.R.id.list);
        rows.performItemClick(null, 0, 0);
        Activity exhibit = AppRunner.next(items);
        RoboMenu menu = new RoboMenu(exhibit);
        exhibit.onCreateOptionsMenu(menu);
        // Menu id 1 is the audio action; the share action uses id 0 further down.
        assertEquals("Play Audio", menu.findItem(1).getTitle());
        // Next moves from item 0 to item 1 inside the same activity, which is why the page then
        // shows "Old River Map".
        exhibit.findViewById(R.id.exhibit_item_toolbar_button_next).performClick();
        assertEquals(View.VISIBLE, exhibit.findViewById(R.id.exhibit_item_toolbar_button_map).getVisibility());
        WebView web = (WebView) exhibit.findViewById(R.id.exhibit_detail_webview);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<h1>Old River Map</h1>"));
        assertEquals("text/html", shadowOf(web).getLastLoadDataWithBaseURL().mimeType);
        exhibit.onOptionsItemSelected(new RoboMenuItem(0));
        // The share action starts a chooser, so the actual text intent is nested inside it under
        // EXTRA_INTENT.
        Intent share = shadowOf(exhibit).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("You've gotta see the Old River Map!", share.getStringExtra(Intent.EXTRA_TEXT));

        // an exhibit with an empty description shows an empty description, not "null"
        items = items(home, 1);
        ((ListView) items.findViewById(android.R.id.list)).performItemClick(null, 1, 1);
        // Collection 1, item 1 has an empty description; the page must render an empty detail div
        // around it.
        web = (WebView) AppRunner.next(items).findViewById(R.id.exhibit_detail_webview);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<div class=\"detail\"></div>"));
    }

    @Test
    public void pagerShowsAnExhibitWithoutDescription() throws Exception
    {
        // The same exhibit as above, this time opened through the pager; opening it must work and
        // show its title.
        Activity items = items(ExhibitsTest.open("Exhibits"), 1);
        ((ListView) items.findViewById(android.R.id.list)).performItemClick(null, 1, 1);
        Activity pager = AppRunner.next(items);
        assertEquals("Tools of the Trade", title(pager));
    }

    /** Workshop (exhibit 53): collections without a description, an item and a medium the site sent in part, four photos. */
    @Test
    public void workshopCollections() throws Exception
    {
        // Adds a Workshop drawer row built from the Exhibits settings over exhibit 53.
        ExhibitsTest.addWorkshop();
        Activity home = ExhibitsTest.open("Workshop");
        ListView list = (ListView) home.findViewById(android.R.id.list);
        AppRunner.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        list.performItemClick(null, 1, 1);
        // Row 1 is the collection that has no description; its screen is titled "Coming Soon" and
        // still shows the description container.
        Activity empty = AppRunner.nextParcelled(home);
        assertEquals("Coming Soon", title(empty));
        assertEquals(View.VISIBLE, empty.findViewById(R.id.exhibit_description_container).getVisibility());

        list.performItemClick(null, 0, 0);
        Activity items = AppRunner.nextParcelled(home);
        ListView rows = (ListView) items.findViewById(android.R.id.list);
        assertEquals("Type Case", AppRunner.texts(rows.getAdapter().getView(0, null, rows)).get(0));
        assertEquals("Ink Roller", AppRunner.texts(rows.getAdapter().getView(1, null, rows)).get(0));

        // the pager: a swipe through the four photos, then a rotation
        rows.performItemClick(null, 0, 0);
        // Built from the started intent rather than through AppRunner.next, so the test holds a
        // controller it can recreate.
        ActivityController<ExhibitsSlidingActivity> pager = Robolectric.buildActivity(ExhibitsSlidingActivity.class,
                shadowOf(items).getNextStartedActivity()).setup();
        ViewPager photos = (ViewPager) pager.get().findViewById(R.id.media_pager);
        // Pages 1, 2 and 3 are visited one by one, idling after each swipe, and the pager ends on
        // index 3, the fourth photo.
        for (int i = 1; i < 4; i++)
        {
            photos.setCurrentItem(i);
            AppRunner.idle();
        }
        assertEquals(3, photos.getCurrentItem());
        // recreate stands in for a rotation; the title and the item text must come back
        // afterwards.
        pager.recreate();
        assertEquals("Type Case", title(pager.get()));
        assertTrue(AppRunner.texts(pager.get().findViewById(R.id.pager)).toString().contains("Lead letters in their drawers."));
    }

    /** Audio tapped again, or the screen left, while it still loads: the player is let go of and never plays. */
    @Test
    public void audioStoppedWhileLoading() throws Exception
    {
        // MediaInfo(1000, 500) gives the clip a duration of 1000 ms and a preparation delay of 500
        // ms. A player is therefore still loading until 500 ms of looper time has passed.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://127.0.0.1:8089/assets/100/guide-steamboat.wav"),
                new ShadowMediaPlayer.MediaInfo(1000, 500));
        final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
        // Records every player's shadow in the order the players are created, so players.get(n) is
        // the n-th player the screen made. EMULATE makes calls in a wrong state act like the real
        // player instead of throwing.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
            players.add(shadow);
        });
        Activity home = ExhibitsTest.open("Exhibits");
        Activity items = items(home, 0);
        ((ListView) items.findViewById(android.R.id.list)).performItemClick(null, 0, 0);
        ActivityController<?> screen = Robolectric.buildActivity(ExhibitsSlidingActivity.class,
                shadowOf(items).getNextStartedActivity()).setup();
        ViewPager pages = (ViewPager) screen.get().findViewById(R.id.pager);
        View audio = ((Fragment) pages.getAdapter().instantiateItem(pages, 0)).getView().findViewById(R.id.audio_button);
        // The first tap creates player 0, and a second tap while it is still loading must release
        // it.
        audio.performClick();
        audio.performClick();
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
        // The third tap creates player 1. Destroying the screen and then idling 2 s, well past the
        // 500 ms delay, shows the player ended rather than started.
        audio.performClick();
        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(ShadowMediaPlayer.State.END, players.get(1).getState());

        // the single exhibit page (ListDetailType 0)
        TapWrenchApplication.getInstance().getCurrentModule().listDetailType = 0;
        items = items(home, 0);
        ((ListView) items.findViewById(android.R.id.list)).performItemClick(null, 0, 0);
        screen = Robolectric.buildActivity(ExhibitItemActivity.class, shadowOf(items).getNextStartedActivity()).setup();
        // Two taps in a row: player 2 is created and then released before it has loaded.
        screen.get().onOptionsItemSelected(new RoboMenuItem(1));
        screen.get().onOptionsItemSelected(new RoboMenuItem(1));
        assertEquals(ShadowMediaPlayer.State.END, players.get(2).getState());
        // On to the next exhibit while the audio is still loading: it does not play under that one.
        screen.get().onOptionsItemSelected(new RoboMenuItem(1));
        // Player 3 is still loading when Next is pressed, so it must already be at END on the next
        // exhibit.
        screen.get().findViewById(R.id.exhibit_item_toolbar_button_next).performClick();
        assertEquals(ShadowMediaPlayer.State.END, players.get(3).getState());
        // Goes back to item 0 so its audio exists again. Player 4 is then created and the screen
        // destroyed; 700 ms of idling covers the 500 ms delay.
        screen.get().findViewById(R.id.exhibit_item_toolbar_button_previous).performClick();
        screen.get().onOptionsItemSelected(new RoboMenuItem(1));
        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertEquals(ShadowMediaPlayer.State.END, players.get(4).getState());
    }
}
