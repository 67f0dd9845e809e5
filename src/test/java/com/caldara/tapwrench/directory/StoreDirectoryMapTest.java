/*
 * Robolectric tests of the store map module, which shows one layer of stores as markers at a time.
 * The helper map goes from the module's fragment to its child SupportMapFragment, and titles lists
 * the marker titles in the map's order. The first test switches layers from the menu and opens a
 * store from a marker's info window. The second builds the activity directly, recreates it as a
 * rotation would, and checks that only one map fragment sits in the placeholder.
 */
package com.caldara.tapwrench.directory;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import com.caldara.tapwrench.AppRunner;
import com.caldara.tapwrench.R;
import com.caldara.tapwrench.StoreDirectoryMapActivity;
import com.caldara.tapwrench.TapWrenchApplication;
import com.caldara.tapwrench.util.AppConfig;

/** The stores on the map, one layer at a time; a callout opens the store. */
@RunWith(RobolectricTestRunner.class)
public class StoreDirectoryMapTest
{
    @Test
    public void storesOnTheMapByLayer() throws Exception
    {
        Activity screen = DirectoryRunner.open("Store Map");
        GoogleMap map = map(((FragmentActivity) screen).getSupportFragmentManager().findFragmentById(R.id.content_frame));
        // The first layer shows only the Ground Floor stores.
        assertEquals(Arrays.asList("River Cafe", "Chart & Compass Books"), titles(map));

        shadowOf(screen).clickMenuItem(9001); // the second layer, "Upper Floor"
        // Switching layers replaces the markers; the first layer's stores are gone.
        assertEquals(Arrays.asList("Mud & Wheel Pottery", "Weavers Guild"), titles(map));

        // Marker 1 is Weavers Guild, the second title just checked, so its info window opens that
        // store's detail.
        map.clickInfoWindow(map.getMarkers().get(1));
        assertEquals("Weavers Guild", DirectoryRunner.title(AppRunner.next(screen)));
    }

    /** Turning the device keeps one map on the screen, with the stores on it; leaving while loading is quiet. */
    @Test
    public void rotationKeepsOneMapAndLeavingWhileLoading() throws Exception
    {
        AppRunner.startCms();
        // The module is set by hand to the first DIRECTORYMAP module, since the activity is built
        // directly rather than opened from the menu.
        TapWrenchApplication.getInstance().setCurrentModule(AppConfig.getAllModuleConfigFor("DIRECTORYMAP").get(0));
        ActivityController<StoreDirectoryMapActivity> controller = Robolectric.buildActivity(StoreDirectoryMapActivity.class).setup();
        AppRunner.idle();
        controller.recreate();
        AppRunner.idle();
        FragmentActivity screen = controller.get();
        // After recreate the placeholder still has one child, so no second map fragment was
        // stacked on the restored one.
        assertEquals(1, ((ViewGroup) screen.findViewById(R.id.mapPlaceholder)).getChildCount());
        assertEquals(Arrays.asList("River Cafe", "Chart & Compass Books"),
                titles(map(screen.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer))));

        DirectoryRunner.leaveWhileLoading("Store Map");
    }

    /** The map of the module's screen (its fragment holds the map fragment). */
    private static GoogleMap map(Fragment module)
    {
        // The map fragment is a child of the module's fragment, so it is looked up in the child
        // fragment manager under mapPlaceholder.
        return ((SupportMapFragment) module.getChildFragmentManager().findFragmentById(R.id.mapPlaceholder)).getMap();
    }

    private static List<String> titles(GoogleMap map)
    {
        // Titles are collected in getMarkers order, which the assertions compare against as a
        // fixed list.
        List<String> titles = new ArrayList<String>();
        for (Marker marker : map.getMarkers())
            titles.add(marker.getTitle());
        return titles;
    }
}
