/*
 * Robolectric tests of the places list. Places are listed by name, and a place opens a detail page
 * whose "Show on map" action focuses the map on it. When a place has no position, a toast appears
 * instead. The second test adds a second map module and checks that "Show on map" from its list
 * opens that map, and that the map's search covers that map's own places.
 * MapViewFragment.locations is cleared before each test, so places loaded by earlier tests do not
 * remain.
 */
package com.caldara.tapwrench;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/** The places list; a place's detail page; "Show on map". */
@RunWith(RobolectricTestRunner.class)
public class LocationsListTest
{
    @Before
    public void startCms() throws Exception
    {
        AppRunner.startCms();
        // locations is a class-level list that every test reaches, so it is emptied before each
        // test starts.
        MapViewFragment.locations.clear();
    }

    @After
    public void restoreConfig()
    {
        ConfigVariant.restore();
    }

    @Test
    public void listDetailAndShowOnMap() throws Exception
    {
        Activity home = ExhibitsTest.open("Places");
        final ListView list = (ListView) home.findViewById(android.R.id.list);
        AppRunner.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < 4; i++)
            names.add(AppRunner.texts(list.getAdapter().getView(i, null, list)).get(0));
        // The four places are listed in this exact order.
        assertEquals("[Bike Racks, East Garage, Information Desk, River Cafe]", names.toString());

        list.performItemClick(null, 3, 3);
        Activity detail = AppRunner.next(home);
        assertEquals("River Cafe", ExhibitDetailTest.title(detail));
        String page = shadowOf((WebView) detail.findViewById(R.id.location_detail_webview)).getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains("Coffee, soup and sandwiches."));
        // Menu id 0 is "Show on map"; the new map shows only this place, with its callout open.
        detail.onOptionsItemSelected(new RoboMenuItem(0));
        Activity map = AppRunner.next(detail);
        GoogleMap focused = LocationsMapTest.map(LocationsMapTest.fragment(map));
        assertEquals("[River Cafe]", LocationsMapTest.titles(focused).toString());
        assertTrue(focused.getMarkers().get(0).isInfoWindowShown());

        // a place without a position: the code's own message
        list.performItemClick(null, 0, 0);
        detail = AppRunner.next(home);
        detail.onOptionsItemSelected(new RoboMenuItem(0));
        assertEquals("Location currently unavailable.", ShadowToast.getTextOfLatestToast());
    }

    /** "Show on map" in a second map's list: the map searches that map's places, not the first map's. */
    @Test
    public void showOnMapOfASecondMap() throws Exception
    {
        LocationsMapTest.addGardenMap();
        Activity home = ExhibitsTest.open("Map");
        final GoogleMap first = LocationsMapTest.map(LocationsMapTest.fragment(home));
        // The first map is loaded with its three places before switching to the second map, so a
        // mix-up between the two maps would show up.
        AppRunner.idleUntil(() -> first.getMarkers().size() == 3);
        AppRunner.tapDrawerRow(home, "Garden Map");
        AppRunner.tapDrawerRow(home, "Garden Places");
        final ListView list = (ListView) home.findViewById(android.R.id.list);
        AppRunner.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        list.performItemClick(null, 1, 1);
        Activity detail = AppRunner.next(home);
        detail.onOptionsItemSelected(new RoboMenuItem(0));
        Activity map = AppRunner.next(detail);
        assertEquals("Garden Map", ExhibitDetailTest.title(map));
        // An empty query lists every place of the map being searched, so only the Garden map's two
        // places should appear.
        LocationsMapTest.fragment(map).onQueryTextChange("");
        ListView results = (ListView) map.findViewById(android.R.id.list);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < results.getAdapter().getCount(); i++)
            names.add(AppRunner.texts(results.getAdapter().getView(i, null, results)).get(0));
        assertEquals("[Garden Gate, Rose Garden]", names.toString());
    }
}
