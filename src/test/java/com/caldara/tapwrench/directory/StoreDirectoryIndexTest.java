package com.caldara.tapwrench.directory;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.SearchView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.caldara.tapwrench.AppRunner;
import com.caldara.tapwrench.R;

/** D2: the store list, by category and by group, and the store search. */
@RunWith(RobolectricTestRunner.class)
public class StoreDirectoryIndexTest
{
    @Test
    public void storesByCategoryByGroupAndBySearch() throws Exception
    {
        Activity index = DirectoryRunner.open("Stores");
        assertEquals(Arrays.asList("River Cafe", "Food & Drink", "Chart & Compass Books", "Books & Gifts",
                "Mud & Wheel Pottery", "Crafts, Books & Gifts", "Weavers Guild", "Crafts", "Bluebird Bakery", "Food & Drink"),
                AppRunner.texts(index.findViewById(android.R.id.list)));

        shadowOf(index).clickMenuItem(R.id.menuCategories);
        AppRunner.idle();
        Activity crafts = DirectoryRunner.tapRow(index, 2);
        assertEquals("Crafts", DirectoryRunner.title(crafts));
        assertEquals(Arrays.asList("Mud & Wheel Pottery", "Crafts, Books & Gifts", "Weavers Guild", "Crafts"),
                AppRunner.texts(crafts.findViewById(android.R.id.list)));

        shadowOf(index).clickMenuItem(R.id.menuNeighborhoods);
        AppRunner.idle();
        Activity ground = DirectoryRunner.tapRow(index, 0);
        assertEquals("Ground Floor", DirectoryRunner.title(ground));
        assertEquals(Arrays.asList("River Cafe", "Food & Drink", "Chart & Compass Books", "Books & Gifts"),
                AppRunner.texts(ground.findViewById(android.R.id.list)));

        SearchView search = DirectoryRunner.find(index.getWindow().getDecorView(), SearchView.class);
        search.setIconified(false);
        search.setQuery("pot", true);
        AppRunner.idle();
        assertEquals(Arrays.asList("Mud & Wheel Pottery"), AppRunner.texts(index.findViewById(android.R.id.list)));
        search.setQuery("books", true);
        AppRunner.idle();
        assertEquals(Arrays.asList("Chart & Compass Books"), AppRunner.texts(index.findViewById(android.R.id.list)));
        assertEquals("Chart & Compass Books", DirectoryRunner.title(DirectoryRunner.tapRow(index, 0)));
    }
}
