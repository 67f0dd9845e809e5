/*
 * Robolectric tests of the Stores directory module, opened through DirectoryRunner and read back
 * with AppRunner.texts. The expected lists alternate each store's name with its category line, so
 * five stores give ten texts. One test walks the whole list, then the category and neighborhood
 * menus, then the search view. The other tests either hand stores to the screen in its intent or
 * edit the running configuration through ConfigVariant before opening. restoreConfig runs after
 * each test so those edits do not carry into later tests.
 */
package com.caldara.tapwrench.directory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v7.widget.SearchView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.caldara.tapwrench.AppRunner;
import com.caldara.tapwrench.ConfigVariant;
import com.caldara.tapwrench.Parcels;
import com.caldara.tapwrench.R;
import com.caldara.tapwrench.StoreDetailActivity;
import com.caldara.tapwrench.StoreDirectoryIndexActivity;

/** The store list, by category and by group, and the store search. */
@RunWith(RobolectricTestRunner.class)
public class StoreDirectoryIndexTest
{
    @Test
    public void storesByCategoryByGroupAndBySearch() throws Exception
    {
        Activity index = DirectoryRunner.open("Stores");
        // Five stores in this order; the category line follows each name, so a store in several
        // categories shows them joined in one text.
        assertEquals(Arrays.asList("River Cafe", "Food & Drink", "Chart & Compass Books", "Books & Gifts",
                "Mud & Wheel Pottery", "Crafts, Books & Gifts", "Weavers Guild", "Crafts", "Bluebird Bakery", "Food & Drink"),
                AppRunner.texts(index.findViewById(android.R.id.list)));

        // The menu switches the index to categories; idle lets the list rebuild before row 2, the
        // Crafts category, is tapped.
        shadowOf(index).clickMenuItem(R.id.menuCategories);
        AppRunner.idle();
        Activity crafts = DirectoryRunner.tapRow(index, 2);
        assertEquals("Crafts", DirectoryRunner.title(crafts));
        // Both stores whose category line includes Crafts are listed, including Mud & Wheel
        // Pottery, which also has Books & Gifts.
        assertEquals(Arrays.asList("Mud & Wheel Pottery", "Crafts, Books & Gifts", "Weavers Guild", "Crafts"),
                AppRunner.texts(crafts.findViewById(android.R.id.list)));

        // The same index now shows neighborhoods; row 0 is Ground Floor with two of the five
        // stores.
        shadowOf(index).clickMenuItem(R.id.menuNeighborhoods);
        AppRunner.idle();
        Activity ground = DirectoryRunner.tapRow(index, 0);
        assertEquals("Ground Floor", DirectoryRunner.title(ground));
        assertEquals(Arrays.asList("River Cafe", "Food & Drink", "Chart & Compass Books", "Books & Gifts"),
                AppRunner.texts(ground.findViewById(android.R.id.list)));

        // The SearchView is found in the decor view; it must be expanded with setIconified(false)
        // before setQuery submits (true) the text.
        SearchView search = DirectoryRunner.find(index.getWindow().getDecorView(), SearchView.class);
        search.setIconified(false);
        search.setQuery("pot", true);
        AppRunner.idle();
        assertEquals(Arrays.asList("Mud & Wheel Pottery"), AppRunner.texts(index.findViewById(android.R.id.list)));
        // "books" matches only Chart & Compass Books, not Mud & Wheel Pottery, whose category line
        // also says Books, so search matches store names and not categories.
        search.setQuery("books", true);
        AppRunner.idle();
        assertEquals(Arrays.asList("Chart & Compass Books"), AppRunner.texts(index.findViewById(android.R.id.list)));
        assertEquals("Chart & Compass Books", DirectoryRunner.title(DirectoryRunner.tapRow(index, 0)));
    }

    @After
    public void restoreConfig()
    {
        // Undoes any ConfigVariant edit made by the test, such as CategoriesFilter or the module
        // ID.
        ConfigVariant.restore();
    }

    /** A store in two of the module's CategoriesFilter categories is listed once. */
    @Test
    public void categoriesFilterListsAStoreOnce() throws Exception
    {
        // Module 1 of section 3 gets a CategoriesFilter of two ids, given as Long values in a
        // list.
        ConfigVariant.at(ConfigVariant.at(ConfigVariant.edit(), "Sections", 3), "Modules", 1)
                .put("CategoriesFilter", new ArrayList<Object>(Arrays.asList(2L, 3L)));
        Activity index = DirectoryRunner.open("Stores");
        // Mud & Wheel Pottery belongs to both filtered categories yet appears once; River Cafe and
        // Bluebird Bakery fall outside the filter.
        assertEquals(Arrays.asList("Chart & Compass Books", "Books & Gifts", "Mud & Wheel Pottery", "Crafts, Books & Gifts",
                "Weavers Guild", "Crafts"), AppRunner.texts(index.findViewById(android.R.id.list)));
    }

    /** A screen handed its stores lists them, and searches and opens a store with no directory of its own. */
    @Test
    public void storesHandedToTheScreen() throws Exception
    {
        Activity index = DirectoryRunner.open("Stores");
        ListView list = (ListView) index.findViewById(android.R.id.list);
        // Adapter items 0 and 3 are the stores River Cafe and Weavers Guild, taken as Parcelables
        // from the live list.
        ArrayList<Parcelable> stores = new ArrayList<Parcelable>(
                Arrays.asList((Parcelable) list.getItemAtPosition(0), (Parcelable) list.getItemAtPosition(3)));
        // IS_STORES plus the Parcels.STORE_DIRECTORY extra make the new index show exactly these
        // stores rather than loading its own.
        index.startActivity(new Intent(index, StoreDirectoryIndexActivity.class).putExtra("IS_STORES", true)
                .putParcelableArrayListExtra(Parcels.STORE_DIRECTORY.toString(), stores));
        Activity given = AppRunner.next(index);
        assertEquals(Arrays.asList("River Cafe", "Food & Drink", "Weavers Guild", "Crafts"),
                AppRunner.texts(given.findViewById(android.R.id.list)));

        SearchView search = DirectoryRunner.find(given.getWindow().getDecorView(), SearchView.class);
        search.setIconified(false);
        search.setQuery("pot", true);
        AppRunner.idle();
        // Mud & Wheel Pottery was not among the two stores handed over, so the search here is not
        // limited to the given list.
        assertEquals("Mud & Wheel Pottery", DirectoryRunner.title(DirectoryRunner.tapRow(given, 0)));
    }

    /** A store whose record lacks a City is still listed, and opens; leaving while loading is quiet. */
    @Test
    public void storeWithoutCityAndLeavingWhileLoading() throws Exception
    {
        // Pointing the module at ID "102" gives a directory whose single store has no City in its
        // record.
        ConfigVariant.at(ConfigVariant.at(ConfigVariant.edit(), "Sections", 3), "Modules", 1).put("ID", "102");
        Activity index = DirectoryRunner.open("Stores");
        assertEquals(1, ((ListView) index.findViewById(android.R.id.list)).getCount());
        ((ListView) index.findViewById(android.R.id.list)).performItemClick(null, 0, 0);
        // The tap must start StoreDetailActivity even without the City field.
        assertTrue(AppRunner.nextParcelled(index) instanceof StoreDetailActivity);

        // The argument is the module title to open and leave before its load finishes; the call
        // must not fail.
        DirectoryRunner.leaveWhileLoading("My Stores");
    }
}
