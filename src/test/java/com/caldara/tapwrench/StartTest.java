/*
 * Checks what the launcher shows: SplashScreenActivity shows its image and starts the next screen
 * only after a delay, and with the default ControllerType that screen is DrawerNavigationActivity,
 * showing the Welcome landing module. A second test removes every module and section and expects
 * no screen after the splash. The CMS is started once for the class.
 */
package com.caldara.tapwrench;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.app.ActionBarActivity;
import android.widget.ImageView;
import android.widget.ListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.caldara.tapwrench.models.DeckNavigationItem;

/** The launcher shows the splash, then the home screen that ControllerType picks. */
@RunWith(RobolectricTestRunner.class)
public class StartTest
{
    @BeforeClass
    public static void startCms() throws Exception
    {
        AppRunner.startCms();
    }

    @Test
    public void splashThenDrawerWithTheLandingModule()
    {
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        assertNotNull(((ImageView) splash.findViewById(R.id.imageView)).getDrawable());
        // After 1400 ms on the main looper nothing has started yet; another 100 ms, 1500 in all,
        // brings up the home screen, so the splash delay lies between those two times.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
        assertNull(shadowOf(splash).peekNextStartedActivity());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Activity home = AppRunner.next(splash);
        assertTrue(home instanceof DrawerNavigationActivity);
        assertEquals("Welcome", ((ActionBarActivity) home).getSupportActionBar().getTitle());
        assertTrue(AppRunner.texts(home.findViewById(R.id.content_frame)).contains("Explore"));

        ListView drawer = (ListView) home.findViewById(R.id.drawerListView);
        List<String> rows = new ArrayList<String>();
        // Rows are read from the adapter, not from laid-out views, so rows off screen are counted
        // too.
        for (int i = 0; i < drawer.getAdapter().getCount(); i++)
            rows.add(((DeckNavigationItem) drawer.getAdapter().getItem(i)).title);
        assertEquals("Visit", rows.get(0));
        assertEquals("Home", rows.get(1));
    }

    /** ControllerType 1 with neither a LANDING nor an initial module: the splash stays, the app does not crash. */
    @Test
    public void noModuleToOpenLeavesTheSplash()
    {
        Map<String, Object> config = ConfigVariant.edit();
        // With ControllerType 1, an empty Modules list and no Sections, launch must return null,
        // meaning no screen follows the splash.
        config.put("ControllerType", 1L);
        config.put("Modules", new ArrayList<Object>());
        config.remove("Sections");
        try
        {
            assertNull(AppRunner.launch());
        }
        finally
        {
            // Restored in finally because this class has no @After to do it.
            ConfigVariant.restore();
        }
    }
}
