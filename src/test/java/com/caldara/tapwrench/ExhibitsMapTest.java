/*
 * Robolectric tests of the exhibits map. Markers for collections and located items appear over the
 * module's offline tile overlay, and tapping a callout opens the collection or the exhibit page.
 * An exhibit's map button opens a map focused on that exhibit alone. A module configured with a
 * "Maps" list of layers switches markers, tiles and map type per layer, and survives recreation.
 * fragment() and marker() are shared helpers; the other tests call fragment() too, and marker()
 * fails the test when a title is missing.
 */
package com.caldara.tapwrench;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import com.caldara.tapwrench.util.ExhibitsMapModuleConfig;

/** The exhibits map: markers, offline tiles, layers, and a callout that opens the detail. */
@RunWith(RobolectricTestRunner.class)
public class ExhibitsMapTest
{
    @Before
    public void startCms() throws Exception
    {
        AppRunner.startCms();
    }

    @After
    public void restoreConfig()
    {
        // Undoes the module configs that the tests replace through setCurrentModule and
        // addWorkshop.
        ConfigVariant.restore();
    }

    static ExhibitsMapFragment fragment(Activity activity)
    {
        // Inside the drawer screen the map fragment sits in content_frame; in a standalone map
        // activity it sits in fragmentContainer.
        return (ExhibitsMapFragment) ((FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentById(activity instanceof DrawerNavigationActivity ? R.id.content_frame : R.id.fragmentContainer);
    }

    static Marker marker(GoogleMap map, String title)
    {
        // Returns the first marker with exactly this title, compared with equals, so a missing or
        // renamed marker fails the test with the list of markers shown.
        for (Marker marker : map.getMarkers())
            if (title.equals(marker.getTitle()))
                return marker;
        throw new AssertionError("no marker " + title + " in " + map.getMarkers());
    }

    @Test
    public void markersTilesAndCallouts() throws Exception
    {
        Activity home = ExhibitsTest.open("Exhibits Map");
        final GoogleMap map = fragment(home).mapFragment.getMap();
        // 4 collections and the 7 items that have a position, over the module's offline tiles
        AppRunner.idleUntil(() -> map.getMarkers().size() == 11);
        assertEquals(1, map.getTileOverlays().size());
        // MAP_TYPE_NONE hides the base map, leaving only the offline tiles visible.
        assertEquals(GoogleMap.MAP_TYPE_NONE, map.getMapType());

        // A collection's callout opens that collection's screen, while an item's callout opens its
        // exhibit page.
        map.clickInfoWindow(marker(map, "Garden Trail"));
        assertEquals("Garden Trail", ExhibitDetailTest.title(AppRunner.next(home)));
        map.clickInfoWindow(marker(map, "Old River Map"));
        Activity exhibit = AppRunner.next(home);
        assertEquals("Old River Map", ExhibitDetailTest.title(exhibit));
        // Previous then Next returns to "Old River Map", and the page must load the neighbour's
        // HTML on the way.
        exhibit.findViewById(R.id.exhibit_item_toolbar_button_previous).performClick();
        WebView web = (WebView) exhibit.findViewById(R.id.exhibit_detail_webview);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<h1>Steamboat Model</h1>"));
        exhibit.findViewById(R.id.exhibit_item_toolbar_button_next).performClick();

        // The exhibit's map button shows it alone on the map, its callout open, over the same tiles.
        exhibit.findViewById(R.id.exhibit_item_toolbar_button_map).performClick();
        Activity focused = AppRunner.next(exhibit);
        GoogleMap focusedMap = fragment(focused).mapFragment.getMap();
        // The focused map holds only the one exhibit, with its callout already open.
        assertEquals(1, focusedMap.getMarkers().size());
        assertTrue(marker(focusedMap, "Old River Map").isInfoWindowShown());
        assertEquals(1, focusedMap.getTileOverlays().size());
    }

    /** A module with layers ("Maps"): the first layer's exhibits and tiles, then the switcher's second. */
    @Test
    public void layers() throws Exception
    {
        Activity home = ExhibitsTest.open("Exhibits Map");
        // A shallow copy of the current config, so the module's own map is left untouched.
        Map<String, Object> conf = new HashMap<String, Object>(TapWrenchApplication.getInstance().getCurrentModule().config);
        // The single-map keys are removed so that the "Maps" list is the only source of exhibits
        // and tiles.
        conf.remove("ExhibitIDs");
        conf.remove("OverlayTiles");
        List<Map<String, String>> maps = new ArrayList<Map<String, String>>();
        maps.add(layer("51", "Gallery", "exhibits_overlay"));
        maps.add(layer("52", "Garden", null));
        conf.put("Maps", maps);
        // Set before the activity is built so that the new screen reads the layered config.
        TapWrenchApplication.getInstance().setCurrentModule(new ExhibitsMapModuleConfig(conf));

        ActivityController<ExhibitsMapActivity> rotating = org.robolectric.Robolectric.buildActivity(ExhibitsMapActivity.class).setup();
        Activity screen = rotating.get();
        final ExhibitsMapFragment fragment = fragment(screen);
        final GoogleMap map = fragment.mapFragment.getMap();
        // Five markers belong to the first layer (ID 51), whose OverlayTiles gives one overlay.
        AppRunner.idleUntil(() -> map.getMarkers().size() == 5);
        assertEquals(1, map.getTileOverlays().size());
        marker(map, "Steamboat Model");

        // Menu id 8001 selects the second layer, "Garden". It has no tiles, so the overlay goes
        // and the map type changes to normal.
        fragment.onOptionsItemSelected(new RoboMenuItem(8001));
        AppRunner.idleUntil(() -> map.getMarkers().size() == 6);
        marker(map, "Sundial");
        assertEquals(0, map.getTileOverlays().size());
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());
        // a rotation brings back as many maps as there were, not more
        int shown = ((ViewGroup) fragment.getView().findViewById(R.id.mapPlaceholder)).getChildCount();
        rotating.recreate();
        assertEquals(shown, ((ViewGroup) fragment(rotating.get()).getView().findViewById(R.id.mapPlaceholder)).getChildCount());

        // An exhibit's map button on a module with layers shows the first layer's tiles.
        Intent intent = new Intent(screen, ExhibitsMapActivity.class)
                .putExtra(Parcels.EXHIBIT_ITEM.toString(), fragment.exhibitItems.get(0));
        Activity focused = org.robolectric.Robolectric.buildActivity(ExhibitsMapActivity.class, intent).setup().get();
        assertEquals(1, fragment(focused).mapFragment.getMap().getTileOverlays().size());
    }

    private static Map<String, String> layer(String id, String title, String tiles)
    {
        Map<String, String> layer = new HashMap<String, String>();
        layer.put("ID", id);
        layer.put("Title", title);
        // OverlayTiles is added only when tiles are given, which is how the Garden layer ends up
        // without an overlay.
        if (tiles != null)
            layer.put("OverlayTiles", tiles);
        return layer;
    }

    /** A located exhibit without a description, shown alone from its map button; an exhibits map of exhibit 53. */
    @Test
    public void workshopOnTheMap() throws Exception
    {
        // Makes the Workshop rows open the single exhibit page, where the map button lives.
        ExhibitsTest.addWorkshop().put("ListDetailType", "0");
        Activity items = ExhibitDetailTest.items(ExhibitsTest.open("Workshop"), 0);
        ((ListView) items.findViewById(android.R.id.list)).performItemClick(null, 2, 2);
        Activity exhibit = AppRunner.next(items);
        exhibit.findViewById(R.id.exhibit_item_toolbar_button_map).performClick();
        GoogleMap focused = fragment(AppRunner.next(exhibit)).mapFragment.getMap();
        assertTrue(marker(focused, "Press Bed").isInfoWindowShown());

        // the collection and its located items, but the item that the site sent in part
        Map<String, Object> conf = new HashMap<String, Object>(TapWrenchApplication.getInstance().getCurrentModule().config);
        // An exhibits map limited to exhibit 53 must show three markers, one per title checked
        // below; the item the site sent in part is not among them.
        conf.put("ExhibitIDs", Arrays.asList("53"));
        TapWrenchApplication.getInstance().setCurrentModule(new ExhibitsMapModuleConfig(conf));
        final GoogleMap map = fragment(org.robolectric.Robolectric.buildActivity(ExhibitsMapActivity.class).setup().get()).mapFragment.getMap();
        AppRunner.idleUntil(() -> map.getMarkers().size() == 3);
        marker(map, "Print Shop");
        marker(map, "Type Case");
        marker(map, "Press Bed");
    }
}
