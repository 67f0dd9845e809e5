/*
 * Robolectric tests of the Exhibits collections screen and its exhibit-code lookup. The collection
 * list is checked, then "Enter Exhibit Code" opens a code screen whose result, fed back into the
 * home screen, opens the matching exhibit page. A second test skips the code screen and calls
 * onActivityResult directly with a code that contains letters. The shared helpers addWorkshop()
 * and open() are used by the other test classes as well.
 */
package com.caldara.tapwrench;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;


/** The exhibit collections from the drawer; "Enter Exhibit Code" opens the matching exhibit. */
@RunWith(RobolectricTestRunner.class)
public class ExhibitsTest
{
    @Before
    public void startCms() throws Exception
    {
        AppRunner.startCms();
    }

    @After
    public void restoreConfig()
    {
        ConfigVariant.restore();
    }

    /** Adds to the drawer's Explore section Workshop, the Exhibits module's settings over exhibit 53; returns it. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> addWorkshop()
    {
        // Section index 2 of the editable config holds the module rows that the Explore section
        // shows.
        List<Object> modules = (List<Object>) ConfigVariant.at(ConfigVariant.edit(), "Sections", 2).get("Modules");
        // Copies the first module's settings so that the Exhibits entry itself stays unchanged.
        Map<String, Object> workshop = new HashMap<String, Object>((Map<String, Object>) modules.get(0));
        workshop.put("ID", "53");
        workshop.put("Title", "Workshop");
        modules.add(workshop);
        // Returns the live map that was added to the config, so a caller can change it before
        // opening the module, as workshopOnTheMap does with ListDetailType.
        return workshop;
    }

    /** Launches the app and opens the drawer row with the given title; returns the home screen. */
    static Activity open(String title) throws Exception
    {
        return AppRunner.openFromDrawer(title);
    }

    @Test
    public void collectionsThenExhibitCode() throws Exception
    {
        final Activity home = open("Exhibits");
        final ListView list = (ListView) home.findViewById(android.R.id.list);
        AppRunner.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals("Exhibits", ((ActionBarActivity) home).getSupportActionBar().getTitle());
        assertTrue(AppRunner.texts(list.getAdapter().getView(0, null, list)).toString()
                .startsWith("[The River Gallery, Boats, maps and models of the river."));
        assertEquals("City Builders", AppRunner.texts(list.getAdapter().getView(1, null, list)).get(0));

        ExhibitsFragment fragment = (ExhibitsFragment) ((FragmentActivity) home).getSupportFragmentManager()
                .findFragmentByTag("ModuleFragment");
        RoboMenu menu = new RoboMenu(home);
        // A null inflater is enough, since the test only reads the items that were added to the
        // menu.
        fragment.onCreateOptionsMenu(menu, null);
        assertEquals("Enter Exhibit Code", menu.findItem(1).getTitle());
        fragment.onOptionsItemSelected(new RoboMenuItem(1));
        // The peek leaves the intent queued so that AppRunner.next can still launch it.
        // receiveResult later needs this same intent to match the request.
        Intent ask = shadowOf(home).peekNextStartedActivityForResult().intent;
        Activity quick = AppRunner.next(home);
        EditText code = (EditText) quick.findViewById(R.id.quickAccessCode);
        code.setText("102");
        // Pressing Enter submits the code and finishes the code screen with a result.
        code.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertTrue(quick.isFinishing());
        // The finished screen's result code and intent are handed back to home by hand, which then
        // starts the exhibit with code 102.
        shadowOf(home).receiveResult(ask, shadowOf(quick).getResultCode(), shadowOf(quick).getResultIntent());

        Activity exhibit = AppRunner.next(home);
        assertTrue(exhibit instanceof ExhibitItemActivity);
        assertEquals("Old River Map", ((ActionBarActivity) exhibit).getSupportActionBar().getTitle());
        String page = shadowOf((WebView) exhibit.findViewById(R.id.exhibit_detail_webview)).getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains("<h1>Old River Map</h1>") && page.contains("surveyed in 1850"));
    }

    /** A code with letters opens the exhibit whose QuickLookupCode it is. */
    @Test
    public void exhibitCodeWithLetters() throws Exception
    {
        addWorkshop();
        Activity home = open("Workshop");
        final ListView list = (ListView) home.findViewById(android.R.id.list);
        AppRunner.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        ExhibitsFragment fragment = (ExhibitsFragment) ((FragmentActivity) home).getSupportFragmentManager()
                .findFragmentByTag("ModuleFragment");
        // Feeds the code screen's result straight into the fragment; "P-1" is matched against
        // QuickLookupCode, not treated as a number.
        fragment.onActivityResult(0, Activity.RESULT_OK, new Intent().putExtra("QuickAccessCode", "P-1"));
        assertEquals("Type Case", ((ActionBarActivity) AppRunner.next(home)).getSupportActionBar().getTitle());
    }
}
