package com.caldara.tapwrench.directory;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.caldara.tapwrench.AppRunner;
import com.caldara.tapwrench.R;

/** D3: the stores on the map, one layer at a time; a callout opens the store. */
@RunWith(RobolectricTestRunner.class)
public class StoreDirectoryMapTest
{
    @Test
    public void storesOnTheMapByLayer() throws Exception
    {
        Activity screen = DirectoryRunner.open("Store Map");
        GoogleMap map = ((SupportMapFragment) ((FragmentActivity) screen).getSupportFragmentManager()
                .findFragmentById(R.id.mapPlaceholder)).getMap();
        assertEquals(Arrays.asList("River Cafe", "Chart & Compass Books"), titles(map));

        shadowOf(screen).clickMenuItem(9001); // the second layer, "Upper Floor"
        assertEquals(Arrays.asList("Mud & Wheel Pottery", "Weavers Guild"), titles(map));

        map.clickInfoWindow(map.getMarkers().get(1));
        assertEquals("Weavers Guild", DirectoryRunner.title(AppRunner.next(screen)));
    }

    private static List<String> titles(GoogleMap map)
    {
        List<String> titles = new ArrayList<String>();
        for (Marker marker : map.getMarkers())
            titles.add(marker.getTitle());
        return titles;
    }
}
