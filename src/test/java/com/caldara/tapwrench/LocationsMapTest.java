/*
 * Exercises the places map under Robolectric: each test opens a map module, waits until its
 * markers are drawn, then drives the fragment's search, options menu and category picker directly
 * and compares marker titles as ordered lists. MapViewFragment keeps places and categories in
 * static lists that every screen shares, so setUp empties both, and the layers test empties
 * locations again before each new module config. The helpers fragment, map and titles find the
 * fragment for either host activity, reach its GoogleMap and turn the markers into titles.
 * ConfigVariant.restore runs after every test, following the edits that addGardenMap makes through
 * ConfigVariant.edit.
 */
package com.caldara.tapwrench;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.google.android.gms.maps.GoogleMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;

import com.caldara.tapwrench.util.LocationsMapModuleConfig;

/** The locations map: pins, search, category filter, layers; a callout opens the detail. */
@RunWith(RobolectricTestRunner.class)
public class LocationsMapTest
{
    @Before
    public void startCms() throws Exception
    {
        // Starts the CMS the app loads its config and places from, before anything else in the
        // test runs.
        AppRunner.startCms();
        // the app keeps loaded places and categories in static lists; each test starts a fresh app
        MapViewFragment.locations.clear();
        MapViewFragment.categoriesList.clear();
    }

    @After
    public void restoreConfig()
    {
        ConfigVariant.restore();
    }

    /** Adds a second map to the drawer's Explore section: Garden Map (map 62) and its list, Garden Places. */
    @SuppressWarnings("unchecked")
    static void addGardenMap()
    {
        // The two modules are appended in place to the Modules list of that section, so this must
        // run before the app is launched; aSecondMapShowsItsOwnPlaces calls it before
        // ExhibitsTest.open.
        List<Object> modules = (List<Object>) ConfigVariant.at(ConfigVariant.edit(), "Sections", 2).get("Modules");
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("Kind", "LOCATIONS");
        // The map and its list share ID 62, and the list's MapID points back at that map; map 62
        // is the one whose places the tests expect to be Garden Gate and Rose Garden.
        map.put("ID", "62");
        map.put("Title", "Garden Map");
        map.put("ShowSearch", true);
        // Search and the category filter are switched on so that the Filter item (menu item 3) and
        // its picker exist on this map too.
        map.put("CanFilterLocationsByCategory", true);
        map.put("LocationDetailType", "DETAIL");
        modules.add(map);
        Map<String, Object> list = new HashMap<String, Object>();
        list.put("Kind", "LOCATIONSLIST");
        list.put("ID", "62");
        list.put("Title", "Garden Places");
        list.put("MapID", "62");
        modules.add(list);
    }

    static MapViewFragment fragment(Activity activity)
    {
        // The map fragment lives in content_frame when the drawer home screen hosts it and in
        // fragmentContainer when MapViewActivity hosts it, as in the layers test.
        return (MapViewFragment) ((FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentById(activity instanceof DrawerNavigationActivity ? R.id.content_frame : R.id.fragmentContainer);
    }

    static GoogleMap map(MapViewFragment fragment)
    {
        // The GoogleMap belongs to the SupportMapFragment that the map fragment places at
        // mapPlaceholder in its child fragment manager, so it is looked up there and not in the
        // activity's manager.
        return ((com.google.android.gms.maps.SupportMapFragment) fragment.getChildFragmentManager()
                .findFragmentById(R.id.mapPlaceholder)).getMap();
    }

    static List<String> titles(GoogleMap map)
    {
        List<String> titles = new ArrayList<String>();
        // Titles keep the order of getMarkers, so the string comparisons also check the order the
        // pins were added in.
        for (com.google.android.gms.maps.model.Marker marker : map.getMarkers())
            titles.add(marker.getTitle());
        return titles;
    }

    @Test
    public void pinsSearchFilterAndCallout() throws Exception
    {
        Activity home = ExhibitsTest.open("Map");
        final MapViewFragment fragment = fragment(home);
        final GoogleMap map = map(fragment);
        // Places arrive asynchronously; the looper is idled until all three pins are drawn before
        // any title is read.
        AppRunner.idleUntil(() -> map.getMarkers().size() == 3);
        assertEquals("[River Cafe, Information Desk, East Garage]", titles(map).toString());

        // search: the results list, and a tap on a result shows it alone on the map
        fragment.onQueryTextChange("desk");
        ListView results = (ListView) home.findViewById(android.R.id.list);
        assertEquals(1, results.getAdapter().getCount());
        assertEquals("Information Desk", AppRunner.texts(results.getAdapter().getView(0, null, results)).get(0));
        // Row 0 of the "bike" results is tapped, then the empty query ends the search before the
        // filter steps begin.
        fragment.onQueryTextChange("bike");
        results.performItemClick(null, 0, 0);
        fragment.onQueryTextChange("");

        // category filter: "All Categories", then the three categories of the map
        RoboMenu menu = new RoboMenu(home);
        // The menu is built with a null inflater; the assertion below shows the item with ID 3 is
        // titled Filter.
        fragment.onCreateOptionsMenu(menu, null);
        assertEquals("Filter", menu.findItem(3).getTitle());
        fragment.onOptionsItemSelected(new RoboMenuItem(3));
        // onDoneButtonClicked picks a picker row by index: with the rows [All Categories, Food,
        // Services, Parking] shown below, index 3 is Parking, which leaves East Garage as the only
        // pin.
        fragment.onDoneButtonClicked(3);
        assertEquals("[East Garage]", titles(map).toString());

        // Refresh after the filter: one pin a place; and again, with the filter open: one picker
        // row a category, and a category picked then filters the refreshed places
        fragment.onOptionsItemSelected(new RoboMenuItem(1));
        AppRunner.idle();
        assertEquals("[River Cafe, Information Desk, East Garage]", titles(map).toString());
        // The filter is opened before the refresh so the picker is rebuilt from the refreshed
        // places; the row list must then hold each category once and no second copy.
        fragment.onOptionsItemSelected(new RoboMenuItem(3));
        fragment.onOptionsItemSelected(new RoboMenuItem(1));
        AppRunner.idle();
        NumberPicker picker = (NumberPicker) home.findViewById(R.id.numberPicker);
        assertEquals("[All Categories, Food, Services, Parking]", Arrays.toString(picker.getDisplayedValues()));
        fragment.onDoneButtonClicked(3);
        assertEquals("[East Garage]", titles(map).toString());
        // Row 0, All Categories, puts every pin back.
        fragment.onDoneButtonClicked(0);
        assertEquals(3, map.getMarkers().size());

        // The first marker is River Cafe; tapping its info window starts LocationDetailsActivity,
        // which AppRunner.next returns.
        map.clickInfoWindow(map.getMarkers().get(0));
        Activity detail = AppRunner.next(home);
        assertTrue(detail instanceof LocationDetailsActivity);
        assertEquals("River Cafe", ExhibitDetailTest.title(detail));
    }

    /** A module with layers ("Maps") and no categories: each map's places on its own layer. */
    @Test
    public void layers() throws Exception
    {
        ExhibitsTest.open("Map");
        // The running module's config is copied and altered: category filter off, plus a Maps list
        // of two layers that both name map 61.
        Map<String, Object> conf = new HashMap<String, Object>(TapWrenchApplication.getInstance().getCurrentModule().config);
        conf.put("CanFilterLocationsByCategory", false);
        List<Map<String, String>> maps = new ArrayList<Map<String, String>>();
        for (String title : new String[] { "Campus", "Campus again" })
        {
            Map<String, String> layer = new HashMap<String, String>();
            layer.put("ID", "61");
            layer.put("Title", title);
            maps.add(layer);
        }
        conf.put("Maps", maps);
        // Cleared so the new module loads its own places instead of reusing those of the previous
        // screen.
        MapViewFragment.locations.clear();
        TapWrenchApplication.getInstance().setCurrentModule(new LocationsMapModuleConfig(conf));

        // The ActivityController is kept so the same activity can be recreated below.
        ActivityController<MapViewActivity> rotating = Robolectric.buildActivity(MapViewActivity.class).setup();
        Activity screen = rotating.get();
        final MapViewFragment fragment = fragment(screen);
        final GoogleMap map = map(fragment);
        AppRunner.idleUntil(() -> map.getMarkers().size() == 3);
        fragment.onOptionsItemSelected(new RoboMenuItem(9001));
        assertEquals(3, map.getMarkers().size());
        // a rotation: one map, with its pins
        rotating.recreate();
        // After recreate, mapPlaceholder must hold exactly one child, so a rotation does not stack
        // a second map view, and the new fragment's map carries the three pins again.
        assertEquals(1, ((ViewGroup) fragment(rotating.get()).getView().findViewById(R.id.mapPlaceholder)).getChildCount());
        assertEquals(3, map(fragment(rotating.get())).getMarkers().size());

        // layers over maps whose places have categories, where a place without them is merged
        conf = new HashMap<String, Object>(conf);
        conf.put("CanFilterLocationsByCategory", true);
        // The second layer now names map 62, whose places have categories, while map 61 stays the
        // first layer.
        maps.get(1).put("ID", "62");
        MapViewFragment.locations.clear();
        TapWrenchApplication.getInstance().setCurrentModule(new LocationsMapModuleConfig(conf));
        screen = Robolectric.buildActivity(MapViewActivity.class).setup().get();
        final GoogleMap layered = map(fragment(screen));
        AppRunner.idleUntil(() -> layered.getMarkers().size() > 0);
        fragment(screen).onOptionsItemSelected(new RoboMenuItem(9001));
        assertEquals("[Rose Garden]", titles(layered).toString());

        // layers over two maps with the same categories: one picker row a category
        maps.get(1).put("ID", "61");
        MapViewFragment.locations.clear();
        TapWrenchApplication.getInstance().setCurrentModule(new LocationsMapModuleConfig(conf));
        final Activity same = Robolectric.buildActivity(MapViewActivity.class).setup().get();
        // The picker exists only once the places and categories have loaded, so the test idles
        // until it appears.
        AppRunner.idleUntil(() -> same.findViewById(R.id.numberPicker) != null);
        NumberPicker picker = (NumberPicker) same.findViewById(R.id.numberPicker);
        assertEquals("[All Categories, Food, Services, Parking]", Arrays.toString(picker.getDisplayedValues()));
    }

    /** A second LOCATIONS module shows its own map's places, and the first map its own again. */
    @Test
    public void aSecondMapShowsItsOwnPlaces() throws Exception
    {
        // Added before the app opens, so the drawer lists Garden Map next to Map.
        addGardenMap();
        Activity home = ExhibitsTest.open("Map");
        final GoogleMap first = map(fragment(home));
        AppRunner.idleUntil(() -> first.getMarkers().size() == 3);
        fragment(home).onOptionsItemSelected(new RoboMenuItem(3)); // the filter keeps a copy of these places

        // Tapping the row swaps the fragment in content_frame, so fragment(home) is looked up
        // again instead of reusing the first fragment.
        AppRunner.tapDrawerRow(home, "Garden Map");
        final GoogleMap garden = map(fragment(home));
        AppRunner.idleUntil(() -> garden.getMarkers().size() > 0);
        assertEquals("[Garden Gate, Rose Garden]", titles(garden).toString());
        fragment(home).onOptionsItemSelected(new RoboMenuItem(3));
        // All Categories on the garden map must show only the garden's two places, not the first
        // map's places copied by the filter at the start of the test.
        fragment(home).onDoneButtonClicked(0);
        assertEquals("[Garden Gate, Rose Garden]", titles(garden).toString());
        // Marker index 1 is Rose Garden, following the title order asserted above.
        garden.clickInfoWindow(garden.getMarkers().get(1));
        assertEquals("Rose Garden", ExhibitDetailTest.title(AppRunner.next(home)));

        // Going back to Map must show the first map's three places, not the garden places still
        // held from the last screen.
        AppRunner.tapDrawerRow(home, "Map");
        final GoogleMap again = map(fragment(home));
        AppRunner.idleUntil(() -> again.getMarkers().size() > 0);
        assertEquals("[River Cafe, Information Desk, East Garage]", titles(again).toString());
    }
}
